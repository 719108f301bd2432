/*
 * Dialog fragment for replacing a clip. It picks a window of fixed length from a new media item by
 * scrolling a thumbnail timeline, lets the user zoom, pan and rotate the frame, and can build a
 * reversed copy before handing the result to replaceVideoViewModel. onInfosLoaded copies the old
 * clip's settings and window into the fragment's trimInfo. onViewSizeReady then calls
 * bindMediaInfo, which sets up the timeline, the playback progress and the button streams.
 * Timeline scrolling rewrites trimInfo, and OK runs prepareForApply, optionally through
 * prepareReversedPath, then registers a dismiss action that delivers the updated info.
 */
package unnamed

import android.graphics.Rect
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import android.media.MediaCodec
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.trim.TrimInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_trim_media.*
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Also acts as the ZoomPanLayout gesture and transform listener, so pinch, pan and rotate land in
 * the transform of mediaPlayInfo and of the trim decoder.
 */
class ReplaceVideoTrimFragment : SimpleMediaPlayerFragment(), ZoomPanLayout.OnGestureListener, ZoomPanLayout.OnTransformListener {

        @Inject
        lateinit var requestManager: RequestManager

        @Inject
        lateinit var replaceVideoViewModel: MediaPlayViewModel

        /**
         * Built once per view in bindMediaInfo. It is cleared in onDestroyView, so a recreated
         * view gets a fresh adapter and timeline setup.
         */
        private var adapter: PackListAdapter? = null

        /**
         * Rotation already applied during the current gesture. onRotate adds only the difference
         * from it, and onGestureEnd resets it to 0.
         */
        private var lastRotation: Float = 0f

        /**
         * Length of the trim window, copied from trimInfo in bindMediaInfo. It is the divisor for
         * every pixel/time conversion on the timeline, so it must be set before those run.
         */
        private var durationUs: Long = 0

        /**
         * Screen width minus 124dp: the pixel width that one window of durationUs covers on the
         * timeline.
         */
        private val availableWidth = DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(124f)

        /**
         * Copied from the replaced clip, and only for video. When true, prepareForApply waits for
         * a reversed file before returning the info.
         */
        private var reversed: Boolean = false

        private var applyPending: Boolean = false

        /**
         * Working trim window. onInfosLoaded seeds it, timeline scrolling moves it, and
         * prepareForApply copies it into the media info.
         */
        private val trimInfo: TrimInfo = TrimInfo(0, 0)

        /**
         * Playback speed carried over from the replaced video, written into the media info on
         * apply.
         */
        private var speed: Double = 1.0

