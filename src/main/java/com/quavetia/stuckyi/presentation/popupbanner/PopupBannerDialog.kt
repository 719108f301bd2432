/*
 * Shows a popup banner that cannot be cancelled, built from a SplashResult, with an optional video
 * and two actions, close and use. A caller creates it with newInstance and must call setData
 * before the view is created, because onViewCreated returns early when there is no data or no
 * popupResource. The video plays from a cached local copy when that file exists and reports a
 * positive duration; otherwise it plays from the CDN prefix joined to the path. Throttled click
 * streams live in one CompositeDisposable that onDestroyView disposes. Both actions log a
 * TEMPLATE_SPLASH event and dismiss the dialog, and the use action also calls onClickUse and
 * routes the scheme URI.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import java.util.concurrent.TimeUnit
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.local.model.SplashResult
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseDialogFragment
import unnamed.EventTracker
import unnamed.OnboardingTemplatePopupBinding
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class PopupBannerDialog : BaseDialogFragment() {

    /**
     * The injector must fill these before the view is created, or reading them throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var requestManager : RequestManager

    @Inject
    lateinit var schemeDispatcher : SchemeRouter2

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    companion object {
        fun newInstance() : PopupBannerDialog {
            return PopupBannerDialog().apply {
                // The style is set before the dialog exists, so onCreateDialog builds it without a
                // title.
                setStyle(STYLE_NO_TITLE, R.style.PopupBannerDialogStyle)
            }
        }
    }

    private var _binding : OnboardingTemplatePopupBinding? = null
    /**
     * This is valid only from onCreateView until onDestroyView clears _binding; any other access
     * throws.
     */
    private val binding get() = _binding!!

    private val disposables : CompositeDisposable = CompositeDisposable()

    /**
     * Kept in a plain field rather than fragment arguments, and cleared in onDestroyView.
     */
    private var data : Display? = null

    data class Display(
        val cdnPrefix: String,
        val splash: SplashResult,
        val onClose : ((Long)->Unit)? = null,
        val onClickUse : (() -> Unit)? = null,
    )

    /**
     * Call this before the view is created, or the dialog shows an empty layout with inert
     * buttons.
     */
    fun setData(data: Display) {
        this.data = data
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {

            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // The listener returns true only for back, so back presses are consumed and other keys
            // pass through; with the two flags above, only the buttons can dismiss it.
            setOnKeyListener { _: DialogInterface, keyCode: Int, _: KeyEvent ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment attaches the returned root itself.
        _binding = OnboardingTemplatePopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The player is released before super while the view still exists; then subscriptions and
        // state are dropped.
        binding.videoPlayView.release()
        super.onDestroyView()

        disposables.dispose()
        data = null
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayView.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This local copy is captured by the click lambdas, so they keep working after the field
        // is nulled.
        val data = this.data ?: return

        val popup = data.splash.popupResource ?: return

        val path = popup.getVideoPath()

        val lp = binding.contentsArea.layoutParams as ConstraintLayout.LayoutParams
        // A ratio of exactly 0.5625 becomes "0.6339"; any other ratio passes through as its
        // decimal text, e.g. 1.0 gives "1.0".
        lp.dimensionRatio =
            if (popup.videoRatio == 0.5625) "0.6339" else popup.videoRatio.toString()
        binding.contentsArea.layoutParams = lp

        if (path.isNotEmpty()) {
            // This is the remote default: prefix "P/" and path "v.mp4" give "P/v.mp4".
            var videoPath = "${data.cdnPrefix}$path"

            // 로컬 동영상이 있으면 로컬 동영상 보여준다.
            val localPath = "${internalFileProvider.getPopupVideoDir(data.splash.id)}/$path"
            // The local copy sits at the same relative path inside this splash's popup video
            // directory.
            if (File(localPath).exists()) {
                // 동영상이 깨져있는 경우도 있다.
                if (MediaCodecHelper.getRawDuration(
                        FileUri.getOrCreate(localPath).uri
                    ) > 0
                ) {
                    // A thumbnail is loaded only for a usable local video; remote playback gets
                    // none.
                    val thumb =
                        "${internalFileProvider.getPopupVideoDir(data.splash.id)}/thumb.png"
                    loadThumbnail(thumb)
                    videoPath = localPath
                }
            }

            binding.videoPlayView.show()
            // The first callback hides the thumbnail view and the second hides the player.
            binding.videoPlayView.playFile(
                videoPath,
                { binding.hideView.setGone() },
                { binding.videoPlayView.setGone() }
            )
        } else {
            // With no video, the thumbnail view is hidden.
            binding.hideView.setGone()
        }

        // throttleFirst lets the first tap through and drops taps for one second, so logging and
        // dismiss run once; it emits on the computation scheduler, hence observeOn main.
        disposables.add(binding.closeButton.clicks()
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onCloseClicked(data)
                },
                {
                    // After an error the stream ends, and the button stops responding.
                    it.printStackTrace()
                }
            ))

        disposables.add(binding.useTemplateLayout.clicks()
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onUseClicked(data)
                },
                {
                    it.printStackTrace()
                }
            ))

        binding.titleView.text = data.splash.title
        binding.messageView.text = data.splash.message
    }

    private fun onCloseClicked(data: Display) {
        data.splash.run {
            // false marks a close, and onUseClicked logs true.
            logSplashEvent(id, false)

            // This dismisses even after the state has been saved, where dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    private fun onUseClicked(data: Display) {
        // onClickUse runs before routing, logging and dismissal.
        data.onClickUse?.invoke()
        data.splash.run {

            // A null scheme URI skips navigation, but the event is still logged and the dialog
            // dismissed.
            schemeUri()?.let {
                schemeDispatcher.openHomeWithScheme(SchemeHandler(uri = it, from = "splash"))
            }

            logSplashEvent(id, true)

            dismissAllowingStateLoss()
        }
    }

    private fun logSplashEvent(id: Long, isUse: Boolean) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.TEMPLATE_SPLASH,
            AnalyticsParam(
                itemId = id,
                enable = isUse
            )
        )
    }

    private fun loadThumbnail(path: String) {
        // When the thumbnail file is missing, the thumbnail view's visibility stays unchanged.
        if (!File(path).exists()) {
            return
        }

        binding.hideView.show()

        requestManager.load(FileUri.getOrCreate(path).uri)
            .fitCenter()
            .into(binding.hideView)
    }


}
