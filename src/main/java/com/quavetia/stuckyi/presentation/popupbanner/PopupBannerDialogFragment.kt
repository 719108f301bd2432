/*
 * Shows a popup banner dialog built from an optional image and an optional video, using files
 * cached on disk when present and otherwise the CDN prefix plus the resource path. setData must
 * run before the view is created, because onViewCreated reads that data to start both loads. Both
 * load results are merged, and only the first pair is used to decide whether the video resumes and
 * whether the back key listener is removed. Taps on the close and use areas run the data's
 * callbacks and dismiss the dialog. onDestroyView disposes all subscriptions, releases the player
 * and drops the data and binding.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.data.local.model.PopupResourceChecks
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import java.io.File
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import io.reactivex.BackpressureStrategy
import unnamed.BaseDialogFragment
import io.reactivex.disposables.CompositeDisposable
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.Flowable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import unnamed.ProjectPopupBinding
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks

class PopupBannerDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var schemeResolver: SchemeRouter2

    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var analyticsDispatcher: AnalyticsDispatcher

    /**
     * Set only through setData. While it is null, onViewCreated sets nothing up and onResume
     * removes the key listener. It is reset to null in onDestroyView.
     */
    private var popupData: PopupBannerDisplay? = null
    private val disposables = CompositeDisposable()

    private var binding: ProjectPopupBinding? = null
    /**
     * Throws IllegalStateException when the binding is null, that is, before onCreateView or after
     * onDestroyView.
     */
    private val requireBinding: ProjectPopupBinding get() = checkNotNull(binding)

    companion object {
        // Only the style is set here. The popup content is not put into arguments, so callers must
        // still pass it through setData.
        fun newInstance(): PopupBannerDialogFragment {
            return PopupBannerDialogFragment().apply {
                setStyle(STYLE_NO_TITLE, R.style.PopupBannerDialogStyle)
            }
        }
    }

    fun setData(data: PopupBannerDisplay) {
        popupData = data
    }

    /**
     * Returns true only for the back key, which makes the dialog's key listener consume back
     * presses. All other keys pass through.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Together with the back key listener, this leaves the dismissAllowingStateLoss calls in
        // the click handlers as the way this code closes the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { dialog, keyCode, event ->
            isBackKey(dialog, keyCode, event)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = ProjectPopupBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        // The player is released first, while the binding still exists, because requireBinding
        // throws once the binding is cleared.
        requireBinding.videoPlayView.release()
        super.onDestroyView()
        disposables.dispose()

        popupData = null
        binding = null
    }

    override fun onPause() {
        super.onPause()

        // Pauses playback whenever the fragment pauses; onResume resumes it.
        requireBinding.videoPlayView.pause()
    }

    override fun onResume() {
        super.onResume()

        val popupData = this.popupData


        // With no data or an empty popup resource there is nothing to play, so the back key
        // listener is removed instead of resuming the video.
        if (popupData == null || PopupResourceChecks.isEmpty(popupData.splash.popupResource)) {
            dialog?.run {
                runCatching {
                    this.setOnKeyListener(null)
                }
            }
            return
        }

        requireBinding.videoPlayView.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No data or no resource means no loads and no click handlers are set up.
        val popupData = this.popupData ?: return
        val res = popupData.splash.popupResource ?: return

        // 이미지 및 영상 로딩이 끝났을 때의 성공 여부를 <이미지, 비디오>로 방출하는 스트림
        val imageLoadStateObservable = PublishSubject.create<Boolean>()
        // PublishSubject does not replay, so both streams are subscribed below before any onNext.
        // The "no image" and "no video" branches emit synchronously.
        val videoLoadStateObservable = PublishSubject.create<Boolean>()

        // combineLatest waits until both sides have emitted, and firstElement keeps only that
        // first pair. For example, if the image fails and the video later plays, the result is
        // (false, true): the video resumes, the image background is cleared, and the key listener
        // stays.
        Flowable.combineLatest(
            imageLoadStateObservable.toFlowable(BackpressureStrategy.LATEST),
            videoLoadStateObservable.toFlowable(BackpressureStrategy.LATEST),
            { imageLoaded: Boolean, videoLoaded: Boolean -> imageLoaded to videoLoaded }
        )
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (imageLoadSuccess, videoLoadSuccess) ->
                    binding?.run {
                        // binding?.run skips the view updates if the view was destroyed before the
                        // loads finished.
                        if(videoLoadSuccess) {
                            requireBinding.videoPlayView.resume()
                        }

                        if (!imageLoadSuccess) {
                            requireBinding.image.background = null
                        }
                    }

                    // The back key listener is removed only when both the image and the video
                    // failed.
                    if (!imageLoadSuccess && !videoLoadSuccess) {
                        dialog?.run {
                            runCatching {
                                this.setOnKeyListener(null)
                            }
                        }
                    }

                },
                Throwable::printStackTrace
            ).addTo(disposables)

        val imagePath = res.getImagePath()
        val videoPath = res.getVideoPath()

        if (!imagePath.isNullOrEmpty()) {
            // The image is looked up under the popup image directory for this splash id. For
            // example, if "a.png" is missing there, the source becomes cdnPrefix + "a.png".
            val cacheImagePath = "${internalFileProvider.getPopupImageDir(popupData.splash.id)}/${imagePath}"
            var uri =
                if (File(cacheImagePath).exists()) {
                    cacheImagePath
                } else {
                    "${popupData.cdnPrefix}${imagePath}"
                }
            requestManager.load(FileUri.getOrCreate(uri).uri)
                // 이미지 경로를 캐시 키로 사용
                .signature(ObjectKey(imagePath))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageLoadStateObservable.onNext(true)

                        // Returning false lets Glide go on to update the target itself, for both
                        // success and failure.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageLoadStateObservable.onNext(false)

                        return false
                    }
                })
                .into(requireBinding.image)
        } else {
            // Without an image path, failure is reported at once so the combined stream can still
            // emit.
            imageLoadStateObservable.onNext(false)
        }

        if (!videoPath.isNullOrEmpty()) {
            (requireBinding.videoPlayViewContainer.layoutParams as ConstraintLayout.LayoutParams).let {
                // 이미지와 영상이 동시에 있는 경우, 정해진 ratio에 따라 비디오 크기 변경
                if (imagePath.isNullOrEmpty()) {
                    // With no image, the video container is pinned to the parent's top and bottom
                    // and has no ratio. With an image, its size follows res.videoRatio as a
                    // string.
                    it.topToTop = ConstraintSet.PARENT_ID
                    it.bottomToBottom = ConstraintSet.PARENT_ID
                    it.dimensionRatio = null
                } else {
                    it.dimensionRatio = res.videoRatio.toString()
                }
            }

            val cacheVideo = "${popupData.cdnPrefix}${videoPath}"
            var uri = "${internalFileProvider.getPopupVideoDir(popupData.splash.id)}/${videoPath}"

            // 비디오 가져오기 전에 먼저 썸네일로 보여줌
            loadThumbnail(("${internalFileProvider.getPopupVideoDir(popupData.splash.id)}/thumb.png"))

            // Falls back to the CDN URL when the local file is missing or MediaCodecHelper reports
            // a duration of zero or less.
            if (!File(uri).exists() || MediaCodecHelper.getRawDuration(FileUri.getOrCreate(uri).uri) <= 0) {
                uri = cacheVideo
            }

            requireBinding.videoPlayView.show()
            requireBinding.videoPlayView.playFile(
                uri,
                {
                    // On successful start the thumbnail cover is hidden before success is
                    // reported.
                    binding?.hideView?.setGone()
                    videoLoadStateObservable.onNext(true)
                },
                {
                    videoLoadStateObservable.onNext(false)
                    it.printStackTrace()
                },
                false
            )
        } else {
            // Without a video, the cover is hidden and failure is reported so the combined stream
            // can still emit.
            requireBinding.hideView.setGone()
            videoLoadStateObservable.onNext(false)
        }

        // 단일 화면일 경우 이미지를 클릭하면 액션 수행하도록
        // 영상 과 이미지가 같이 있을 경우 각각의 버튼 클릭 액션 다르게
        if (!imagePath.isNullOrEmpty() && !videoPath.isNullOrEmpty()) {
            // 영상과 이미지가 같이 있을 경우
            requireBinding.closeBtnArea
                .clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Each click stream takes one event. A second tap does nothing even if the
                        // dialog is still showing.
                        popupData.run {
                            onClose(null)
                        }
                        dismissAllowingStateLoss()
                    },
                    {
                        it.printStackTrace()
                    }
                )
                .addTo(disposables)

            requireBinding.useBtnArea
                .clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // When onClickUse is null, the tap is consumed by take(1) but the dialog
                        // stays open.
                        popupData.onClickUse?.run {
                            this()
                            dismissAllowingStateLoss()
                        }

                    },
                    {
                        it.printStackTrace()
                    }
                )
                .addTo(disposables)
        } else {
            // 영상과 이미지가 둘다 있는게 아닐 때
            requireBinding.closeBtnArea
                .clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        popupData.onClose(null)
                        dismissAllowingStateLoss()
                    },
                    { it.printStackTrace() }
                )
                .addTo(disposables)

            // When only one kind of media is present, tapping the image runs the use action.
            requireBinding.image
                .clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        popupData.onClickUse?.run {
                            this()
                            dismissAllowingStateLoss()
                        }
                    },
                    {
                        it.printStackTrace()
                    }
                )
                .addTo(disposables)
        }
    }

    /**
     * Does nothing when the thumbnail file is missing, leaving hideView in its current visibility.
     */
    private fun loadThumbnail(uri: String) {
        if (!File(uri).exists()) {
            return
        }

        requireBinding.hideView.show()

        requestManager.load(FileUri.getOrCreate(uri).uri)
            .into(requireBinding.hideView)
    }

}
