/*
 * Shows a popup banner dialog built from a PopupBannerDisplay handed in through setData, which the
 * user cannot dismiss by cancelling. Once the activity is created, it plays the banner's video,
 * preferring a valid cached copy with a cached thumbnail in the cover view, and loads the banner
 * image from the CDN prefix. It also wires one-shot click streams for the image, the "no show"
 * label and the close label. An image click routes the splash scheme URI through the injected
 * router. The other two labels report through onClose and dismiss. The video player follows
 * resume, pause and view destruction, and subscriptions, data and binding are dropped in
 * onDestroyView.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import android.app.Dialog
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.local.model.PopupResourceChecks
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import java.io.File
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.BaseDialogFragment
import io.reactivex.disposables.CompositeDisposable
import com.bumptech.glide.signature.ObjectKey
import unnamed.PopupBannerBinding
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo

class PopupBannerFragment : BaseDialogFragment() {

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var eventTracker: AnalyticsDispatcher

    /**
     * Set by setData and cleared in onDestroyView; while it is null, onActivityCreated binds
     * nothing and onResume removes the key listener.
     */
    private var popupData: PopupBannerDisplay? = null
    private val disposables = CompositeDisposable()

    private var _binding: PopupBannerBinding? = null
    /**
     * Throws before onCreateView or after onDestroyView nulls _binding, so every lifecycle method
     * using it assumes a live view.
     */
    private val requireBinding get() = _binding!!

    // Must be called before the fragment is shown; onActivityCreated binds what it holds.
    fun setData(data: PopupBannerDisplay) {
        popupData = data
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // With cancelling and outside touches disabled and onDialogKey swallowing the back
            // key, closing is left to the banner's labels or an opened scheme.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnKeyListener(::onDialogKey)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PopupBannerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When setData was not called or the splash has no popupResource, no video, image or click
        // stream is set up, and the labels stay unwired.
        popupData?.let { popupBannerDisplay ->
            popupBannerDisplay.splash.popupResource?.let { resource ->
                if (!resource.getVideoPath().isNullOrEmpty()) {
                    val videoUrl = popupBannerDisplay.cdnPrefix + resource.getVideoPath()
                    val cachedPath = internalFileProvider.getPopupVideoDir(popupBannerDisplay.splash.id) + "/${resource.getVideoPath()}"
                    // A cached file is used only if it exists and MediaCodecHelper reports a
                    // positive raw duration; for video path "a.mp4" it is "a.mp4" in the splash's
                    // popup video directory, and the thumbnail is "thumb.png" in that same
                    // directory.
                    val playPath = if (File(cachedPath).exists() && MediaCodecHelper.getRawDuration(FileUri.getOrCreate(cachedPath).uri) > 0) {
                        val cachedThumbUrl = internalFileProvider.getPopupVideoDir(popupBannerDisplay.splash.id) + "/thumb.png"
                        showThumbnail(cachedThumbUrl)
                        cachedPath
                    } else {
                        videoUrl
                    }
                    requireBinding.videoPlayView.show()
                    // The first callback hides the thumbnail cover view and the second hides the
                    // player; which player events invoke them is up to playFile.
                    requireBinding.videoPlayView.playFile(
                        playPath,
                        { requireBinding.hideView.setGone() },
                        { requireBinding.videoPlayView.setGone() }
                    )
                } else {
                    // Without a video the cover view is hidden straight away, so it never sits
                    // over the image.
                    requireBinding.hideView.setGone()
                }

                if (!resource.getImagePath().isNullOrEmpty()) {
                    requestManager
                        .load(FileUri.getOrCreate(popupBannerDisplay.cdnPrefix + resource.getImagePath()).uri)
                        .signature(ObjectKey(resource.getImagePath()))
                        .into(requireBinding.image)

                    // take(1) lets each label fire once per view, so repeated taps cannot route
                    // the scheme or call onClose twice; disposables holds the subscriptions until
                    // onDestroyView.
                    requireBinding.image.clicks()
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onImageClicked(popupBannerDisplay, it) }, ::logImageClickError)
                        .addTo(disposables)
                }

                requireBinding.noShowTv.clicks()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onNoShowClicked(popupBannerDisplay, it) }, ::logNoShowClickError)
                    .addTo(disposables)

                requireBinding.closeTv.clicks()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onCloseClicked(popupBannerDisplay, it) }, ::logCloseClickError)
                    .addTo(disposables)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        popupData?.let { popupBannerDisplay ->
            if (!PopupResourceChecks.isEmpty(popupBannerDisplay.splash.popupResource)) {
                requireBinding.videoPlayView.resume()
            } else {
                dialog?.runCatching {
                    setOnKeyListener(null)
                }
            }
        } ?: dialog?.runCatching {
            setOnKeyListener(null)
        }
    }

    override fun onPause() {
        super.onPause()
        requireBinding.videoPlayView.pause()
    }

    override fun onDestroyView() {
        // Released before the binding is nulled, since requireBinding would throw afterwards.
        requireBinding.videoPlayView.release()
        super.onDestroyView()

        disposables.clear()
        popupData = null
        _binding = null
    }

    private fun onImageClicked(popupBannerDisplay: PopupBannerDisplay, unit: Unit) {
        openScheme(popupBannerDisplay)
    }

    private fun logImageClickError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onNoShowClicked(popupBannerDisplay: PopupBannerDisplay, unit: Unit) {
        // "No show" passes now plus one day, so at 1,000,000 ms it passes 87,400,000 ms; the close
        // label passes null instead.
        popupBannerDisplay.onClose?.invoke(System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS))
        // dismissAllowingStateLoss still dismisses after the host's state has been saved, where a
        // plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    private fun logNoShowClickError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onCloseClicked(popupBannerDisplay: PopupBannerDisplay, unit: Unit) {
        popupBannerDisplay.onClose?.invoke(null)
        dismissAllowingStateLoss()
    }

    private fun logCloseClickError(error: Throwable) {
        error.printStackTrace()
    }

    private fun openScheme(popupBannerDisplay: PopupBannerDisplay) {
        // requireActivity throws when the fragment is not attached; the click is then only logged.
        val activity = try {
            requireActivity()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // A null scheme URI leaves the dialog open; otherwise the URI is routed with the source
        // label "splash" and the popup closes.
        popupBannerDisplay.splash.schemeUri()?.let {
            val schemeHandler = SchemeHandler(it, "splash")
            schemeDispatcher.handleScheme(activity, schemeHandler)
            dismissAllowingStateLoss()
        }
    }

    private fun showThumbnail(path: String) {
        // A missing thumbnail leaves the cover view as it was.
        if (!File(path).exists()) {
            return
        }
        requireBinding.hideView.show()
        requestManager
            .load(FileUri.getOrCreate(path).uri)
            .into(requireBinding.hideView)
    }

    // Consumes the back key (4) so the popup cannot be dismissed with it.
    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == 4) {
            return true
        }
        return false
    }
}
