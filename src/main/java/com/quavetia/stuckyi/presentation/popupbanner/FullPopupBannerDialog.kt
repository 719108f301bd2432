/*
 * Shows a full-screen popup banner with a video, an image or both. It counts down the display time
 * and closes on skip, timeout, banner tap or a failed image-only load. The caller builds it with
 * newInstance and hands it a FullPopupBannerDisplay through setPopupData before the view exists.
 * onViewCreated then picks a cached local file or the CDN URL for each medium, starts playback and
 * wires the banner and skip taps. The countdown starts from the cached video's length, the
 * player's length or the loaded image, and when it runs out it clicks the skip layout.
 * onDestroyView calls the display's onClose, releases the player and disposes both subscription
 * sets.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import android.app.Dialog
import com.quavetia.stuckyi.extension.setGone
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.local.model.PopupResourceChecks
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.ceil
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseDialogFragment
import unnamed.BuildFlavor
import unnamed.EventTracker.EventType
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.Observable
import unnamed.SplashFullBinding
import io.reactivex.rxkotlin.addTo
import com.bumptech.glide.request.target.Target
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener

class FullPopupBannerDialog : BaseDialogFragment() {
    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Set only by setPopupData. If it is still null when the view is created, no media loads and
     * no tap handler is wired.
     */
    private var popupData: FullPopupBannerDisplay? = null
    private var binding: SplashFullBinding? = null

    /**
     * Holds the one-shot banner and skip click streams. It is kept apart from the countdown so the
     * timer can be disposed on expiry while the skip click still reaches its handler.
     */
    private val subscriptions = CompositeDisposable()
    private val countdownSubscriptions = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Neither back presses nor outside touches cancel the dialog, and isBackKey also consumes
        // back key events.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(::isBackKey)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SplashFullBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // onClose runs before the player, image request and subscriptions are torn down.
        popupData?.apply {
            this.onClose()
        }
        requireBinding().bannerVideo.release()
        requestManager.clear(requireBinding().bannerImage) // an image still loading calls no listener on the closed dialog
        super.onDestroyView()
        // Disposing here stops the timer and click streams, so no later tick touches the binding
        // that is nulled just below.
        subscriptions.dispose()
        countdownSubscriptions.dispose()
        popupData = null
        binding = null
    }

    override fun onPause() {
        super.onPause()
        requireBinding().bannerVideo.pause()
    }

    override fun onResume() {
        super.onResume()

        val data = popupData
        // With no data or an empty resource there is nothing to resume. Removing the key listener
        // stops back presses being consumed, and runCatching drops any failure from that call.
        if (data == null) {
            dialog?.let {
                runCatching {
                    it.setOnKeyListener(null)
                }
            }
            return
        }

        val res = data.splash.popupResource
        if (PopupResourceChecks.isEmpty(res)) {
            dialog?.let {
                runCatching {
                    it.setOnKeyListener(null)
                }
            }
            return
        }

        // Only a player already created by playFile is resumed.
        if (requireBinding().bannerVideo.hasPlayer()) {
            requireBinding().bannerVideo.resume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the activity's display cutout mode to the cutout view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The mode is read on each insets pass, and the insets are returned unconsumed.
            requireBinding().cutoutView.setOnApplyWindowInsetsListener { _, insets ->
                requireBinding().cutoutView.updateCutoutHeight(
                    requireActivity().window.attributes.layoutInDisplayCutoutMode)
                insets
            }
        }

        if (BuildFlavor.isChina) {
            requireBinding().logoView.setBackgroundResource(R.drawable.img_banner_logo_vday)
        }

        // Returning here leaves the banner and skip taps unwired and starts no countdown, so
        // nothing in this method can close the dialog.
        val data = popupData ?: return

        val res = data.splash.popupResource ?: return

        val videoUri = res.getVideoPath()
        val imageUri = res.getImagePath()

        if (!videoUri.isNullOrEmpty()) {
            val cdnUri = data.cdnPrefix + videoUri
            // The cached copy lives under the per-splash video directory, using the same relative
            // path that is appended to cdnPrefix.
            val videoPath = internalFileProvider.getPopupVideoDir(data.splash.id) + "/$videoUri"

            val videoDuration = MediaCodecHelper.getRawDuration(FileUri.getOrCreate(videoPath).uri)
            val defaultDuration = data.splash.displayDuration ?: 10

            // The cached file is used only when it exists and the probe reports a positive length;
            // the countdown then starts at once. Example: 7300 ms gives ceil(7.3) = 8 s, and with
            // no displayDuration min(10, 8) = 8. Otherwise the video streams from the CDN and the
            // countdown waits for the start callback.
            val savedUri = if (File(videoPath).exists() && videoDuration > 0) {
                val duration = ceil(videoDuration / 1000.0).toInt()
                startCountdown(minOf(defaultDuration, duration))
                // The thumbnail covers the view until playback starts, when the start callback
                // hides it.
                showThumbnail(internalFileProvider.getPopupVideoDir(data.splash.id) + "/thumb.png")
                videoPath
            } else {
                cdnUri
            }

            requireBinding().bannerVideo.show()

            requireBinding().bannerVideo.playFile(savedUri, {
                // start
                val duration = requireBinding().bannerVideo.currentPlayer?.duration ?: (defaultDuration * 1000L)

                // When the probe gave zero, no countdown exists yet. It is taken from the player's
                // duration in millis, or from displayDuration seconds when there is no player.
                if (videoDuration == 0L) {
                    val time = ceil(duration / 1000.0).toInt()
                    startCountdown(minOf(defaultDuration, time))
                }

                requireBinding().bannerVideoThumbnail.setGone()
            }, {
                // error
                requireBinding().bannerVideo.setGone()
            })
        } else {
            requireBinding().bannerVideo.setGone()
            requireBinding().bannerVideoThumbnail.setGone()
        }

        if (!imageUri.isNullOrEmpty()) {
            val cdnUri = data.cdnPrefix + imageUri
            val imagePath = internalFileProvider.getPopupImageDir(data.splash.id) + "/$imageUri"
            // Same rule as the video: a cached file wins, otherwise the CDN URL is used.
            val savedUri = if (File(imagePath).exists()) {
                imagePath
            } else {
                cdnUri
            }

            requireBinding().bannerImage.show()

            // ObjectKey(imageUri) adds the relative path to Glide's cache key. The listener drives
            // the countdown and closing only when there is no video.
            requestManager.load(FileUri.getOrCreate(savedUri).uri)
                .signature(ObjectKey(imageUri))
                .priority(Priority.IMMEDIATE)
                .listener(BannerImageListener(videoUri, this, data))
                .into(requireBinding().bannerImage)
        }

        // take(1) lets only the first tap count. Results are observed on the main thread because
        // the handlers touch views and dismiss.
        requireBinding().bannerImage
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onBannerTapped(this, data, it) }, ::logBannerError)
            .addTo(subscriptions)

        // The countdown also reaches this handler through callOnClick when time runs out.
        requireBinding().skipLayout
            .clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleSkip(this, data, it) }, ::logSkipError)
            .addTo(subscriptions)
    }

    private fun handleSplashTap(data: FullPopupBannerDisplay) {
        // requireActivity throws once the fragment is detached, and then the tap is ignored.
        val activity = try {
            requireActivity()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }

        // Without a scheme URI the tap does nothing and the dialog stays open.
        val uri = data.splash.schemeUri() ?: return

        analyticsExecutor.logEvent(
            EventType.FULL_SPLASH_TAP,
            AnalyticsParam(itemId = data.splash.id)
        )

        val schemeHandler = SchemeHandler(uri, "splash")
        schemeDispatcher.handleScheme(activity, schemeHandler)

        // dismissAllowingStateLoss closes the dialog even if the host state was already saved.
        dismissAllowingStateLoss()
    }

    private fun showThumbnail(thumbnail: String) {
        // A missing thumbnail is skipped, leaving the video view to show on its own.
        if (!File(thumbnail).exists()) {
            return
        }

        requireBinding().bannerVideoThumbnail.show()
        requestManager.load(FileUri.getOrCreate(thumbnail).uri)
            .into(requireBinding().bannerVideoThumbnail)
    }

    private fun startCountdown(seconds: Int) {
        val totalMillis = seconds * 1000L

        requireBinding().countDownView.show()
        requireBinding().countDownView.updateCountdown(0L, totalMillis)

        // Observable.interval emits 0, 1, 2 and so on every 32 ms, and onCountdownTick turns each
        // index into elapsed millis.
        countdownSubscriptions.add(
            Observable.interval(32, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onCountdownTick(32L, totalMillis, this, it) }, ::logCountdownError)
        )
    }

    /**
     * Valid only between onCreateView and onDestroyView; the !! throws outside that window.
     */
    private fun requireBinding(): SplashFullBinding {
        return binding!!
    }

    companion object {
        /**
         * setPopupData must be called on the result before its view is created.
         */
        fun newInstance(): FullPopupBannerDialog {
            return FullPopupBannerDialog().apply {
                setStyle(STYLE_NO_TITLE, R.style.FullBannerDialogStyle)
            }
        }

        private fun onCountdownTick(duration: Long, totalMillis: Long, dialog: FullPopupBannerDialog, it: Long) {
            // Example with 8 s: totalMillis is 8000. Tick 250 gives 8000, which is not over. Tick
            // 251 gives 8032, so the timer is disposed and the skip click logs a skip and
            // dismisses. The view update below still runs with that last value.
            val time = it * duration
            if (time > totalMillis) {
                dialog.countdownSubscriptions.dispose()
                dialog.requireBinding().skipLayout.callOnClick()
            }

            dialog.requireBinding().countDownView.updateCountdown(time, totalMillis)
        }

        private fun isBackKey(@Suppress("UNUSED_PARAMETER") di: DialogInterface, keyCode: Int, @Suppress("UNUSED_PARAMETER") event: KeyEvent): Boolean {
            // Returning true consumes back key events so they never reach the dialog; other keys
            // pass through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        private fun logCountdownError(it: Throwable) {
            it.printStackTrace()
        }

        private fun logSkipError(it: Throwable) {
            it.printStackTrace()
        }

        private fun logBannerError(it: Throwable) {
            it.printStackTrace()
        }

        private fun onBannerTapped(dialog: FullPopupBannerDialog, data: FullPopupBannerDisplay, it: Unit) {
            dialog.handleSplashTap(data)
        }

        private fun handleSkip(dialog: FullPopupBannerDialog, data: FullPopupBannerDisplay, it: Unit) {
            dialog.analyticsExecutor.logEvent(
                EventType.FULL_SPLASH_SKIP,
                AnalyticsParam(itemId = data.splash.id)
            )

            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Kept only in a field, so it must be set before the view is created.
     */
    fun setPopupData(data: FullPopupBannerDisplay) {
        popupData = data
    }

    /**
     * Acts only when there is no video, because the video path already manages the countdown.
     * Returning false lets Glide carry on with its own target handling.
     */
    class BannerImageListener(private val videoPath: String?, private val dialog: FullPopupBannerDialog, private val data: FullPopupBannerDisplay) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (videoPath.isNullOrEmpty()) {
                // An image-only banner that fails to load has nothing to show, so the dialog
                // closes.
                dialog.dismissAllowingStateLoss()
            }

            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (videoPath.isNullOrEmpty()) {
                // Without displayDuration the countdown runs 10 seconds.
                dialog.startCountdown(data.splash.displayDuration ?: 10)
            }

            return false
        }
    }
}
