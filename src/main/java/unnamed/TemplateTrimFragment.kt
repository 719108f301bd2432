/*
 * Runs a trim-and-framing page for one template track. The user pans and zooms the selected media
 * inside a surface sized to the template ratio. For video, the user also scrolls a thumbnail
 * timeline to pick where a window of fixed length starts. Setup resizes the surface, wires the
 * buttons, then handles the first pairing of current media and selected track, which
 * prepareSelectedMedia turns into the media being edited. Gestures and scrolling write into
 * currentMediaInfo, decoderTrim and trimInfo. Confirming runs confirmTrim, which spreads the
 * transform and trim shift to every media sharing the track, rewrites template metadata and closes
 * the page; closing without confirming discards the edit.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.BackgroundNone
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.trim.TrimInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.RatioMoveBarView
import com.quavetia.stuckyi.data.template.converter.model.CMTime
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackContentsIOS
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.feature.cartoon.CartoonProcessor
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.copyMediaToEnd
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.findPipTrimByHash
import com.quavetia.stuckyi.presentation.viewmodel.selectMedia
import com.quavetia.stuckyi.presentation.viewmodel.playTrimRange
import com.quavetia.stuckyi.presentation.viewmodel.deletedMediaPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.updateBaseTrim
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyScaleMode
import com.quavetia.stuckyi.presentation.viewmodel.applyScale
import com.quavetia.stuckyi.presentation.viewmodel.applyFillMode
import com.quavetia.stuckyi.presentation.viewmodel.applyDeletedInfos
import com.quavetia.stuckyi.presentation.viewmodel.revertMediaPlayInfos
import com.quavetia.stuckyi.presentation.viewmodel.reapplyMediaPlayInfos
import com.quavetia.stuckyi.presentation.viewmodel.createCaptures
import com.quavetia.stuckyi.presentation.viewmodel.updateCaptureInfos
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.min

/**
 * 자르는 페이지
 */
class TemplateTrimFragment : DaggerFragment(), ZoomPanLayout.OnTransformListener, ZoomPanLayout.OnGestureListener, BackPressHandler {

    /**
     * Supplies image loading for the timeline thumbnails; it is only handed to PackListAdapter
     * when the adapter is first created.
     */
    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Source of the selected track, the template metadata, the loading flag and the toast stream;
     * this page both reads and drives these subjects.
     */
    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    /**
     * Owns the surface, play infos, pip trims and playback state; nearly every step here reads or
     * mutates it.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /**
     * Passed to CaptureData.outFilepath and to ReverseVideoTranscoder to place regenerated capture
     * files and reversed video work files.
     */
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    /**
     * Set once in onActivityCreated from the selected track's position. It gates the pip-only
     * paths: getPipTrim, the template ratio in getAspectRatio and fill mode tracking.
     */
    private var isPip = false
    /**
     * Surface size read before resizeSurface switches to the template ratio. onDestroyView
     * restores that ratio only when this is non-null, and it becomes non-null only after the ratio
     * change emits a size.
     */
    private var surfaceSize: SizeCompat? = null
    /**
     * Pip fill mode chosen on this page. The fill and fit buttons set it, and a gesture that
     * changes the scale clears it to null. copyTransform treats null as free framing and turns
     * crop calculation off.
     */
    private var fillMode: FillMode? = null

    /**
     * Computed lazily by getTemplateRatio and never reset, so the first value holds for the whole
     * life of the page.
     */
    private var cachedTemplateRatio: Double? = null
    /**
     * Filled by getPipTrim. A null lookup result is not stored as found, so the search is repeated
     * on each call until a pip trim turns up.
     */
    private var cachedPipTrim: PipTrim? = null
    //다이얼로그 생성
    private var alertDialog: ConfirmDialog? = null
    /**
     * The media that gestures edit. onTransform drops events whose hash differs from this one, so
     * it must follow the view model's current selection.
     */
    private var currentMediaInfo: MediaPlayInfo? = null
    /**
     * Decoder-side trim matching currentMediaInfo. Its source transform is updated on every
     * gesture step so the refreshed preview draws the new framing.
     */
    private var decoderTrim: DecoderTrim? = null

    //확대된 상태에서 이동된 위치를 정규화한 값
    private var normalizedX: Float = 0f
    /**
     * Together with normalizedX, holds the pan offset normalized against the scaled content size;
     * only onTransform writes these two fields.
     */
    private var normalizedY: Float = 0f

    /**
     * Collects the subscriptions made in setup and button wiring. They are disposed in onDestroy,
     * not onDestroyView.
     */
    private val disposables = CompositeDisposable()
    /**
     * Created on the first video setup and then reused, so the layout manager and the edge
     * decoration are attached only once.
     */
    private var timelineAdapter: PackListAdapter? = null
    /**
     * Timeline offset of the edited media. It is added to the trim start when seeking and playing,
     * so that positions are given in project time.
     */
    private var offsetUs: Long = 0L
    /**
     * Length of the selected track in microseconds. The trim window always keeps this length; only
     * its start moves.
     */
    private var durationUs: Long = 0L
    /**
     * Becomes true once the OK tap passes validation. applyShareChanges returns the selection
     * unchanged unless it is set, and onDestroyView pauses playback only when it is false.
     */
    private var confirmed: Boolean = false
    /**
     * Set when regenerating captures fails inside applyShareChanges; onDestroyView then shows the
     * cartoon error toast.
     */
    private var hasError: Boolean = false

    /**
     * Trim window as it stood when the page opened. getTrimShiftUs measures the user's move
     * against its start.
     */
    private val originalTrimInfo = TrimInfo(0L, 0L)
    /**
     * Working trim window. Scrolling the timeline rewrites its start but never its end, so callers
     * build the end as start plus durationUs.
     */
    private val trimInfo = TrimInfo(0L, 0L)

    //    타임라인의 전체 너비를 결정하는데 사용
    private var timelineWidth: Float = DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(124f)

    /**
     * Carries the current scale to the subscriber in initViews, which dims the fill or fit button
     * when that mode is already exactly in effect.
     */
    private var scaleSubject: BehaviorSubject<Float> = BehaviorSubject.create()

    /**
     * Project playback position when the page opened, or -1 when unknown. The close button seeks
     * back to it only when it is zero or more.
     */
    private var savedPositionUs = -1L


    /**
     * Only onTransform carries data this page uses; the separate scale, rotate and translate
     * callbacks are deliberately empty.
     */
    override fun onScale(scale: Float) {}

    override fun onRotate(scale: Float) {}

    override fun onTranslate(width: Int, height: Int) {}

