/*
 * WorkManager counterpart of AlarmReceiver. Each run shows the same reminder and, unless
 * pushNestDate is 0, enqueues another one-time LocalPushWorker tagged "localPush", delayed until
 * 20:00 pushNestDate days ahead. Its state lives only in LocalPushPrefs, so if this chain and the
 * alarm chain are both active they advance the same pushNestDate counter. doWork runs the
 * preference and notification work on the IO dispatcher and reports success once that finishes.
 */
package com.quavetia.stuckyi.presentation.localpush

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.scheme.SchemeConfig
import com.quavetia.stuckyi.presentation.splash.SchemeLauncherActivity
import com.quavetia.stuckyi.push.NotificationHelper
import com.quavetia.stuckyi.push.NotificationSound
import com.quavetia.stuckyi.statistics.ArtisStatEvent
import com.quavetia.stuckyi.statistics.StatLogger
import com.fendezo.vitacn.R
import unnamed.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.TimeUnit

class LocalPushWorker(private var context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = coroutineScope {
        withContext(Dispatchers.IO) {
            showNotification()
        }

        Result.success()
    }

    private fun trackEvent(isTemplate: Boolean) {
        StatLogger().sendEvent(
            ArtisStatEvent(
                EventTracker.EventType.LOCAL_PUSH_RECEIVE.area,
                EventTracker.EventType.LOCAL_PUSH_RECEIVE.action,
                "type(${if (isTemplate) "template" else "project"})"
            )
        )
    }

    private fun buildLaunchSchemeIntent(context: Context, uri: String?): Intent {
        val launchIntent = Intent(context, SchemeLauncherActivity::class.java)
        if (!uri.isNullOrEmpty()) {
            launchIntent.data = Uri.parse(uri)
        }
        return launchIntent
    }

    /**
     * Returns the milliseconds from now until 20:00 pushNestDate days ahead and advances the
     * counter like regenerateAlarmCalendar, but does not save localPushStoredTime. Example: at
     * 21:30 with pushNestDate 2, the target is 20:00 two days later, a delay of 46.5 hours or
     * 167,400,000 ms.
     */
    private fun calcDelay(): Long {
        val timerNow = Calendar.getInstance()
        val cal = Calendar.getInstance()
        val nestDate = LocalPushPrefs.getInt2(context, "pushNestDate", 2)
        val pushPeriod = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "localPushPeriod", false)
        cal.set(Calendar.HOUR_OF_DAY, 20)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.add(Calendar.DAY_OF_MONTH, nestDate)

        if (nestDate == 4) {
            LocalPushPrefs.putInt(context, "pushNestDate", 0)
        } else {
            LocalPushPrefs.putInt(context, "pushNestDate", 4)
        }

        return cal.timeInMillis - timerNow.timeInMillis
    }

    private fun showNotification() {
        // This is read before calcDelay advances it, so the description matches the run being
        // shown.
        val nestDate = LocalPushPrefs.getInt2(context, "pushNestDate", 2)

        if (nestDate != 0) {
            // Each run enqueues at most one successor, so a chain that starts at 2 runs three
            // times: the run reading 2 stores 4, the run reading 4 stores 0, and the run reading 0
            // enqueues nothing.
            val oneTimeWorkRequest = OneTimeWorkRequest.Builder(LocalPushWorker::class.java)
                .setInitialDelay(calcDelay(), TimeUnit.MILLISECONDS)
                .addTag("localPush")
            val workManager = WorkManager.getInstance(applicationContext)
            workManager.enqueue(oneTimeWorkRequest.build())
        }

        val isTemplate = LocalPushPrefs.getBoolean2(StuckyiApplication.appContext(), "pushIsTemplate", false)
        val projectId = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushProjectID", "")
        val thumbnailUrl = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushThumbnail", "")

        val title = if (isTemplate) {
            StuckyiApplication.appContext().getString(R.string.localpush_template_noti_title)
        } else {
            StuckyiApplication.appContext().getString(R.string.localpush_project_noti_title)
        }

        val desc = if (nestDate == 0) {
            StuckyiApplication.appContext().getString(R.string.localpush_complete_third_noti_desc)
        } else {
            StuckyiApplication.appContext().getString(R.string.localpush_complete_first_noti_desc)
        }

        val schemeUrl = StringBuilder()
        if (isTemplate) {
            schemeUrl.append(SchemeConfig.scheme + "://loadTemplate")
        } else {
            schemeUrl.append(SchemeConfig.scheme + "://loadProject")
        }

        schemeUrl
            .append("?contentId=$projectId")

        // The event is logged even outside the allowed hours, when no notification is shown.
        trackEvent(isTemplate)

        val now = Calendar.getInstance()
        val h = now.get(Calendar.HOUR_OF_DAY)

        // The bound includes hour 21, so runs up to 21:59 still notify.
        if (h in 8..21) { // 8시~21시 PUSH 허용
            NotificationHelper.notifyAsync(
                context,
                buildLaunchSchemeIntent(StuckyiApplication.appContext(), schemeUrl.toString()),
                title,
                desc,
                null,
                bigPictureUrl = thumbnailUrl,
                soundResId = NotificationSound.VITA_NOTI.resId
            )
        }
    }

}
