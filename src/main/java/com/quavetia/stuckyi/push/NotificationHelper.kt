/*
 * Builds and posts the app's push notifications. notifyAsync loads up to three bitmaps on an IO
 * thread: two over HTTP and one through Glide from a local path. It then hands them, on the main
 * thread, to showNotification. showNotification picks a sound or silent channel, sets text, large
 * icon, style and lock-screen visibility, then posts through NotificationUtils and under
 * NOTIFICATION_ID. clearNotification cancels through NotificationUtils and then under
 * NOTIFICATION_ID. The sound setting in UserSession is read once for the channel and again for the
 * per-notification sound, so both reads come from the same setting.
 */
package com.quavetia.stuckyi.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import unnamed.DeviceUtils
import unnamed.NotificationUtils
import io.reactivex.Maybe
import unnamed.UserSession
import io.reactivex.android.schedulers.AndroidSchedulers
import com.bumptech.glide.request.RequestOptions
import io.reactivex.schedulers.Schedulers

object NotificationHelper {

    private val LOG_TAG = NotificationHelper::class.simpleName

    /**
     * A single fixed id, so each new notification replaces the last one instead of stacking, and
     * cancelNotification removes it by the same id.
     */
    private const val NOTIFICATION_ID = -1179396210

    private fun cancelNotification(ctx: Context?) {
        val notificationManager = ctx!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * get() blocks until Glide finishes, so this must run off the main thread, as it does inside
     * notifyAsync. frame(1000L) picks the video frame at that offset in microseconds when the path
     * is a video. A failed load throws from get(), and notifyAsync turns that into a null large
     * icon.
     */
    private fun loadGlideBitmap(context: Context, largeIconPath: String): Bitmap? {
        return Glide.with(context)
            .asBitmap()
            .load(FileUri.getOrCreate(largeIconPath).uri)
            .apply(RequestOptions().frame(1000L))
            .submit()
            .get()
    }

    /**
     * Returns null on any failure, such as a malformed URL, a connection error or a stream
     * BitmapFactory cannot decode. The exception is dropped, and the finally block disconnects
     * whenever a connection was opened.
     */
    private fun downloadBitmap(urlString: String): Bitmap? {
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            // Tags this thread's socket traffic for TrafficStats, and the tag stays set on the
            // thread after the method returns.
            TrafficStats.setThreadStatsTag(1313)
            connection.connect()
            bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {

        } finally {
            connection?.disconnect()
        }

        return bitmap
    }

    private fun createPendingIntent(intent: Intent): PendingIntent? {
        return try {
            val context = StuckyiApplication.instance
            val builder = TaskStackBuilder.create(context)
            builder.addNextIntent(intent)

            // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
            // not overwrite the extras of an earlier notification's intent. On failure the result
            // is null and the notification has no tap action.
            val random = Random()
            PendingIntent.getActivity(
                context, random.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } catch (e: Exception) {
            Log.e("NotificationHelper", Log.getStackTraceString(e))
            null
        }
    }

    fun clearNotification() {
        Log.d(LOG_TAG, "clearNotification")

        NotificationUtils.cancel(StuckyiApplication.instance, 0)
        cancelNotification(StuckyiApplication.instance)
    }

    /**
     * The Disposable is dropped, so a started load cannot be cancelled. The error handler is
     * empty, so a failed Maybe shows nothing.
     */
    @SuppressLint("CheckResult")
    fun notifyAsync(
        context: Context,
        intent: Intent?,
        title: String,
        content: String,
        iconUrl: String?,
        bigPictureUrl: String? = null,
        soundResId: Int? = null,
        largeIconPath: String? = null
    ) {
        // The three loads block, so they run inside the Maybe. downloadBitmap swallows its
        // errors, and a Glide failure leaves the large icon null so the notification still shows.
        Maybe.fromCallable {
            // A null or empty URL or path skips its load and leaves its slot null. The slots are
            // icon, big picture and large icon, in that order. The Triple itself is never null, so
            // the Maybe always emits a value unless the callable throws.
            Triple(
                if (iconUrl.isNullOrEmpty()) null else downloadBitmap(iconUrl),
                if (bigPictureUrl.isNullOrEmpty()) null else downloadBitmap(bigPictureUrl),
                if (largeIconPath.isNullOrEmpty()) null else try { loadGlideBitmap(context, largeIconPath) } catch (e: Exception) { null }
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The timestamp is taken when the bitmaps arrive, not when notifyAsync was called.
                // content is passed as both message and contentText, so the big-picture branch
                // shows the same text either way.
                val time = System.currentTimeMillis()
                showNotification(context, time, title, content, content, intent, it.first, it.second, soundResId, it.third)
            }, {})
    }

    /**
     * message feeds the content text, sub text and expanded text. contentText only replaces the
     * content text when there is a big picture and DeviceUtils allows it.
     */
    fun showNotification(
        context: Context,
        when_: Long,
        pushTitle: String,
        message: String,
        contentText: String,
        intent: Intent?,
        icon: Bitmap?,
        bigPicture: Bitmap?,
        soundResId: Int?,
        largeIcon: Bitmap?
    ) {
        val soundUri = if (soundResId != null) {
            Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$soundResId")
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val sdkInt = Build.VERSION.SDK_INT
        // An existing channel keeps the sound it was made with, so a channel without sound has its
        // own id.
        val soundEnabled = UserSession.getInstance().isNotificationSoundEnabled()
        val channelId = if (soundEnabled) "stuckyi_channel" else "stuckyi_channel_silent"
        // Creating a channel whose id already exists does not throw, so this runs on every
        // notification instead of once.
        if (sdkInt >= Build.VERSION_CODES.O) {
            val principalChannel = NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            principalChannel.lightColor = Color.GREEN
            principalChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            principalChannel.setShowBadge(true)
            principalChannel.setSound(
                if (soundEnabled) soundUri else null,
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            )
            notificationManager.createNotificationChannel(principalChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.setWhen(when_)

        notificationBuilder.setContentTitle(pushTitle)
            .setSmallIcon(R.drawable.and_icon_statusbar)
            .setContentText(message)
            .setSubText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // The HTTP-loaded icon wins over the Glide-loaded largeIcon. With both null, no large icon
        // is set.
        if (icon != null) {
            notificationBuilder.setLargeIcon(icon)
        } else if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon)
        }

        // createPendingIntent can return null, and then the notification has no tap action.
        if (intent != null) notificationBuilder.setContentIntent(createPendingIntent(intent))
        // Below Android O the sound is set on the notification; from O on it comes from the channel.
        if (UserSession.getInstance().isNotificationSoundEnabled()) {
            if (sdkInt >= Build.VERSION_CODES.O) {
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
            } else {
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setSound(soundUri)
            }
        } else {
            // With sound off, no sound is set here, and from O on the silent channel has none
            // either.
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
        }

        // This per-notification visibility comes from DeviceUtils, while the channel itself is
        // always created with private lock-screen visibility.
        if (DeviceUtils.usePrivateVisibility()) {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE)
        } else {
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
        }

        // With a big picture, the expanded view shows the image with message as its summary.
        // Otherwise BigTextStyle shows the full message when expanded.
        if (bigPicture != null) {
            val notificationStyle = NotificationCompat.BigPictureStyle()
            notificationStyle.setBigContentTitle(pushTitle)
            notificationStyle.setSummaryText(message)
            notificationStyle.bigPicture(bigPicture)
            notificationBuilder.setStyle(notificationStyle)
            if (DeviceUtils.useContentTextForBigPicture()) {
                notificationBuilder.setContentText(contentText)
            } else {
                notificationBuilder.setContentText(message)
            }
        } else {
            val notificationStyle = NotificationCompat.BigTextStyle()
            notificationStyle.setBigContentTitle(pushTitle)
            notificationStyle.bigText(message)
            notificationBuilder.setStyle(notificationStyle)
        }

        // The same notification is posted twice: through NotificationUtils with 1, and to the
        // system manager under NOTIFICATION_ID. Any exception from building or posting is
        // discarded, and then nothing is shown.
        try {
            val notification = notificationBuilder.build()
            NotificationUtils.show(context, notification, 1)
            notificationManager.notify(NOTIFICATION_ID, notification)
        } catch (e: Exception) {
        }
    }
}