    /**
     * Converts the pan layout's pixel translation into normalized values and writes them into both
     * the play info and decoderTrim. Example: base width 1000, scaled width 2000, translateX 500
     * gives -(1000 - 1000) / 2000 = 0. With translateX 0 the result is 0.5. X has its sign flipped
     * and Y does not.
     */
    override fun onTransform(scale: Float, rotation: Float, translateX: Int, translateY: Int, hash: Int) {
        //현재 보여주고 있는 미디어의 값인지 확인
        if (currentMediaInfo == null || hash != currentMediaInfo?.hash) return
        // A gesture event can arrive after the view is gone; nothing is written then.
        if (view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout) == null) return
        currentMediaInfo?.let { mediaInfo ->
            val aspectRatio = getAspectRatio()

            val baseW = view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).baseWidth
            val baseH = view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).baseHeight
            val heightScale = view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).scaledHeight
            val widthScale = view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).scaledWidth

            // 확대된 상태에서 이동된 위치를 뷰 크기에 맞춰 정규화
            normalizedX = -(translateX * 2.0f - (widthScale - baseW)) / widthScale
            normalizedY = (translateY * 2.0f - (heightScale - baseH)) / heightScale

            mediaInfo.transform.viewTranslateX = translateX
            mediaInfo.transform.viewTranslateY = translateY
            // X is multiplied by the aspect ratio and both axes by the scale. Example: normalizedX
            // 0.5, ratio 0.5625 and scale 2 give 0.5625.
            mediaInfo.transform.translateX = normalizedX * aspectRatio * scale
            mediaInfo.transform.translateY = normalizedY * 1.0f * scale

            // Only a real scale change clears the pip fill mode and emits on scaleSubject, so a
            // pure pan keeps the chosen fill or fit mode.
            if (mediaInfo.transform.scale != scale) {
                if (isPip) fillMode = null
                mediaInfo.transform.scale = scale
                scaleSubject.onNext(scale)
            }

            // The decoder copy must match the play info, or the refreshed preview would still draw
            // the old framing.
            decoderTrim?.source?.transform?.let {
                it.scale = scale
                it.viewTranslateX = mediaInfo.transform.viewTranslateX
                it.viewTranslateY = mediaInfo.transform.viewTranslateY
                it.translateX = mediaInfo.transform.translateX
                it.translateY = mediaInfo.transform.translateY
            }

            // Requests a redraw on each gesture step. The play info itself is persisted only in
            // onGestureEnd.
            mediaViewModel.requestRefresh.onNext(Unit)
        }
    }

    /**
     * Pauses playback and makes sure currentMediaInfo matches the current selection. It then
     * listens for transform events only for the length of this gesture.
     */
    override fun onGestureStart() {
        if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
        val mediaHash = mediaViewModel.getSelectedHash()
        // Re-resolves the current media when the selection changed, because onTransform
        // drops events whose hash differs.
        if (mediaHash != currentMediaInfo?.hash) {
            val mediaPlayInfo = mediaViewModel.currentPlayInfo
            setCurrentMediaInfo(mediaPlayInfo)
        }
        view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)?.addTransformListener(this)
    }

    /**
     * decoderTrim is cleared first, so a null media leaves both fields null instead of keeping a
     * stale decoder trim.
     */
    private fun setCurrentMediaInfo(mediaPlayInfo: MediaPlayInfo?) {
        decoderTrim = null
        mediaPlayInfo?.let {
            decoderTrim = mediaViewModel.findDecoderTrim(it)
        }
        currentMediaInfo = mediaPlayInfo
    }

    /**
     * Saves the edited play info, re-fetches its decoder trim and pushes the final scale for
     * button dimming. It then stops listening until the next gesture starts.
     */
    override fun onGestureEnd() {
        currentMediaInfo?.let {
            mediaViewModel.updateMediaPlayInfo(it, true)
            setCurrentMediaInfo(it)
            scaleSubject.onNext(it.transform.scale)
        }
        view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)?.removeTransformListener(this)
    }

    /**
     * Order matters here. The surface is locked and trim mode is turned on before the resize.
     * Views are wired only after the resize emits, because they depend on the new layout size.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mediaViewModel.getSurfaceController()?.lock()

        // A saved state takes precedence over arguments. Without arguments the height is -1, which
        // initViews ignores.
        val bottomControllerHeight = if (savedInstanceState != null) {
            savedInstanceState.getInt(BOTTOM_CONTROLLER_HEIGHT_KEY)
        } else {
            arguments?.getInt(BOTTOM_CONTROLLER_HEIGHT_KEY) ?: -1
        }

        // Remembers where to seek back to if the user closes without confirming.
        savedPositionUs = mediaViewModel.getTimelineChange().getValue()?.positionUs() ?: -1L

        mediaViewModel.getTrimMode().onNext(true)

        // isPip must be known before resizeSurface runs. Otherwise getPipTrim returns null and the
        // surface keeps its current size.
        templateEditViewModel.selectedTrackSubject.getValue()?.let {
            isPip = it.trackPosition == TrackPosition.PIP
        }

        // Resize, then wire the views, then take the first hash emission on the main thread that
        // has a current play info. share lets combineLatest subscribe without repeating the resize
        // chain.
        val currentMediaPlayInfoChanged = resizeSurface().doOnSuccess {
            initViews(bottomControllerHeight)
        }.flatMap {
            mediaViewModel.currentMediaHash
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    mediaViewModel.currentPlayInfo != null
                }
                .map {
                    mediaViewModel.currentPlayInfo!!
                }.firstElement()
        }.toFlowable().share()

        // take(1) means only the first pairing of media and selected track is handled; later track
        // changes do not rebuild this page.
        Flowables.combineLatest(
            currentMediaPlayInfoChanged,
            templateEditViewModel.selectedTrackSubject.toFlowable(BackpressureStrategy.LATEST),
        )
            .take(1L)
            .flatMapMaybe {
                val (first, second) = it
                prepareSelectedMedia(second, first)
            }.doOnNext {
                // Redraws the surface after its ratio change has had time to settle.
                mediaViewModel.getSurfaceController()?.refreshDelayed(500L)
            }.doOnNext { triple ->
                val mediaPlayInfo = triple.first
                val selectedMediaPlayInfo = triple.second
                val trackModel = triple.third
                val currentMediaInfo = currentMediaInfo

                // Skips setup when this media is already the one being edited, so the views are
                // not initialised twice for it.
                if (currentMediaInfo != null && currentMediaInfo.hash == mediaPlayInfo.hash) {
                    return@doOnNext
                }
                if (view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout) == null) {
                    return@doOnNext
                }
                // Tracks whose type shares its root show the clone warning toast before editing
                // begins.
                if (trackModel.trackType.shareRoot) {
                    templateEditViewModel.toastSubject.onNext(
                        TemplateToastDisplay(
                            Color.parseColor("#ff1146"),
                            getString(R.string.template_clone_desc),
                            3L,
                        )
                    )
                }

                // The window is fixed to the track length. Example: selected start 2 s and track 4
                // s give original and working windows of 2 s to 6 s.
                durationUs = trackModel.duration
                originalTrimInfo.trimStartTimeUs = selectedMediaPlayInfo.trimInfo.trimStartTimeUs
                originalTrimInfo.trimEndTimeUs = selectedMediaPlayInfo.trimInfo.trimStartTimeUs + durationUs
                trimInfo.trimStartTimeUs = originalTrimInfo.trimStartTimeUs
                trimInfo.trimEndTimeUs = originalTrimInfo.trimEndTimeUs
                // Selects the edited media; once it is selected, seeks to its timeline offset.
                mediaViewModel.selectMedia(mediaPlayInfo.hash, true) {
                    mediaViewModel.seekSubject.onNext(mediaPlayInfo.offsetTimeUs)
                }
                scaleSubject.onNext(mediaPlayInfo.transform.scale)

                // Converts the stored transform into pan layout pixels before it is pushed, so the
                // view opens at the media's current framing.
                mediaPlayInfo.calculateViewXY(mediaViewModel.getSurfaceSize(), mediaViewModel.previewSize)
                setCurrentMediaInfo(mediaPlayInfo)
                view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setTransform(
                    mediaPlayInfo.transform.viewTranslateX,
                    mediaPlayInfo.transform.viewTranslateY,
                    mediaPlayInfo.transform.scale,
                    mediaPlayInfo.hash,
                )
                // Limits zoom to the media's minimum scale and to the maximum it allows for the
                // current surface size.
                view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setScaleRange(
                    mediaPlayInfo.minScale,
                    mediaPlayInfo.getMaxScale(mediaViewModel.getSurfaceSize()),
                )

                // Video gets the scrolling timeline and the play control, while a photo only shows
                // the track duration.
                if (mediaPlayInfo.videoResolution.isVideo) {
                    //영상일때

                    view!!.findViewById<ConstraintLayout>(ViewIds.trimLayout).show()

                    // 타임라인 어댑터는 처음 한번만 생성함
                    if (timelineAdapter == null) {
                        timelineAdapter = PackListAdapter(requestManager)

                        view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).adapter = timelineAdapter
                        view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                        // Pads the first thumbnail by 62 dp. The last thumbnail is padded by the
                        // screen width left over after 62 dp plus timelineWidth, so both ends of
                        // the source can be scrolled to the 62 dp edge.
                        view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).addItemDecoration(
                            EdgeSpacingDecoration(
                                62.dpToPxFloat(context!!).toInt(),
                                DisplayUtil.getScreenSize().x - (62.dpToPxFloat(context!!) + timelineWidth).toInt(),
                            ),
                        )
                    }

                    var currentPosition = 0f
                    // ratio is the pixel width of the whole source when the track length spans
                    // timelineWidth. Example: width 800 px, track 5 s and source 20 s give 3200
                    // px. On a 1080 px screen, seekPosition is then 4280, the scroll distance that
                    // maps to the full source.
                    val ratio = mediaPlayInfo.originalDuration * timelineWidth / durationUs
                    val mediaDuration = mediaPlayInfo.originalDuration
                    var smoothScrollOffset = 0f
                    val trackDuration = durationUs
                    val seekPosition = ratio + DisplayUtil.getScreenSize().x

                    // Thumbnails cover the whole source duration, not just the track window.
                    val thumbnails = createThumbnails(selectedMediaPlayInfo, trackModel, mediaPlayInfo.originalDuration)

                    timelineAdapter?.setItems(thumbnails)


                    // Runs after layout so that scrollBy takes effect. It scrolls to the existing
                    // trim start and then plays the window. Example: start 5 s of a 20 s source
                    // with seekPosition 4280 scrolls 1070 px.
                    view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).post {
                        val dimenRadio = selectedMediaPlayInfo.trimInfo.trimStartTimeUs.toFloat() / mediaPlayInfo.originalDuration
                        val dx = (seekPosition * dimenRadio).toInt()
                        view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).scrollBy(dx, 0)

                        mediaViewModel.playTrimRange(trimInfo.trimStartTimeUs, durationUs + trimInfo.trimStartTimeUs, getPlayOffsetUs())
                    }
                    // The progress bar starts at the left edge of the window.
                    view!!.findViewById<RatioMoveBarView>(ViewIds.centerBar).ratio = 0f

                    view!!.findViewById<TextView>(ViewIds.tv_duration).text = TimeFormatter.formatDuration(durationUs / 1000)
                    // Set before the posted block runs, so getPlayOffsetUs inside that block
                    // already sees it.
                    offsetUs = mediaPlayInfo.offsetTimeUs

                    view!!.findViewById<RecyclerView>(ViewIds.rv_timeline).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
//                          centerBar 중앙에 세로선이라고 생각
                            if (view?.findViewById<RatioMoveBarView>(ViewIds.centerBar) == null) {
                                return
                            }

                            // On idle, the window plays if playback is paused and the bar shows
                            // once play starts. Dragging pauses playback and hides the bar.
                            when (newState) {
//                                스크롤 정지
                                RecyclerView.SCROLL_STATE_IDLE -> {
                                    // 스크롤 멈추면 영상 play 시작
                                    if (!mediaViewModel.isPlaying()) {
                                        mediaViewModel.playTrimRange(
                                            trimInfo.trimStartTimeUs,
                                            durationUs + trimInfo.trimStartTimeUs,
                                            getPlayOffsetUs(),
                                        ) {
                                            view?.findViewById<RatioMoveBarView>(ViewIds.centerBar)?.show()
                                        }
                                    } else {
                                        view?.findViewById<RatioMoveBarView>(ViewIds.centerBar)?.show()
                                    }
                                }
                                //사용자가 드래그해서 스크롤 중일 때
                                RecyclerView.SCROLL_STATE_DRAGGING -> {

                                    if (mediaViewModel.isPlaying()) {
                                        mediaViewModel.setPlaybackLocked()
                                    }

                                    view?.findViewById<RatioMoveBarView>(ViewIds.centerBar)?.setGone()
                                }
                            }
                        }

                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            if (view?.findViewById<RatioMoveBarView>(ViewIds.centerBar) == null) {
                                return
                            }
                            // currentPosition sums every scroll delta, including the initial
                            // scrollBy, so it tracks the absolute scroll offset. The start uses
                            // the same mapping as that scroll: 1070 px of 4280 over a 20 s source
                            // gives 5 s.
                            currentPosition += dx.toFloat()
                            val startTimeUs = (currentPosition / seekPosition * mediaDuration).toLong()
                            // Seeks the preview only after more than 10 px of movement since the
                            // last seek. trimInfo is still updated on every scroll step.
                            if (abs(smoothScrollOffset - currentPosition) > 10.0f) {
                                mediaViewModel.applyPlaybackPosition(offsetUs + startTimeUs)
                                smoothScrollOffset = currentPosition
                            }
                            trimInfo.trimStartTimeUs = startTimeUs
                        }


                    })

                    //재생 위치에 따라 centerBar 위치 업데이트
                    mediaViewModel.getTimelineChange().filter {
                        // Only updates during playback with a known project length move the bar.
                        mediaViewModel.projectDurationUs != 0L
                    }.filter {
                        it.isPlaying()
                    }.observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            if (view?.findViewById<RatioMoveBarView>(ViewIds.centerBar) == null) {
                                return@doOnNext
                            }
                            // The bar ratio is progress through the window, capped at 1. Example:
                            // offset 2 s, window start 1 s, track 4 s and position 5 s give 0.5.
                            val offsetPer = min((it.positionUs() - offsetUs - trimInfo.trimStartTimeUs).toFloat() / trackDuration, 1f)
                            view?.findViewById<RatioMoveBarView>(ViewIds.centerBar)?.ratio = offsetPer
                        }.subscribe({}, { it.printStackTrace() })
                        .let {
                            it.addTo(disposables)
                        }

                    (view!!.findViewById<RoundedConstraintLayout>(ViewIds.playLayout)).clicks()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // The play area toggles: it pauses when playing, otherwise it plays
                            // the current window from its start.
                            if (mediaViewModel.isPlaying()) {
                                mediaViewModel.setPlaybackLocked()
                            } else {
                                mediaViewModel.playTrimRange(trimInfo.trimStartTimeUs, durationUs + trimInfo.trimStartTimeUs, getPlayOffsetUs())
                            }
                        }.subscribe().let {
                            it.addTo(disposables)
                        }

                } else {
                    //사진일때
                    view!!.findViewById<ConstraintLayout>(ViewIds.trimLayout).setGone()

                    // Photos only show the track length, formatted from milliseconds.
                    view!!.findViewById<TextView>(ViewIds.tv_duration).text = TimeFormatter.formatDuration(durationUs / 1000)
                }
            }.subscribe()
            .let {
                it.addTo(disposables)
            }
    }

    //템플릿 비율에 맞춰 미디어 영역 크기를 설정함
    private fun resizeSurface(): Maybe<SizeCompat> {
        // Only a pip trim with a template origin ratio changes the surface shape; every other case
        // keeps the current surface size.
        val pipTrim = getPipTrim()
        val fileRatio = pipTrim?.source?.templateOriginRatio
        val maybe = if (fileRatio != null) {
            // Read before changeRatio so that onDestroyView can restore the previous shape.
            val defaultSurfaceSizeA = mediaViewModel.getSurfaceSize()
            val defaultSurfaceSize = mediaViewModel.getSurfaceController()

            if (defaultSurfaceSize != null) {
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
                defaultSurfaceSize.setAutoResize(false)

                // The first preview size emitted after the ratio change becomes the size of the
                // pan and guide views; surfaceSize is stored only then.
                defaultSurfaceSize.changeRatio(getTemplateRatio())
                    .firstElement()
                    .doOnSuccess {
                        surfaceSize = defaultSurfaceSizeA
                    }
                    .map { previewSize ->
                        previewSize
                    } ?: Maybe.just(mediaViewModel.getSurfaceSize())
            } else Maybe.just(mediaViewModel.getSurfaceSize())
        } else Maybe.just(mediaViewModel.getSurfaceSize())

        // The pan layout and the guide view take the resulting size. setBaseSize feeds baseWidth
        // and baseHeight in onTransform.
        return maybe.map { size ->
            view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).layoutParams =
                (view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = size.width
                    height = size.height
                }

            view!!.findViewById<View>(ViewIds.guideView).layoutParams =
                (view!!.findViewById<View>(ViewIds.guideView).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = size.width
                    height = size.height
                }

            // setContentSize fixes the pan bounds, and the gesture listener is attached only once
            // the size is known.
            view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setContentSize(size.width, size.height)
            view!!.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setGestureListener(this@TemplateTrimFragment, null)
            size
        }
    }

    /**
     * Wires close, OK, fill and fit, applies the bottom controller height, and binds the play
     * state and scale to the UI. It is called once, after resizeSurface succeeds.
     */
    private fun initViews(bottomControllerHeight: Int) {
        (view!!.findViewById<ImageView>(ViewIds.btnClose)).clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Close discards the edit. confirmed is cleared, the edited media's hash is passed
                // to deletedMediaPlayInfo, the old position is restored when known, and then the
                // page pops.
                confirmed = false
                if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
                mediaViewModel.deletedMediaPlayInfo(currentMediaInfo?.hash, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (savedPositionUs >= 0L) {
                            mediaViewModel.applyPlaybackPosition(savedPositionUs)
                            mediaViewModel.seekTo(savedPositionUs)
                        }
                        fragmentManager?.popBackStack()
                    }, {
                        it.printStackTrace()
                    })
                    .let { it.addTo(disposables) }
            }
            .subscribe()
            .let { it.addTo(disposables) }

        (view!!.findViewById<ImageView>(ViewIds.btnOk)).clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // A moved window is first checked against every sharing track. If any track would
                // fall outside its source, a dialog is shown and the tap goes no further.
                if (getTrimShiftUs() != 0L && !isShareRangeValid()) {
                    if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
                    showCloneErrorDialog()
                    false
                } else {
                    true
                }
            }.filter { isChage ->
                isChage
            }.doOnNext { isChage ->
                confirmed = isChage
            }.flatMapMaybe {
                confirmTrim()
            }.doOnError {
                // On failure the page still closes. onErrorResumeNext then replaces the error with
                // a single false value and completes the click stream.
                confirmed = false
                fragmentManager?.popBackStack()
            }.onErrorResumeNext { _: Throwable ->
                Observable.just(false)
            }.subscribe()
            .let { it.addTo(disposables) }

        (view!!.findViewById<ImageView>(ViewIds.btnFill)).clicks()
            .filter {
                //fill notselect : 0.4  select :1
                view!!.findViewById<ImageView>(ViewIds.btnFill).alpha == 1.0f
            }.throttleFirst(250L, TimeUnit.MILLISECONDS)
            .filter {
                // Fill needs both a selected hash and a current play info; taps within 250 ms of
                // the last accepted tap are dropped.
                mediaViewModel.getSelectedHash() != null && mediaViewModel.currentPlayInfo != null
            }
            .map {
                mediaViewModel.getSelectedHash()!!
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
            }
            .doOnNext {
                // The pan is reset before scaling, so fill starts from zero translation.
                val mediaPlayInfo = mediaViewModel.currentPlayInfo
                mediaPlayInfo?.transform?.apply {
                    translateX = 0f
                    translateY = 0f
                }
            }
            .flatMapMaybe {
                mediaViewModel.applyScaleMode(ScaleMode.FIT, it)
            }
            .flatMapMaybe {
                // The fill scale is the crop scale for the current aspect ratio.
                val cropScale = mediaViewModel.currentPlayInfo!!.getCropScaleByRatio(getAspectRatio())
                mediaViewModel.applyScale(cropScale, mediaViewModel.currentPlayInfo!!.hash)
            }
            .doOnNext {
                mediaViewModel.updateMediaPlayInfo(it)
            }
            .doOnNext { mediaPlayInfo ->
                if (isPip) {
                    // For pip, the chosen mode is recorded and crop calculation is turned off, so
                    // that copyTransform keeps this framing when saving.
                    fillMode = FillMode.PRESERVE_ASPECT_CROP
                    getPipTrim()?.let { it.source.templateDisableCalcCrop = true }
                }
                // Re-syncs the pan view from currentMediaInfo; the emitted scale also updates the
                // button dimming.
                currentMediaInfo?.let {
                    mediaPlayInfo.transform.translateX = 0f
                    mediaPlayInfo.transform.translateY = 0f
                    scaleSubject.onNext(it.transform.scale)
                    it.calculateViewXY(mediaViewModel.getSurfaceSize(), mediaViewModel.previewSize)
                    view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)?.setTransform(
                        it.transform.viewTranslateX,
                        it.transform.viewTranslateY,
                        it.transform.scale,
                        it.hash,
                    )
                }
            }
            .doOnNext {
                mediaViewModel.refreshPreview()
            }
            .subscribe({

            }, {

                it.printStackTrace()
            })
            .let { it.addTo(disposables) }

        (view!!.findViewById<ImageView>(ViewIds.btnFit)).clicks()
            .filter {
                //fit notselect : 0.4  select :1
                view!!.findViewById<ImageView>(ViewIds.btnFit).alpha == 1.0f
            }.throttleLatest(100L, TimeUnit.MILLISECONDS)
            .filter {
                mediaViewModel.getSelectedHash() != null && mediaViewModel.currentPlayInfo != null
            }.map {
                mediaViewModel.getSelectedHash()!!
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
            }
            .doOnNext {
                val mediaPlayInfo = mediaViewModel.currentPlayInfo
                mediaPlayInfo?.transform?.apply {
                    translateX = 0f
                    translateY = 0f
                }
            }
            .flatMapMaybe {
                // Fit applies the fill mode, then the scale mode, then scale 1 in that order, each
                // step using the hash from the previous result.
                mediaViewModel.applyFillMode(FillMode.PRESERVE_ASPECT_FIT, it)
            }
            .flatMapMaybe {
                mediaViewModel.applyScaleMode(ScaleMode.FIT, it.hash)
            }
            .flatMapMaybe {
                mediaViewModel.applyScale(1.0f, it.hash)
            }
            .doOnNext {
                mediaViewModel.updateMediaPlayInfo(it)
            }
            .doOnNext { mediaPlayInfo ->
                if (isPip) {
                    // For pip, fit is recorded the same way as fill, with crop calculation turned
                    // off.
                    fillMode = FillMode.PRESERVE_ASPECT_FIT
                    getPipTrim()?.let { it.source.templateDisableCalcCrop = true }
                }
                currentMediaInfo?.let {
                    mediaPlayInfo.transform.translateX = 0f
                    mediaPlayInfo.transform.translateY = 0f
                    scaleSubject.onNext(it.transform.scale)
                    it.calculateViewXY(mediaViewModel.getSurfaceSize(), mediaViewModel.previewSize)
                    view?.findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)?.setTransform(
                        it.transform.viewTranslateX,
                        it.transform.viewTranslateY,
                        it.transform.scale,
                        it.hash,
                    )
                }
            }
            .doOnNext {
                mediaViewModel.refreshPreview()
            }
            .subscribe({}, {

                it.printStackTrace()
            })
            .let { it.addTo(disposables) }

        // Only a positive height is applied, and only after layout, through post.
        if (bottomControllerHeight > 0) {
            view!!.findViewById<ConstraintLayout>(ViewIds.bottomController).post {
                view!!.findViewById<ConstraintLayout>(ViewIds.bottomController).layoutParams =
                    (view!!.findViewById<ConstraintLayout>(ViewIds.bottomController).layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = bottomControllerHeight
                    }
            }
        }

        // Swaps the play icon between stop and play as the playback state changes.
        mediaViewModel.playState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { isPlaying ->
                if (isPlaying) {
                    view?.findViewById<ImageView>(ViewIds.iv_play)?.setImageResource(R.drawable.btn_common_stop)
                } else {
                    view?.findViewById<ImageView>(ViewIds.iv_play)?.setImageResource(R.drawable.btn_common_play)
                }
            }.subscribe()
            .let {
                it.addTo(disposables)
            }

        // A button is dimmed to 0.4 when its mode is already exact: fit when the scale is 1 and
        // the pan is zero, fill when the scale equals the crop scale and the pan is zero. Any pan
        // makes both active again.
        scaleSubject.observeOn(AndroidSchedulers.mainThread()).doOnNext { scale ->

            //fill / fit 버튼 선택 상태 표시
            if (view?.findViewById<ImageView>(ViewIds.btnFill) != null &&
                view?.findViewById<ImageView>(ViewIds.btnFit) != null
            ) {
                if (scale == 1.0f) {
                    val translateX = currentMediaInfo?.transform?.translateX
                    val translateY = currentMediaInfo?.transform?.translateY
                    if (translateX == 0f && translateY == 0f) {
                        view!!.findViewById<ImageView>(ViewIds.btnFit).alpha = 0.4f
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btnFit).alpha = 1f
                    }
                } else {
                    view!!.findViewById<ImageView>(ViewIds.btnFit).alpha = 1f
                }

                if (scale != currentMediaInfo?.getCropScaleByRatio(getAspectRatio())) {
                    view!!.findViewById<ImageView>(ViewIds.btnFill).alpha = 1f
                } else {
                    val translateX = currentMediaInfo?.transform?.translateX
                    val translateY = currentMediaInfo?.transform?.translateY
                    if (translateX == 0f && translateY == 0f) {
                        view!!.findViewById<ImageView>(ViewIds.btnFill).alpha = 0.4f
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btnFill).alpha = 1f
                    }
                }
            }
        }.subscribe()
            .let { it.addTo(disposables) }
    }

    /**
     * Stops playback and shows loading, then works on an IO thread. It removes the edited media,
     * finds the selected track, spreads the changes to sharing tracks and prepares transitions.
     * Back on the main thread it seeks to the updated track and closes.
     */
    private fun confirmTrim(): Maybe<Boolean> {
        //로딩화면 띄우기에 앞서서 먼저 재생되는 영상을 멈추게함
        if (mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
        mediaViewModel.getTrimMode().onNext(false)
        templateEditViewModel.getLoading().onNext(true)
        val selectedMediaPlayInfo = currentMediaInfo!!
        val snapshotMediaPlayInfos = ArrayList<MediaPlayInfo>()
        // The edited media's hash goes to deletedMediaPlayInfo before the selected track is looked
        // up again.
        val addedItems = mediaViewModel.deletedMediaPlayInfo(selectedMediaPlayInfo.hash, false)
            .observeOn(Schedulers.io())
            .flatMap {
                findSelectedTrack()
            }.flatMap { pair ->
                applyShareChanges(pair, selectedMediaPlayInfo, snapshotMediaPlayInfos)
            }.flatMap { pair ->
                val (mediaPlayInfo, trackModel) = pair
                // Without template metadata the transition step is skipped.
                val templateMeta = templateEditViewModel.templateMetaSubject.getValue()
                if (templateMeta == null) {
                    Maybe.just(mediaPlayInfo to trackModel)
                } else {
                    templateEditViewModel.prepareTemplateWithTransitions(
                        mediaViewModel.transitionFrameProvider,
                        templateMeta,
                        listOf(mediaPlayInfo),
                        PtsProvider.getPtsProvider(),
                    ).map {
                        mediaPlayInfo to trackModel
                    }
                }
            }.observeOn(AndroidSchedulers.mainThread()).map { pari ->
                mediaViewModel.enabledSubject.onNext(true)
                templateEditViewModel.getLoading().onNext(false)
                mediaViewModel.updateMediaPlayInfo(pari.first, false)
                // Seek target: base tracks go to their timeline offset and pip tracks to their
                // anchor start; a track that is not found goes to 0.
                val playTrackInfo = findMediaInfo(pari.second.trackPosition, pari.second.mediaHashId)
                if (playTrackInfo != null) {
                    when (pari.second.trackPosition) {
                        TrackPosition.BASE -> {
                            mediaViewModel.seekTo(playTrackInfo.offsetTimeUs)
                            mediaViewModel.applyPlaybackPosition(playTrackInfo.offsetTimeUs)
                        }
                        TrackPosition.PIP -> {
                            val selectedPipTrim = mediaViewModel.pipTrims.find {
                                it.source.mediaPlayInfo.hash == playTrackInfo.hash
                            }
                            if (selectedPipTrim != null) {
                                mediaViewModel.seekTo(selectedPipTrim.anchor.startPresentationTimeUsInWorld)
                                mediaViewModel.applyPlaybackPosition(selectedPipTrim.anchor.startPresentationTimeUsInWorld)
                            } else {
                                mediaViewModel.seekTo(0L)
                                mediaViewModel.applyPlaybackPosition(0L)
                            }
                        }
                    }
                } else {
                    mediaViewModel.seekTo(0L)
                    mediaViewModel.applyPlaybackPosition(0L)
                }

                fragmentManager?.popBackStack()
            }.doOnComplete {
                // For a Maybe this runs only when no value arrives, for example when
                // findSelectedTrack was empty. The success path clears loading in the map above
                // instead.
                templateEditViewModel.refreshTemplate()
                mediaViewModel.enabledSubject.onNext(true)
                templateEditViewModel.getLoading().onNext(false)
            }.doOnError {
                // Errors also clear loading and re-enable the editor. The error still travels on
                // to the OK button chain, which closes the page.
                mediaViewModel.enabledSubject.onNext(true)
                templateEditViewModel.getLoading().onNext(false)

                it.printStackTrace()
            }.map { true }
        return addedItems
    }

    /**
     * For pip, the ratio is the origin ratio times cropScaleX over cropScaleY; for example, ratio
     * 0.5625 with crop scales 1 and 2 gives 0.28125. Otherwise it is the surface width over its
     * height.
     */
    private fun getTemplateRatio(): Double {
        if (cachedTemplateRatio == null) {
            val pipTrim = getPipTrim()?.takeIf { it.source.templateOriginRatio != null }
            cachedTemplateRatio = if (pipTrim != null) {
                val ratio = pipTrim.source.templateOriginRatio!!
                (pipTrim.source.pipTransform.cropScaleX * 1.0) / ((1.0 / ratio) * pipTrim.source.pipTransform.cropScaleY)
            } else {
                mediaViewModel.getSurfaceSize().run { width / height.toDouble() }
            }
        }
        return cachedTemplateRatio!!
    }

    /**
     * Returns null for non-pip tracks, or when the selected pip track's media has no matching pip
     * trim.
     */
    private fun getPipTrim(): PipTrim? {
        if (!isPip) return null
        if (cachedPipTrim == null) {
            val trackModel = templateEditViewModel.selectedTrackSubject.getValue()
            val mediaInfo: MediaPlayInfo? = if (trackModel != null && trackModel.trackPosition == TrackPosition.PIP) {
                findMediaInfo(TrackPosition.PIP, trackModel.mediaHashId)
            } else {
                null
            }
            cachedPipTrim = run {
                if (mediaInfo != null) {
                    mediaViewModel.pipTrims.firstOrNull {
                        it.source.mediaPlayInfo.hash == mediaInfo.hash
                    }
                } else {
                    null
                }
            }
        }
        return cachedPipTrim
    }

    /**
     * A null position tries base media first, then pip trims; otherwise only the matching side is
     * searched. The result is null when nothing matches.
     */
    private fun findMediaInfo(trackPositon: TrackPosition?, proxyId: Int): MediaPlayInfo? {
        val mediaInfo = if (trackPositon == null) {
            mediaViewModel.findMediaPlayInfo(proxyId) ?: mediaViewModel.findPipTrimByHash(proxyId)?.source?.mediaPlayInfo
        } else {
            when (trackPositon) {
                TrackPosition.BASE -> {
                    mediaViewModel.findMediaPlayInfo(proxyId)
                }
                TrackPosition.PIP -> {
                    mediaViewModel.findPipTrimByHash(proxyId)?.source?.mediaPlayInfo
                }
            }
        }
        return mediaInfo
    }

    /**
     * Maps the new start onto a sharing track. Example: the first share entry starts at 10 s and
     * the working start is 12 s, so diff is 2 s. A sharing track placed at 30 s then gets 32 s up
     * to 32 s plus its trim length. Any missing piece yields -1 to -1.
     */
    private fun computeTrimRange(mediaInfo: MediaPlayInfo, templateMeta: TemplateMeta, selectedTrackModel: TemplateTrackModel): Range<Long> {
        val selectedIosMeta = templateMeta.getTrackModel(mediaInfo.order, selectedTrackModel.trackPosition)
        val selectedShareTrackInfos = templateMeta.getShareIndexList(selectedIosMeta.shareMediaKeyIdentifier)
        if (selectedShareTrackInfos != null) {
            val zeroPostionIndex = selectedShareTrackInfos.firstOrNull()
            if (zeroPostionIndex != null) {
                val zeroPosition = templateMeta.getTrackContentStartOffset(zeroPostionIndex.iosMetaIndex, zeroPostionIndex.trackPosition)
                if (zeroPosition != null) {
                    val diff = trimInfo.trimStartTimeUs - zeroPosition
                    val currentSelectPosition = templateMeta.getTrackContentStartOffset(selectedIosMeta.iosMetaIndex, selectedIosMeta.trackPosition)
                    if (currentSelectPosition != null) {
                        return Range(currentSelectPosition + diff, currentSelectPosition + diff + mediaInfo.trimInfo.durationUs())
                    } else {
                        return Range(-1L, -1L)
                    }
                } else {
                    return Range(-1L, -1L)
                }
            }
        }
        return Range(-1L, -1L)

    }

    /**
     * Shifts a sharing media by the trim move. Video uses its trim start plus the shift, with its
     * trim length. Other media use their capture time plus the shift with zero length, or 0 to 0
     * without capture data.
     */
    private fun computeMediaRange(mediaInfo: MediaPlayInfo): Range<Long> {
        val diff = getTrimShiftUs()
        var duration = 0L
        val lowerOffset = when (mediaInfo.videoResolution.mediaType) {
            MediaItemType.VIDEO -> {
                duration = mediaInfo.trimInfo.durationUs()
                mediaInfo.trimInfo.trimStartTimeUs + diff
            }

            else -> {
                val cappureTimeUs = mediaInfo.videoResolution.captureData?.captureTimeUs
                if (cappureTimeUs != null) {
                    cappureTimeUs + diff
                } else {
                    0L
                }
            }
        }
        return Range(lowerOffset, lowerOffset + duration)
    }

    // trim 시작 위치가 처음 위치에서 이동한 값
    private fun getTrimShiftUs(): Long {
        // Example: original start 2 s and working start 3.5 s give 1.5 s; zero means the window
        // did not move.
        return trimInfo.trimStartTimeUs - originalTrimInfo.trimStartTimeUs
    }

    /**
     * Project time of the window start, used as the play offset.
     */
    private fun getPlayOffsetUs(): Long {
        return offsetUs + trimInfo.trimStartTimeUs
    }

    private fun computeTrimInfo(mediaPlayInfo: MediaPlayInfo, templateMeta: TemplateMeta, selectedTrackModel: TemplateTrackModel): TrimInfo {
        val range = computeTrimRange(mediaPlayInfo, templateMeta, selectedTrackModel)
        // The source duration is read from srcFilePath. A -1 to -1 range has length 0, so it
        // clamps to a 0 to 0 trim.
        val diff = range.upper - range.lower
        val totalDuration = MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(mediaPlayInfo.videoResolution.srcFilePath).uri) / 1000 * 1000L
        // Keeps the range length and clamps the start into [0, total - length]. Example: length 3
        // s, source 10 s, start 8 s becomes [7 s, 10 s]. The duration is taken in ms, hence the * 1000.
        val relativePosiition = range.lower.coerceAtLeast(0L).coerceAtMost(totalDuration - diff)
        return TrimInfo(
            relativePosiition,
            diff + relativePosiition,
        )
    }

    /**
     * Uses the same clamping as computeTrimInfo, but the range comes from computeMediaRange and
     * the duration from filepath instead of srcFilePath.
     */
    private fun computeMediaTrimInfo(mediaPlayInfo: MediaPlayInfo): TrimInfo {
        val range = computeMediaRange(mediaPlayInfo)
        val diff = range.upper - range.lower
        val totalDuration = MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(mediaPlayInfo.videoResolution.filepath).uri) / 1000 * 1000L
        val relativePosiition = range.lower.coerceAtLeast(0L).coerceAtMost(totalDuration - diff)
        return TrimInfo(
            relativePosiition,
            diff + relativePosiition,
        )
    }

    /**
     * A null position picks base or pip by whichever lookup finds the id; the when below then does
     * nothing for null.
     */
    private fun applyTrimToMeta(trackPosition: TrackPosition?, iosMetaIndex: Int, proxyId: Int, trimInfo: TrimInfo) {
        if (trackPosition == null) {
            if (mediaViewModel.findMediaPlayInfo(proxyId) != null) {
                applyBaseTrim(proxyId, trimInfo, iosMetaIndex)
            } else if (mediaViewModel.findPipTrimByHash(proxyId)?.source?.mediaPlayInfo != null) {
                applyPipTrim(proxyId, trimInfo, iosMetaIndex)
            }
        }
        when (trackPosition) {
            TrackPosition.BASE -> {
                applyBaseTrim(proxyId, trimInfo, iosMetaIndex)
            }
            TrackPosition.PIP -> {
                applyPipTrim(proxyId, trimInfo, iosMetaIndex)
            }
            null -> {}
        }

    }

    /**
     * Updates the view model, then writes start and end in seconds into the base track's metadata.
     * Example: old start 2 s, end 10 s and new start 3 s give start 3 and end 10 - (3 - 2) = 9.
     */
    private fun applyBaseTrim(proxyId: Int, trackInfo: TrimInfo, iosMetaIndex: Int) {
        mediaViewModel.updateBaseTrim(proxyId, trackInfo, true)
        val templateMeta = templateEditViewModel.templateMetaSubject.getValue()
        if (templateMeta != null) {
            val trackItem = templateMeta.getTrackContents(TrackPosition.BASE)[iosMetaIndex] as TrackContentsIOS
            // 초 단위로 변환해서 템플릿 메타에 반영
            val cutStartOffset = trackItem.trim.startOffset.timeUs / 1000 / 1000
            val startSeconds = trackInfo.trimStartTimeUs.toDouble() / 1000.0 / 1000.0
            val startCMTime = CMTime(startSeconds, 1.0)
            val durationCMTime = CMTime(
                trackItem.trim.endOffset.timeUs / 1000 / 1000 - (startSeconds - cutStartOffset),
                1.0,
            )
            trackItem.trim.startOffset = startCMTime
            trackItem.trim.endOffset = durationCMTime
        }
    }

    /**
     * Same as applyBaseTrim, but it writes into the pip model's track contents at iosMetaIndex.
     */
    private fun applyPipTrim(proxyId: Int, trimInfo: TrimInfo, iosMetaIndex: Int) {

        mediaViewModel.updatePipTrim(proxyId, trimInfo)
        val templateMeta = templateEditViewModel.templateMetaSubject.getValue()
        if (templateMeta != null) {
            val trackItem = templateMeta.pipModelList[iosMetaIndex] as PipMetaModel

            val cutStartOffset = trackItem.trackContents.trim.startOffset.timeUs / 1000 / 1000
            val startSeconds = trimInfo.trimStartTimeUs.toDouble() / 1000.0 / 1000.0
            val startCMTime = CMTime(startSeconds, 1.0)
            val durationCMTime = CMTime(
                trackItem.trackContents.trim.endOffset.timeUs / 1000 / 1000 - (startSeconds - cutStartOffset),
                1.0,
            )

            trackItem.trackContents.trim.startOffset = startCMTime
            trackItem.trackContents.trim.endOffset = durationCMTime
        }
    }

    /**
     * Base looks up the current media's hash, while pip looks up the track's media hash id. The
     * triple holds copyMediaToEnd's first (edited) item, its second item and the track.
     */
    private fun prepareSelectedMedia(selectedTrackModel: TemplateTrackModel, mediaPlayInfo: MediaPlayInfo): Maybe<Triple<MediaPlayInfo, MediaPlayInfo, TemplateTrackModel>> {
        return when (selectedTrackModel.trackPosition) {
            TrackPosition.BASE -> {
                mediaViewModel.copyMediaToEnd(findMediaInfo(TrackPosition.BASE, mediaPlayInfo.hash))
                    .map {
                        Triple(it.first, it.second, selectedTrackModel)
                    }
            }
            TrackPosition.PIP -> {
                mediaViewModel.copyMediaToEnd(findMediaInfo(TrackPosition.PIP, selectedTrackModel.mediaHashId))
                    .doOnSuccess { timeline ->
                        timeline.first.transform.backgroundData = BackgroundNone()
                        // Without a matching pip trim, the transform stays as copyMediaToEnd
                        // returned it.
                        val pipTrim = mediaViewModel.pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == timeline.second.hash }
                            ?: return@doOnSuccess

                        val ratio = getAspectRatio()
                        // A stored template fill mode restores fillMode and sets the scale: the
                        // crop scale for PRESERVE_ASPECT_CROP, otherwise 1.
                        pipTrim.source.templateFillMode?.let { timelineFillMode ->
                            fillMode = timelineFillMode
                            if (timelineFillMode == FillMode.PRESERVE_ASPECT_CROP) {
                                timeline.first.transform.scale = timeline.first.getCropScaleByRatio(ratio)
                            } else {
                                timeline.first.transform.scale = 1.0f
                            }
                        }
                        // With crop calculation off, only X is scaled by the aspect ratio.
                        // Otherwise getCroppedTransform's result replaces scale and pan when it is
                        // available.
                        if (pipTrim.source.templateDisableCalcCrop == true) {
                            timeline.first.transform.translateX = timeline.first.transform.translateX * ratio
                        } else {
                            val croppedTransform = getCroppedTransform()
                            if (croppedTransform != null) {
                                timeline.first.transform.scale = croppedTransform.scale
                                timeline.first.transform.translateX = croppedTransform.translateX
                                timeline.first.transform.translateY = croppedTransform.translateY
                            } else {
                                timeline.first.transform.translateX = timeline.first.transform.translateX * ratio
                            }
                        }
                    }
                    .map {
                        Triple(it.first, it.second, selectedTrackModel)
                    }
            }
        }
    }

    // pip 크롭 영역을 기준으로 미디어의 transform 값을 계산함
    private fun getCroppedTransform(): CroppedTransform? {
        // Returns null when there is no pip trim, no origin ratio, crop calculation is off, or the
        // crop rect has zero width and height.
        val pipTrim = getPipTrim() ?: return null
        val templateRatio = pipTrim.source.templateOriginRatio ?: return null
        val pipResolution = pipTrim.source.mediaPlayInfo.videoResolution.outResolution
        val pipAspectRatio = pipResolution.width.toDouble() / pipResolution.height

        if (pipTrim.source.templateDisableCalcCrop == true) {
            return null
        }
        val cropRect = pipTrim.source.pipTransform.cropNormalizedRectF
        if (cropRect.width() == 0f && cropRect.height() == 0f) {
            return null
        }
        val templateDpi = 1.0 / templateRatio
        val pinchToCropScaleX = pipTrim.source.pipTransform.cropScaleX * 1.0
        val pinchToCropScaleY = pipTrim.source.pipTransform.cropScaleY * templateDpi
        val mediaCropRatio = pipTrim.source.mediaPlayInfo.getCropScaleByRatio(templateRatio.toFloat())
        val targetSizeX: Double
        val targetSizeY: Double
        // Portrait media is sized from width and other media from height; the scale is the larger
        // axis ratio. Example: template ratio 1, crop scales 1, media crop ratio 1 and media ratio
        // 0.5 give targets 0.5 and 1.0, so the scale is 1.
        if (pipAspectRatio < 1.0) {
            targetSizeX = pipAspectRatio / templateRatio * 1.0 * mediaCropRatio
            targetSizeY = targetSizeX / pipAspectRatio
        } else {
            targetSizeY = mediaCropRatio * (1.0 / pipAspectRatio * templateRatio * templateDpi)
            targetSizeX = targetSizeY * pipAspectRatio
        }
        val scale = Math.max(targetSizeX / pinchToCropScaleX, targetSizeY / pinchToCropScaleY).toFloat()
        // The pan removes the crop rect offset and divides by the crop scale; copyTransform
        // applies the opposite mapping when saving.
        val translateX = (pipTrim.source.mediaPlayInfo.transform.translateX - (cropRect.left - cropRect.right)) *
            (1.0 / pinchToCropScaleX).toFloat() * getAspectRatio()
        val translateY = (pipTrim.source.mediaPlayInfo.transform.translateY - (cropRect.bottom - cropRect.top)) *
            (templateDpi / pinchToCropScaleY).toFloat()
        return CroppedTransform(translateX, translateY, scale)
    }

    /**
     * Missing meta, selection, share list or source media all count as valid. A sharing track
     * fails when its media is missing, or its range starts below 0 or ends past the selected
     * media's source duration.
     */
    private fun isShareRangeValid(): Boolean {
        //변경된 시간에 따라 공유 미디어들이 원본 영상 길이를 벗어나는지 체크
        val meta = templateEditViewModel.templateMetaSubject.getValue() ?: return true
        val selectedTrackModel = templateEditViewModel.selectedTrackSubject.getValue() ?: return true
        val selectedShareTrackInfos = meta.getShareIndexList(selectedTrackModel.shareMediaKeyIdentifier)
            ?: return true
        val prevMediaInfo = findMediaInfo(selectedTrackModel.trackPosition, selectedTrackModel.mediaHashId) ?: return true
        val mediaSourceDuration = MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(prevMediaInfo.videoResolution.srcFilePath).uri) / 1000 * 1000L
        for (it in selectedShareTrackInfos) {
            val iosTrackModel = meta.getTrackModel(it.iosMetaIndex, it.trackPosition)
            val targetMediaInfo = findMediaInfo(iosTrackModel.trackPosition, iosTrackModel.mediaHashId)
                ?: return false

            // Reverse-play tracks use computeTrimRange; all others use computeMediaRange.
            val modifyPlayRange = if (iosTrackModel.playBack) {
                computeTrimRange(targetMediaInfo, meta, iosTrackModel)
            } else {
                computeMediaRange(targetMediaInfo)
            }
            val position = modifyPlayRange.lower
            if (position < 0L) {
                return false
            }
            val play = modifyPlayRange.upper
            if (play > mediaSourceDuration) {
                return false
            }
        }
        return true
    }

    /**
     * Kept in alertDialog so that onDestroyView can dismiss it.
     */
    private fun showCloneErrorDialog() {
        val builder = ConfirmDialog.Builder(activity!!, getString(R.string.template_clone_error_desc))
        builder.setConfirmButton(getString(R.string.ok_btn), builder.defaultConfirmColor) { }
        alertDialog = ConfirmDialog(builder)
        alertDialog!!.show()
    }

    /**
     * Splits the source's timeline width into tiles 54 dp times the media aspect wide. Example:
     * total 1000 px and tile 300 px give totalCount 3 and remainder 100. The loop adds indexes 0
     * to 3 at 300 px, then a 100 px tile with index 4.
     */
    private fun createThumbnails(
        target: MediaPlayInfo,
        trackModel: TemplateTrackModel,
        totalDurationUs: Long,
    ): List<ThumbnailItem> {
        val itemSizeDip = 54
        val firstItem = itemSizeDip.dpToPxFloat(context!!)
        val filePath = target.filepath
        val ratio = target.videoResolution.outResolution.width.toFloat() /
            target.videoResolution.outResolution.height
        val itemSize = firstItem * ratio

        // Same width as ratio in the setup: the source duration over the track duration, times
        // timelineWidth.
        val totalDimen = totalDurationUs * timelineWidth / durationUs
        val totalCount = (totalDimen / itemSize).toInt()
        val totalRemainder = (totalDimen % itemSize).toInt()
        val lastIndex = totalCount + (if (totalRemainder > 0) 1 else 0)
        val totalItems = arrayListOf<ThumbnailItem>()
        if (totalCount >= 0) {
            for (index in 0..totalCount) {
                totalItems.add(
                    ThumbnailItem(
                        filePath,
                        1_000L,
                        itemSize.toInt(),
                        firstItem.toInt(),
                        index,
                    ),
                )
            }
        }
        if (totalRemainder > 0) {
            totalItems.add(
                ThumbnailItem(
                    filePath,
                    1_000L,
                    totalRemainder,
                    firstItem.toInt(),
                    lastIndex,
                ),
            )
        }

        return totalItems

    }

    // 비율
    private fun getAspectRatio(): Float {
        // Surface width over height; for pip with a pip trim found, the template ratio is used
        // instead.
        var currentAspectRatio = mediaViewModel.getSurfaceSize().width.toFloat() / mediaViewModel.getSurfaceSize().height

        if (isPip) {
            if (getPipTrim() != null) {
                val ratio = getTemplateRatio()
                currentAspectRatio = ratio.toFloat()
            }
        }
        return currentAspectRatio
    }

    /**
     * Back goes through the close button so that it discards the edit the same way, and it is
     * always consumed.
     */
    override fun onBackPressed(): Boolean {
        view?.findViewById<ImageView>(ViewIds.btnClose)?.callOnClick()
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Empty when no track is selected or its media is not found, which makes confirmTrim finish
     * without a value.
     */
    private fun findSelectedTrack(): Maybe<Pair<MediaPlayInfo, TemplateTrackModel>> {
        val selectedIosTrackModel = templateEditViewModel.selectedTrackSubject.getValue()
        val selectedInfo = if (selectedIosTrackModel != null) {
            findMediaInfo(selectedIosTrackModel.trackPosition, selectedIosTrackModel.mediaHashId)
        } else {
            null
        }
        return if (selectedIosTrackModel == null || selectedInfo == null) {
            Maybe.empty()
        } else {
            Maybe.just(selectedInfo to selectedIosTrackModel)
        }
    }

    /**
     * Runs on the IO thread from confirmTrim and blocks while captures are regenerated. It returns
     * the selection unchanged unless confirmed is set and metadata exist. All play infos are
     * snapshotted into mediaPlayInfos so that a failure can revert them.
     */
    private fun applyShareChanges(
        selectedIosTrackModel: Pair<MediaPlayInfo, TemplateTrackModel>,
        mediaInfo: MediaPlayInfo,
        mediaPlayInfos: MutableList<MediaPlayInfo>,
    ): Maybe<Pair<MediaPlayInfo, TemplateTrackModel>> {
        if (!confirmed) return Maybe.just(selectedIosTrackModel)
        val meta = templateEditViewModel.templateMetaSubject.getValue() ?: return Maybe.just(selectedIosTrackModel)
        val outputPath = BehaviorSubject.create<Pair<MediaPlayInfo, TemplateTrackModel>>()
        val targetMediaInfo = selectedIosTrackModel.first
        val selectedTrackModel = selectedIosTrackModel.second
        mediaPlayInfos.addAll(mediaViewModel.getMediaPlayInfos())
        val allTasks = ArrayList<Any>()
        // The selected track gets the edited transform and trim first. Any reversed file path it
        // creates is passed on to every sharing track, so the reversal runs once.
        val previousReversedFilePath = applyShareMedia(targetMediaInfo, mediaInfo, selectedTrackModel)
        // Tracks sharing the transform get the same framing; base tracks among them are saved at
        // once.
        val selectedShareTransformTrackInfos = meta.getShareTransformIndexList(selectedTrackModel.trackIndex)
        selectedShareTransformTrackInfos?.let {
            for (selectedShareTransformTrackInfo in selectedShareTransformTrackInfos) {
                val iosTrackModel = meta.getTrackModel(selectedShareTransformTrackInfo.iosMetaIndex, selectedShareTransformTrackInfo.trackPosition)
                val mediaPlayInfo = findMediaInfo(iosTrackModel.trackPosition, iosTrackModel.mediaHashId)
                    ?: continue

                copyTransform(mediaPlayInfo, mediaInfo, iosTrackModel)
                applyTransformToMeta(mediaPlayInfo, iosTrackModel)
                if (iosTrackModel.trackPosition == TrackPosition.BASE) {
                    mediaViewModel.updateMediaPlayInfo(mediaPlayInfo, false)
                }
            }
        }
        applyTransformToMeta(targetMediaInfo, selectedTrackModel)

        val playTime = getTrimShiftUs()
        // Tracks sharing the media are touched only when the window moved.
        if (playTime != 0L) {
            val changeFileMediaInfos = LinkedHashSet<MediaPlayInfo>()

            val referenceShareTrackInfos = meta.getShareIndexList(selectedTrackModel.shareMediaKeyIdentifier)
            referenceShareTrackInfos?.let {
                for (referenceShareTrackInfo in referenceShareTrackInfos) {
                    val iosTrackModel = meta.getTrackModel(referenceShareTrackInfo.iosMetaIndex, referenceShareTrackInfo.trackPosition)
                    val mediaPlayInfo = findMediaInfo(iosTrackModel.trackPosition, iosTrackModel.mediaHashId)
                        ?: continue

                    // The selected track was already handled above.
                    if (mediaPlayInfo.hash == targetMediaInfo.hash) continue
                    applyTrim(mediaPlayInfo, mediaInfo, iosTrackModel, previousReversedFilePath)
                    if (mediaPlayInfo.videoResolution.captureData != null) {
                        mediaPlayInfo.videoResolution.captureData?.let {
                            // Captures move by the same shift, and both the capture and its source
                            // are queued for regeneration. LinkedHashSet keeps one entry per
                            // media, in insertion order.
                            mediaPlayInfo.videoResolution.captureData = CaptureData(
                                it.sourceMediaHash,
                                it.captureTimeUs + playTime,
                                it.sourceFilepath,
                                it.typeFlag,
                            )
                            val sourceMediaPlayInfo = findMediaInfo(null, it.sourceMediaHash)
                            if (sourceMediaPlayInfo != null) {
                                changeFileMediaInfos.add(sourceMediaPlayInfo)
                            }
                        }
                        changeFileMediaInfos.add(mediaPlayInfo)
                    }
                }

            }

            if (changeFileMediaInfos.isNotEmpty()) {
                // On failure, hasError is set and the snapshot is reverted and reapplied.
                // blockingGet then rethrows, so confirmTrim fails.
                mediaViewModel.applyDeletedInfos(changeFileMediaInfos.toList())
                    .doOnError {
                        hasError = true
                        mediaViewModel.revertMediaPlayInfos(mediaPlayInfos)
                        mediaViewModel.reapplyMediaPlayInfos(mediaPlayInfos)
                    }
                    .map { infos ->
                        infos
                            .filter { it.videoResolution.captureData != null }
                            .mapNotNull { mediaPlayInfo ->
                                val captureData = mediaPlayInfo.videoResolution.captureData
                                // Each capture is rebuilt from its source media at the new capture
                                // time, with a fresh output path.
                                findMediaInfo(null, captureData!!.sourceMediaHash)?.let { infoMedia ->
                                    mediaPlayInfo.copy(
                                        true,
                                        CartoonProcessor.buildMediaInfo(
                                            infoMedia,
                                            captureData.captureTimeUs,
                                            CaptureData.outFilepath(
                                                captureData.typeFlag,
                                                internalFileProvider,
                                                infoMedia.filepath,
                                                captureData.captureTimeUs,
                                            ),
                                            false,
                                            captureData.typeFlag,
                                        ).videoResolution,
                                    )
                                }
                            }
                    }
                    .flatMap {
                        mediaViewModel.createCaptures(it, true)
                    }
                    .map { infos ->
                        mediaViewModel.updateCaptureInfos(infos.filter { it.videoResolution.captureData != null })
                    }
                    .blockingGet()
            }

        }

        if (allTasks.isEmpty()) {
            outputPath.onNext(selectedIosTrackModel)
        }
        return outputPath.toFlowable(BackpressureStrategy.LATEST).firstElement()
    }

    /**
     * Copies the transform, then the trim, and returns the reversed file path if one was used.
     */
    private fun applyShareMedia(targetMediaInfo: MediaPlayInfo, referenceMediaInfo: MediaPlayInfo, selectedTrackModel: TemplateTrackModel, previousReversedFilePath: String? = null): String? {
        copyTransform(targetMediaInfo, referenceMediaInfo, selectedTrackModel)
        return applyTrim(targetMediaInfo, referenceMediaInfo, selectedTrackModel, previousReversedFilePath)
    }

    /**
     * Base copies pan, pixel pan and scale unchanged. Pip divides X by the aspect ratio; with crop
     * calculation on, the pan is also scaled by the crop scale and offset by the crop rect.
     * Example with crop off: ratio 0.5 and X 0.2 give 0.4.
     */
    private fun copyTransform(targetMediaInfo: MediaPlayInfo, referenceMediaInfo: MediaPlayInfo, selectedTrackModel: TemplateTrackModel) {
        when (selectedTrackModel.trackPosition) {
            TrackPosition.BASE -> {
                targetMediaInfo.transform.run {
                    translateX = referenceMediaInfo.transform.translateX
                    translateY = referenceMediaInfo.transform.translateY
                    viewTranslateX = referenceMediaInfo.transform.viewTranslateX
                    viewTranslateY = referenceMediaInfo.transform.viewTranslateY
                    scale = referenceMediaInfo.transform.scale
                }
            }
            TrackPosition.PIP -> {
                val ratio = getAspectRatio()
                val pipTrim = mediaViewModel.pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == targetMediaInfo.hash }
                pipTrim?.let {
                    val timelineTrim = it
                    // No fill mode means free framing, so crop calculation is switched off for
                    // this pip.
                    if (fillMode == null) {
                        timelineTrim.source.templateDisableCalcCrop = true
                    }
                    if (timelineTrim.source.templateDisableCalcCrop == true) {
                        timelineTrim.source.transform.run {
                            translateX = (referenceMediaInfo.transform.translateX / ratio)
                            translateY = referenceMediaInfo.transform.translateY
                        }
                    } else {
                        val cropRect = timelineTrim.source.pipTransform.cropNormalizedRectF
                        val pipDpi = 1.0 / (timelineTrim.source.templateOriginRatio?.toFloat() ?: ratio)
                        val pinchToCropScaleX = 1.0 * timelineTrim.source.pipTransform.cropScaleX
                        val pinchToCropScaleY = pipDpi * timelineTrim.source.pipTransform.cropScaleY
                        val trackTransform = timelineTrim.source.transform

                        trackTransform.translateX = (referenceMediaInfo.transform.translateX / ratio) / (1.0 / pinchToCropScaleX).toFloat() +
                            (cropRect.left - cropRect.right)
                        trackTransform.translateY = referenceMediaInfo.transform.translateY / (pipDpi / pinchToCropScaleY).toFloat() +
                            (cropRect.bottom - cropRect.top)
                    }
                    // The fill mode and the scale are stored on the pip trim in both cases.
                    timelineTrim.source.templateFillMode = fillMode
                    timelineTrim.source.transform.scale = referenceMediaInfo.transform.scale

                }
            }
        }
    }

    // 변경된 transform 값을 템플릿 메타에 반영
    private fun applyTransformToMeta(mediaInfo: MediaPlayInfo, selectedTrackModel: TemplateTrackModel) {
        // Nothing is written without metadata.
        val meta = templateEditViewModel.templateMetaSubject.getValue() ?: return
        when (selectedTrackModel.trackPosition) {
            TrackPosition.BASE -> {

                val trackItem = meta.getTrackContents(TrackPosition.BASE)[selectedTrackModel.iosMetaIndex] as TrackContentsIOS

                val actualSize = mediaViewModel.getSurfaceSize()
                val aspectRatio = actualSize.width.toFloat() / actualSize.height
                // The base pan goes from -1..1 with Y up to 0..1 with Y down. Example: X 0 and Y 0
                // give 0.5 and 0.5, and Y 1 gives 0.
                val ios_translateX: Float = mediaInfo.transform.translateX / aspectRatio + 1.0f
                val ios_translateY: Float = mediaInfo.transform.translateY * -1 + 1.0f
                trackItem.run {
                    translation = doubleArrayOf((ios_translateX / 2f).toDouble(), (ios_translateY / 2f).toDouble())
                    scale = mediaInfo.transform.scale
                }
            }

            TrackPosition.PIP -> {

                // Pip writes the pip trim's own transform plus this page's fill mode; with no
                // matching trim, nothing is written.
                val pipTrim = mediaViewModel.pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == mediaInfo.hash }?.source

                if (pipTrim != null) {
                    val trackItem = meta.pipModelList[selectedTrackModel.iosMetaIndex] as PipMetaModel

                    val translationTime = doubleArrayOf(pipTrim.transform.translateX.toDouble(), pipTrim.transform.translateY.toDouble())
                    trackItem.run {
                        this.fillMode = this@TemplateTrimFragment.fillMode
                        this.templateDisableCalcCrop = pipTrim.templateDisableCalcCrop

                        trackContents.scale = pipTrim.transform.scale
                        trackContents.translation = translationTime
                    }

                }

            }
        }
    }

    /**
     * Only video references change trims. Reverse-play tracks get a reversed file, reusing
     * previousReversedFilePath when given; other tracks get a shifted, clamped window. Returns the
     * reversed path.
     */
    private fun applyTrim(
        targetMediaInfo: MediaPlayInfo,
        referenceMediaInfo: MediaPlayInfo,
        selectedTrackModel: TemplateTrackModel,
        previousReversedFilePath: String?,
    ): String? {
        var reversedFilePath: String? = null
        if (referenceMediaInfo.videoResolution.isVideo) {
            if (selectedTrackModel.playBack) {
                reversedFilePath = previousReversedFilePath ?: createReversedVideo(targetMediaInfo, selectedTrackModel)

                reversedFilePath?.let {
                    try {
                        val sourceMediaInfo = findMediaInfo(selectedTrackModel.trackPosition, targetMediaInfo.hash)
                        if (sourceMediaInfo != null) {
                            sourceMediaInfo.templateReversePlay(it)
                            applyTrimToMeta(selectedTrackModel.trackPosition, selectedTrackModel.iosMetaIndex, targetMediaInfo.hash, sourceMediaInfo.trimInfo)
                        }
                    } catch (e: RuntimeException) {
                        val rawFile = File(it)
                        if (rawFile.exists()) rawFile.delete()
                        e.printStackTrace()
                    }
                }
            } else {
                val trimMediaInfo = computeMediaTrimInfo(targetMediaInfo)
                applyTrimToMeta(selectedTrackModel.trackPosition, selectedTrackModel.iosMetaIndex, targetMediaInfo.hash, trimMediaInfo)
            }
        }
        return reversedFilePath
    }

    /**
     * Writes to a fresh reverse path, clearing any file there, and reverses the trimmed window of
     * srcFilePath. It blocks until a result arrives, and returns null on missing meta, a
     * constructor failure or an empty result path.
     */
    private fun createReversedVideo(mediaInfo: MediaPlayInfo, selectedTrackModel: TemplateTrackModel): String? {
        val meta = templateEditViewModel.templateMetaSubject.getValue() ?: return null
        val fileDirPath = mediaViewModel.internalFileProvider
            .getReversePath(HashUtils.randomHashCode())
        val rawFile = File(fileDirPath)
        if (rawFile.exists()) rawFile.delete()

        val trimMediaInfo = computeTrimInfo(mediaInfo, meta, selectedTrackModel)

        val decode = try {
            ReverseVideoTranscoder(
                mediaInfo.hash,
                mediaInfo.videoResolution.srcFilePath,
                fileDirPath,
                mediaInfo.videoResolution.resolution.width,
                mediaInfo.videoResolution.resolution.height,
                mediaInfo.videoResolution.avgFrameIntervalUs,
                internalFileProvider,
                trimMediaInfo.trimStartTimeUs,
                trimMediaInfo.trimEndTimeUs,
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return null

        // The future is taken before process is called so that the first result is caught; get
        // blocks the calling IO thread.
        val path = decode.resultSubject.take(1L).map {
            it.second
        }.toFuture()
        try {
            decode.process()
        } catch (e: Exception) {
            e.printStackTrace()
            decode.cancel()
        }
        return path.get().ifEmpty { null }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_template_trim, container, false)

    /**
     * Disposing here ends every subscription collected during setup.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Restores the saved surface ratio, pauses playback unless the edit was confirmed, and leaves
     * trim mode. It also dismisses the dialog and unlocks the surface locked in onActivityCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 미디어 영역 크기 원래대로 복구

        surfaceSize?.let { size ->
            mediaViewModel.getSurfaceController()?.let { controller ->
                controller.setAutoResize(false)
                controller.changeRatio(size.width.toDouble() / size.height)
                    .subscribe({
                        controller.refreshDelayed(500L)
                    }, {
                        it.printStackTrace()
                    })
            }
        }
        if (!confirmed && mediaViewModel.isPlaying()) mediaViewModel.setPlaybackLocked()
        mediaViewModel.getTrimMode().onNext(false)
        alertDialog?.dismiss()
        mediaViewModel.getSurfaceController()?.unlock()

        // Set by a failed capture regeneration in applyShareChanges.
        if (hasError) {
            templateEditViewModel.toastSubject.onNext(
                TemplateToastDisplay(
                    Color.parseColor("#ff1146"),
                    getString(R.string.effect_cartoon_error_desc),
                    2L,
                    70.0f,
                ),
            )
        }
    }

    /**
     * Pan and scale result of getCroppedTransform.
     */
    data class CroppedTransform(val translateX: Float, val translateY: Float, val scale: Float)

    //동영상 하단 타임라인 썸네일 처음과 끝에 여백을 줌
    class EdgeSpacingDecoration(
        private val firstWidth: Int,
        private val lastWidth: Int,
    ) : RecyclerView.ItemDecoration() {
        /**
         * Only the first and last items get padding; with a single item, only the first branch
         * applies.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val count = parent.adapter!!.itemCount
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.left = firstWidth
                outRect.right = 0
            } else if (position == count - 1) {
                outRect.right = lastWidth
            }
        }
    }

    companion object {
        private const val TAG = "TemplateTrimFragment"
        private const val BOTTOM_CONTROLLER_HEIGHT_KEY = "bottom_controller_height"
        val tag: String
            get() = TAG

        /**
         * Stores the height only when one is given; without arguments, onActivityCreated uses -1.
         */
        fun newInstance(bottomControllerHeight: Int?): TemplateTrimFragment {
            val fragment = TemplateTrimFragment()

            if (bottomControllerHeight != null) {
                val args = Bundle()
                args.putInt(BOTTOM_CONTROLLER_HEIGHT_KEY, bottomControllerHeight)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