        /**
         * Height to force on bottomController. Values of 0 or less leave the layout alone.
         */
        private var bottomControllerHeight: Int = -1

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_trim_media, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Saved state is checked before arguments, so a recreated fragment keeps the saved
            // value. Bundle.getInt returns 0 for a missing key, which the later > 0 check treats
            // the same as -1.
            bottomControllerHeight =
                savedInstanceState?.getInt("bottom_controller_height") ?: arguments?.getInt("bottom_controller_height") ?: -1
            super.onViewCreated(view, savedInstanceState)
        }

        override fun onPause() {
            super.onPause()
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // Persisted so that onViewCreated can restore it after recreation.
            outState.putInt("bottom_controller_height", bottomControllerHeight)
        }

        override fun onDestroyView() {
            // Dropping the adapter makes the next bindMediaInfo build a new one for the new
            // RecyclerView instead of reusing one bound to the old view.
            adapter = null

            super.onDestroyView()
        }

        override fun onRenderReleased() {
            // Clears the texture ids held by each kind of background, so none is kept after the
            // render is released.
            when (val backgroundData = mediaPlayInfo.transform.backgroundData) {
                is BackgroundGradientColor -> backgroundData.clearTextureId()
                is BackgroundPattern -> backgroundData.clearTextureId()
                is BackgroundImport -> backgroundData.clearTextureId()
            }
        }

        override fun onSizeUpdated(size: SizeCompat) {
            // Sizes the zoom layout and guide from viewSize.
            logSizeUpdate(viewSize)
        }

        override fun onFirstSizeSet(size: SizeCompat) {
            logSizeUpdate(viewSize)
        }

        /**
         * Binds the new media, then scrolls the timeline to the window start. The post defers the
         * scroll until rv_timeline has laid out its items.
         */
        override fun onViewSizeReady(surfaceSize: SizeCompat) {
            bindMediaInfo(surfaceSize, mediaPlayInfo)

            refreshTrim(mediaPlayInfo.hash)
            // Full scrollable width: the clip's timeline width (see bound in bindMediaInfo) plus
            // one screen width. scrollTimelineBy scales it by how far the window start lies into
            // the clip.
            val offsetX = mediaPlayInfo.originalDuration * availableWidth / durationUs + DisplayUtil.getScreenSize().x
            rv_timeline.post {
                scrollTimelineBy(offsetX)
            }
        }

        override fun onInfosLoaded(infos: List<MediaPlayInfo>) {
            replaceVideoViewModel.stateSubject.onNext(ProgressDisplay(visible = false))
            // With no loaded info or no previous info, nothing is copied and the defaults stay in
            // place.
            val orgMediaPlayInfo = infos.firstOrNull() ?: return
            val oldMediaPlayInfo = replaceVideoViewModel.playInfoSource.value ?: return
            // The new info takes over the old clip's settings. The window then starts at 0 and
            // lasts as long as the old trim. For example, if the old durationUs() gives 5,000,000,
            // the new window is 0..5,000,000.
            orgMediaPlayInfo.copyOnReplace(oldMediaPlayInfo)
            orgMediaPlayInfo.trimInfo.trimStartTimeUs = 0
            orgMediaPlayInfo.trimInfo.trimEndTimeUs = oldMediaPlayInfo.trimInfo.durationUs()
            trimInfo.trimStartTimeUs = orgMediaPlayInfo.trimInfo.trimStartTimeUs
            trimInfo.trimEndTimeUs = orgMediaPlayInfo.trimInfo.trimEndTimeUs

            // Reverse and speed are taken only for video, so other media keep reversed false and
            // speed 1.0.
            if (orgMediaPlayInfo.videoResolution.mediaType == MediaItemType.VIDEO) {
                reversed = oldMediaPlayInfo.videoResolution.reverse
                speed = oldMediaPlayInfo.speed
            }
        }

        override fun hideProgress() {
            replaceVideoViewModel.stateSubject.onNext(ProgressDisplay(visible = false))
        }

        override fun onLoadProgress(progress: Float) {
            replaceVideoViewModel.valueSubject.onNext(progress)
        }

        /**
         * The progress dialog's cancel listener logs the cancel, stops normalization and closes
         * this dialog.
         */
        override fun showProgress() {
            val title: String = StuckyiApplication.getContext().getString(R.string.resource_loading_title)
            val msg: String = StuckyiApplication.getContext().getString(R.string.resource_loading_desc)

            replaceVideoViewModel.stateSubject.onNext(
                ProgressDisplay(
                    title = title,
                    message = msg,
                    visible = true,
                    listener = {
                        analyticsExecutor.logEvent(EventTracker.EventType.IMPORT_CANCEL)
                        cancelNormalization()
                        dismissAllowingStateLoss()
                        true
                    }
                )
            )
        }

        /**
         * Returns early when zoomPanLayout is gone. Everything it subscribes is added to
         * disposables. The timeline parts are set up only for video; other media just hide
         * trimLayout.
         */
        private fun bindMediaInfo(surfaceSize: SizeCompat, mediaPlayInfo: MediaPlayInfo) {
            val panLayout = zoomPanLayout ?: return

            // Fixes the window length used by all later conversions. The scroll listener keeps
            // trimEnd equal to trimStart plus this value.
            durationUs = trimInfo.durationUs()

            // Sets the fill/fit button states for the starting transform before the pan layout is
            // positioned.
            onFrameScaleChanged(mediaPlayInfo.transform.scale)

            mediaPlayInfo.calculateViewXY(surfaceSize, surfaceSize)
            panLayout.setTransform(
                mediaPlayInfo.transform.viewTranslateX,
                mediaPlayInfo.transform.viewTranslateY,
                mediaPlayInfo.transform.scale,
                mediaPlayInfo.hash
            )

            // Pinch zoom is clamped between the info's minimum scale and the maximum allowed for
            // this surface.
            panLayout.setScaleRange(mediaPlayInfo.minScale, mediaPlayInfo.getMaxScale(surfaceSize))

            if (mediaPlayInfo.videoResolution.isVideo) {
                trimLayout.show()

                var startSecond = 0f
                // Pixel width of the whole clip when one window spans availableWidth. Example:
                // originalDuration four times durationUs with availableWidth 800 gives 3200px.
                val bound = mediaPlayInfo.originalDuration * availableWidth / durationUs
                val endMillis = mediaPlayInfo.originalDuration
                // Scroll position of the last seek, used to rate-limit seeks while dragging.
                var scrollOffset = 0f
                // Window length captured for the progress ratio below.
                var trackDuration = durationUs
                // Scroll pixels map to time against this width, the clip's own timeline width. The
                // padding HorizontalSpacing puts at both ends does not change the rate.
                val boundPosition = bound

                // True only on the first bind after the view is created, so the layout and
                // decoration are set up once per view.
                if (adapter == null) {
                    adapter = PackListAdapter(requestManager)
                    rv_timeline.adapter = adapter
                    rv_timeline.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    // When the clip is exactly one window long, the timeline is pinned to that
                    // width between the parent's edges. suppressLayout(true) then stops it from
                    // scrolling, because there is nothing to choose.
                    if (bound == availableWidth) {
                        val params = rv_timeline.layoutParams as ConstraintLayout.LayoutParams
                        params.width = 0
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        params.matchConstraintMaxWidth = bound.toInt()
                        rv_timeline.layoutParams = params
                        rv_timeline.suppressLayout(true)
                    } else {
                        // Otherwise the first and last items are padded so that either end of the
                        // clip can reach the window. Example at density 3 on a 1080px screen: 62dp
                        // is 186px and availableWidth is 1080 − 372 = 708, so the last padding is
                        // 1080 − (186 + 708) = 186px.
                        rv_timeline.addItemDecoration(
                            HorizontalSpacing(
                                62.dpToPxFloat(context!!).toInt(),
                                DisplayUtil.getScreenSize().x - (62.dpToPxFloat(context!!) + availableWidth).toInt()
                            )
                        )
                    }
                }

                adapter?.setItems(buildThumbnailItems(mediaPlayInfo, mediaPlayInfo.originalDuration))

                centerBar.setRatio(0f)
                // durationUs / 1000 gives milliseconds for the formatter.
                tv_duration.text = TimeFormatter.formatShortDuration(durationUs / 1000)
                // Dragging pauses playback and hides the center bar. Coming to rest loops the new
                // window from its start and shows the bar once playback begins, or shows it at
                // once if playback is already running.
                rv_timeline.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // The synthetic view reference is null after the view is destroyed, and
                        // late callbacks stop here.
                        if (centerBar == null) return
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                if (!isPlaying()) {
                                    playLoop(trimInfo.trimStartTimeUs, trimInfo.trimEndTimeUs, getTrimStartUs()) {
                                        MainThreadUtils.post { centerBar.show() }
                                    }
                                } else {
                                    centerBar.show()
                                }
                            }
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                if (isPlaying()) {
                                    pausePlayer()
                                }
                                centerBar.setGone()
                            }
                            else -> {}
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (centerBar == null) return
                        // Running total of horizontal scroll in pixels from the timeline's start.
                        startSecond += dx
                        // Converts pixels to time against the clip width. Example: bound 3200,
                        // endMillis 20000, 800px scrolled gives 5000.
                        val startTime = (startSecond / boundPosition * endMillis).toLong()
                        // Seeks only after more than 10px of movement since the last seek, which
                        // limits decoder seeks during a drag.
                        if (Math.abs(scrollOffset - startSecond) > 10f) {
                            seekAndPause(startTime)
                            scrollOffset = startSecond
                        }
                        trimInfo.trimStartTimeUs = startTime
                        // The end follows the start, so the window length never changes.
                        trimInfo.trimEndTimeUs = trimInfo.trimStartTimeUs + durationUs
                    }
                })

                // Position updates are ignored until the info has a world end time.
                positionSubject.filter {
                    mediaPlayInfo.worldEndTimeUs != 0L
                }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { currentTimeUs ->
                        if (centerBar == null) return@doOnNext
                        // Fraction of the window played, capped at 1. Example: start 2,000,000,
                        // current 3,000,000 and window 4,000,000 give 0.25.
                        val process = minOf(
                            (currentTimeUs - trimInfo.trimStartTimeUs).toFloat() / trackDuration.toFloat(),
                            1f
                        )
                        centerBar?.setRatio(process)
                    }
                    .subscribe({
                    }, {
                        it.printStackTrace()
                    }).addTo(disposables)

                // Play area toggles between pausing and looping the current window from its start.
                playLayout.clicks()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        if (isPlaying()) {
                            pausePlayer()
                        } else {
                            playLoop(trimInfo.trimStartTimeUs, trimInfo.trimEndTimeUs, getTrimStartUs())
                        }
                    }
                    .subscribe()
                    .addTo(disposables)

            } else {
                trimLayout.setGone()
                tv_duration.text = TimeFormatter.formatShortDuration(durationUs / 1000)
            }

            // Close sets no dismiss action, so the view model gets no changes from this path.
            btnClose.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    applyPending = false
                    if (isPlaying()) {
                        pausePlayer()
                    }
                    dismissAllowingStateLoss()
                }
                .subscribe()
                .addTo(disposables)

            // Preparation runs on the io scheduler. switchMapMaybe disposes any earlier
            // preparation when OK is tapped again, which fires the dispose handler that hides
            // progress.
            btnOk.clicks()
                .observeOn(Schedulers.io())
                .switchMapMaybe {
                    prepareForApply(mediaPlayInfo)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { info ->
                    applyPending = true
                    // The change is delivered from the dismiss action, after the dialog has
                    // closed.
                    setOnDismissAction {
                        replaceVideoViewModel.setPlayInfoChanges(info)
                    }

                    dismissAllowingStateLoss()
                }
                .doOnError {
                    applyPending = false
                    // On failure the original info is handed back. It may already carry the window
                    // and speed written by prepareForApply.
                    setOnDismissAction {
                        replaceVideoViewModel.setPlayInfoChanges(mediaPlayInfo)
                    }
                    dismissAllowingStateLoss()
                }
                .subscribe({}, {
                    it.printStackTrace()
                })
                .addTo(disposables)

            // fill button
            btnFill.clicks()
                .filter {
                    // A dimmed button (alpha 0.4, set by onFrameScaleChanged) ignores taps.
                    // throttleFirst then drops repeats within 250ms.
                    btnFill.alpha == 1f
                }
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .filter {
                    !mediaPlayInfo.isEmpty()
                }
                .map { mediaPlayInfo }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (isPlaying()) {
                        pausePlayer()
                    }
                }
                .doOnNext { mediaPlayInfo ->
                    mediaPlayInfo.transform.translateX = 0f
                    mediaPlayInfo.transform.translateY = 0f
                    mediaPlayInfo.transform.align = ScaleMode.FIT
                    // Fill centers the frame and applies the crop scale for the surface.
                    mediaPlayInfo.transform.scale = mediaPlayInfo.getCropScale(surfaceSize)
                }
                .doOnNext { mediaPlayInfo ->
                    onFrameScaleChanged(mediaPlayInfo.transform.scale)
                    mediaPlayInfo.calculateViewXY(surfaceSize, surfaceSize)
                    zoomPanLayout?.setTransform(
                        mediaPlayInfo.transform.viewTranslateX,
                        mediaPlayInfo.transform.viewTranslateY,
                        mediaPlayInfo.transform.scale,
                        mediaPlayInfo.hash
                    )
                }
                .subscribe({
                    // Re-renders the frame with the new transform.
                    refreshPlayback()
                }, {
                    it.printStackTrace()
                })
                .addTo(disposables)

            // fit button
            btnFit.clicks()
                .filter {
                    // Same dimmed-button check as fill. The 100ms delay moves work off the main
                    // thread, hence the observeOn below.
                    btnFit.alpha == 1f
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .filter {
                    !mediaPlayInfo.isEmpty()
                }
                .map { mediaPlayInfo }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (isPlaying()) {
                        pausePlayer()
                    }
                }
                .doOnNext { mediaPlayInfo ->
                    mediaPlayInfo.transform.translateX = 0f
                    mediaPlayInfo.transform.translateY = 0f
                    // Fit centers the frame at scale 1 with aspect-preserving fit.
                    mediaPlayInfo.transform.fillMode = FillMode.PRESERVE_ASPECT_FIT
                    mediaPlayInfo.transform.align = ScaleMode.FIT
                    mediaPlayInfo.transform.scale = 1f
                }
                .doOnNext { mediaPlayInfo ->
                    onFrameScaleChanged(mediaPlayInfo.transform.scale)
                    mediaPlayInfo.calculateViewXY(surfaceSize, surfaceSize)
                    zoomPanLayout?.setTransform(
                        mediaPlayInfo.transform.viewTranslateX,
                        mediaPlayInfo.transform.viewTranslateY,
                        mediaPlayInfo.transform.scale,
                        mediaPlayInfo.hash
                    )
                }
                .subscribe({
                    refreshPlayback()
                }, {
                    it.printStackTrace()
                })
                .addTo(disposables)

            if (bottomControllerHeight > 0) {
                // Posted so the height is applied after bottomController has been laid out.
                bottomController.post(::applyBottomControllerHeight)
            }

            isPlayingObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    updatePlayIcon(it)
                }
                .subscribe()
                .addTo(disposables)
        }

        /**
         * Resizes the pan layout and guide to the given size, then resets the pan state and
         * listens for gestures again.
         */
        private fun logSizeUpdate(size: SizeCompat) {
            val params = zoomPanLayout.layoutParams as ConstraintLayout.LayoutParams
            params.width = size.width
            params.height = size.height
            zoomPanLayout.layoutParams = params

            val guideParams = guideView.layoutParams as ConstraintLayout.LayoutParams
            guideParams.width = size.width
            guideParams.height = size.height
            guideView.layoutParams = guideParams
            guideView.show()

            zoomPanLayout.setContentSize(size.width, size.height)
            zoomPanLayout.reset()
            zoomPanLayout.setGestureListener(this, null)
        }

        /**
         * Scrolls by the share of offsetX matching how far the window start is into the clip, then
         * starts looping. Example: offsetX 4280 with the start at 25% gives dx 1070. It does
         * nothing once the view is gone.
         */
        private fun scrollTimelineBy(offsetX: Float) {
            if (rv_timeline == null) return
            val dx = (offsetX * (trimInfo.trimStartTimeUs.toFloat() / mediaPlayInfo.getDurationWithoutSpeed())).toInt()
            rv_timeline.scrollBy(dx, 0)
            playLoop(trimInfo.trimStartTimeUs, trimInfo.trimEndTimeUs, getTrimStartUs())
        }

        /**
         * The transform listener is removed, so transform callbacks arrive only while a gesture
         * runs. Resetting lastRotation makes the next gesture's rotation count from 0.
         */
        override fun onGestureEnd() {
            onFrameScaleChanged(mediaPlayInfo.transform.scale)
            zoomPanLayout?.removeTransformListener(this)
            lastRotation = 0f
        }

        override fun onTransform(scale: Float, rotate: Float, viewTranslateX: Int, viewTranslateY: Int, hash: Int) {
            // Transforms reported for another item's hash are ignored.
            if (hash != mediaPlayInfo.hash) return

            val panLayout = zoomPanLayout ?: return
            val ratio = viewSize.width.toFloat() / viewSize.height.toFloat()
            val baseWidth = panLayout.baseWidth.toFloat()
            val baseHeight = panLayout.baseHeight.toFloat()
            val scaledWidth = panLayout.scaledWidth
            val scaledHeight = panLayout.scaledHeight

            mediaPlayInfo.transform.viewTranslateX = viewTranslateX
            mediaPlayInfo.transform.viewTranslateY = viewTranslateY
            // Turns the pixel pan offset into a normalized translate. When viewTranslateX is half
            // of (scaledWidth − baseWidth) the frame is centered and translateX is 0. X is scaled
            // by the view aspect ratio and sign-flipped, Y is not.
            mediaPlayInfo.transform.translateX = -((viewTranslateX * 2.0f - (scaledWidth - baseWidth)) / scaledWidth) * ratio * scale
            mediaPlayInfo.transform.translateY = ((viewTranslateY * 2.0f - (scaledHeight - baseHeight)) / scaledHeight) * 1.0f * scale

            // Button states are recomputed only when the scale actually changed.
            if (mediaPlayInfo.transform.scale != scale) {
                mediaPlayInfo.transform.scale = scale
                onFrameScaleChanged(scale)
            }
            // Mirrors the transform into the trim decoder's source, so the preview renders what
            // the info now holds.
            decoderTrim?.let {
                it.source.transform.scale = scale
                it.source.transform.viewTranslateX = mediaPlayInfo.transform.viewTranslateX
                it.source.transform.viewTranslateY = mediaPlayInfo.transform.viewTranslateY
                it.source.transform.translateX = mediaPlayInfo.transform.translateX
                it.source.transform.translateY = mediaPlayInfo.transform.translateY
            }

            refreshPlayback()
        }

        /**
         * Playback pauses and transform updates are followed only for the length of a gesture.
         */
        override fun onGestureStart() {
            if (isPlaying()) {
                pausePlayer()
            }
            zoomPanLayout?.addTransformListener(this)
        }

        /**
         * Fit is dimmed when the frame is already at scale 1 with no offset. Fill is dimmed when
         * it is at the crop scale with no offset. Null checks cover calls after the view is
         * destroyed.
         */
        private fun onFrameScaleChanged(scale: Float) {
            if (btnFill == null) return
            if (btnFit == null) return

            if (scale == 1f && mediaPlayInfo.transform.translateX == 0f && mediaPlayInfo.transform.translateY == 0f) {
                btnFit.alpha = 0.4f
            } else {
                btnFit.alpha = 1f
            }

            if (scale == mediaPlayInfo.getCropScale(viewSize) && mediaPlayInfo.transform.translateX == 0f && mediaPlayInfo.transform.translateY == 0f) {
                btnFill.alpha = 0.4f
            } else {
                btnFill.alpha = 1f
            }
        }

        /**
         * The gesture reports total rotation, so only the change since the last call is added.
         * Example: last 10, now 15 adds 5 degrees. The decoder source is kept in step.
         */
        override fun onRotate(rotate: Float) {
            if (rotate == lastRotation) return
            mediaPlayInfo.transform.userRotationF = mediaPlayInfo.transform.userRotationF + (rotate - lastRotation)
            decoderTrim?.let {
                it.source.transform.userRotationF = mediaPlayInfo.transform.userRotationF
            }
            lastRotation = rotate
            refreshPlayback()
        }

        override fun onScale(scale: Float) {
        }

        override fun onTranslate(x: Int, y: Int) {
        }

        /**
         * Thumbnails are 54dp tall, with width following the output aspect ratio. Example:
         * timeline 3200px, thumbnails 96px wide gives maxCount 33 and a remainder of 32px. The
         * loop adds 33 full items (indices 0..32), then one 32px item at index 33.
         */
        private fun buildThumbnailItems(mediaPlayInfo: MediaPlayInfo, duration: Long): MutableList<ThumbnailItem> {
            val thumbnailHeight = 54.dpToPxFloat(context!!)
            val thumbnailWidth =
                (thumbnailHeight * (mediaPlayInfo.videoResolution.outResolution.width.toFloat() / mediaPlayInfo.videoResolution.outResolution.height.toFloat()))
            // Same clip width in pixels as bound in bindMediaInfo, split into thumbnails of fixed
            // width plus one narrower remainder.
            val availablePosition = duration * availableWidth / durationUs
            val maxCount = (availablePosition / thumbnailWidth).toInt()
            val lastLayoutWidth = (availablePosition % thumbnailWidth).toInt()
            val material = mutableListOf<ThumbnailItem>()
            for (i in 0 until maxCount) {
                material.add(
                    ThumbnailItem(
                        mediaPlayInfo.filepath,
                        1000L,
                        thumbnailWidth.toInt(),
                        thumbnailHeight.toInt(),
                        i
                    )
                )
            }
            // A remainder under one pixel adds no item.
            if (lastLayoutWidth > 0) {
                material.add(
                    ThumbnailItem(
                        mediaPlayInfo.filepath,
                        1000L,
                        lastLayoutWidth,
                        thumbnailHeight.toInt(),
                        maxCount
                    )
                )
            }
            return material
        }

        private fun getTrimStartUs(): Long {
            return trimInfo.trimStartTimeUs
        }

        /**
         * Takes the output path from a transcoder result. The first element is the item hash and
         * the second is the path, which is empty when no reversed file exists.
         */
        private fun extractSecondPath(value: Triple<Int, String, Boolean>): String {
            return value.second
        }

        /**
         * Writes the window and speed into the info itself, so the changes stay even if reversing
         * fails. Without reverse it emits the info at once.
         */
        private fun prepareForApply(mediaPlayInfo: MediaPlayInfo): Maybe<MediaPlayInfo> {
            if (isPlaying()) {
                pausePlayer()
            }
            mediaPlayInfo.trimInfo.trimStartTimeUs = trimInfo.trimStartTimeUs
            mediaPlayInfo.trimInfo.trimEndTimeUs = trimInfo.trimEndTimeUs
            mediaPlayInfo.speed = speed

            return if (reversed) {
                prepareReversedPath(mediaPlayInfo)
                    .doOnDispose {
                        // 취소되거나 에러 발생시 프로그레스 감추기 위함.
                        replaceVideoViewModel.stateSubject.onNext(ProgressDisplay(visible = false))
                    }.doOnError {
                        replaceVideoViewModel.stateSubject.onNext(ProgressDisplay(visible = false))
                    }.map { reversePath ->
                        replaceVideoViewModel.stateSubject.onNext(ProgressDisplay(visible = false))
                        // An empty path means no reversed file, so reverse playback is turned off.
                        // Otherwise the info plays from the reversed file.
                        if (reversePath.isEmpty()) {
                            mediaPlayInfo.videoResolution.reverseFilePath = null
                            mediaPlayInfo.unReversePlay()
                        } else {
                            mediaPlayInfo.reversePlay(reversePath)
                            mediaPlayInfo.videoResolution.reverse = true
                        }
                        mediaPlayInfo
                    }
            } else {
                Maybe.just(mediaPlayInfo)
            }
        }

        private fun updatePlayIcon(isPlaying: Boolean) {
            if (isPlaying) {
                iv_play?.setImageResource(R.drawable.btn_common_stop)
            } else {
                iv_play?.setImageResource(R.drawable.btn_common_play)
            }
        }

        /**
         * Forces the stored height onto bottomController. It is called only when the value is
         * positive.
         */
        private fun applyBottomControllerHeight() {
            val params = (bottomController.layoutParams as ConstraintLayout.LayoutParams)
            params.height = bottomControllerHeight
            bottomController.layoutParams = params
        }

        /**
         * Output path is keyed by the source path's hashCode, so the same source reuses one cached
         * reversed file. The Maybe emits that path, or an empty string when transcoding cannot
         * start.
         */
        private fun prepareReversedPath(mediaPlayInfo: MediaPlayInfo): Maybe<String> {
            val endReverseSubject = PublishSubject.create<Triple<Int, String, Boolean>>()
            val output = internalFileProvider.getReversePath(mediaPlayInfo.videoResolution.srcFilePath.hashCode())
            val destFile = File(output)

            var processing = true

            // True when a file must be built: either none exists, or the cached one fails the
            // video size check and is deleted first.
            val cacheDetection = kotlin.run {
                if (destFile.exists()) {
                    val invalidFile = MediaCodecHelper.isVideoSizeInvalid(output)
                    if (invalidFile) {
                        destFile.delete()
                    }
                    invalidFile
                } else {
                    true
                }
            }

            if (!cacheDetection) {
                // A reused cached file gets its modification time refreshed before its path is
                // returned.
                destFile.setLastModified(System.currentTimeMillis())
                return Maybe.just(output)
            }

            var transformer: ReverseVideoTranscoder? = null
            val title: String = getString(R.string.reverse_loading_title)
            val msg: String = getString(R.string.reverse_loading_desc)
            replaceVideoViewModel.stateSubject.onNext(
                ProgressDisplay(
                    title = title,
                    message = msg,
                    visible = true,
                    listener = {
                        if (processing) false
                        else {
                            // If no transcoder exists yet, an empty result is pushed so the
                            // waiting Maybe still completes, with an empty path.
                            transformer?.cancel() ?: endReverseSubject.onNext(Triple(mediaPlayInfo.hash, "", true))
                            true
                        }
                    }
                )
            )

            try {
                val reverseCodec = ReverseVideoTranscoder(
                    mediaPlayInfo.hash,
                    mediaPlayInfo.filepath,
                    output,
                    mediaPlayInfo.videoResolution.resolution.width,
                    mediaPlayInfo.videoResolution.resolution.height,
                    mediaPlayInfo.videoResolution.avgFrameIntervalUs,
                    internalFileProvider
                )
                // Transcoder results feed endReverseSubject, which the return below waits on.
                // Progress values go to the dialog through valueSubject.
                reverseCodec.resultSubject.subscribe(endReverseSubject)
                reverseCodec.progressSubject.subscribe(
                    {
                        replaceVideoViewModel.valueSubject.onNext(it)
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(disposables)
                transformer = reverseCodec
                // processing turns false when the transcoder has finished. From then on the dialog
                // listener may cancel.
                transformer?.process { processing = false }
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                return Maybe.just("")
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                transformer?.cancel()
                // Only argument errors show the user a toast. The other failures are just logged.
                replaceVideoViewModel.toastSubject.onNext(ToastDisplay(true, ToastDisplay.DisplayType.TOP, "This video can not reverse"))
                return Maybe.just("")
            } catch (e: Exception) {
                processing = false
                e.printStackTrace()
                return Maybe.just("")
            }

            // Emits the path of the first result and then completes.
            return endReverseSubject.map(::extractSecondPath).firstElement()
        }

    // Pads the first and the last timeline item so they can be scrolled to the center bar.
    class HorizontalSpacing(
        private val firstWidth: Int,
        private val lastWidth: Int,
    ) : RecyclerView.ItemDecoration() {
        /**
         * Requires an adapter on the parent. With only one item, the first-item branch wins and no
         * right padding is added.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemCount = parent.adapter!!.itemCount
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.left = firstWidth
                outRect.right = 0
            } else if (position == itemCount - 1) {
                outRect.right = lastWidth
            }
        }
    }

    companion object {
        private val TAG = "ReplaceVideoTrimFragment"

        /**
         * Stores the item, the display ratio and, only when given, the controller height in the
         * arguments, and opens as a full-screen dialog with no title.
         */
        fun newInstance(item: VideoItem, displayRatio: Double, bottomControllerHeight: Int? = null): ReplaceVideoTrimFragment {
            return ReplaceVideoTrimFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("item", item)
                    putDouble("ratio", displayRatio)
                    if (bottomControllerHeight != null) {
                        putInt("bottom_controller_height", bottomControllerHeight)
                    }
                }
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            }
        }

        /**
         * Returns the constant tag for this fragment.
         */
        fun getFragmentTag(): String {
            return TAG
        }
    }
}
