/*
 * Lets the user pan and zoom the cover's preview trim on a ZoomPanLayout. Each change is written
 * into the trim's source transform, and the view model's result flow is re-emitted so the preview
 * redraws. On start the fragment sets the view model's cover trim type to PREVIEW and keeps a copy
 * of the trim. It then wires the buttons, timeline, layout size and magnets. While a gesture runs,
 * pan positions snap to start, center and end magnets unless the scale has changed. Close puts the
 * saved source back, OK upserts the edited trim, and both set the type back to COVER before
 * popping the back stack.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.component.CoverTrimType
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner.HitDirection
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner.HitQuery
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner.MagneticConfig
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.media.model.PreviewTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.stack.EditorLabel
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.BackPressHandler
import unnamed.CoverPreviewBinding
import unnamed.TrimExpressionGroup

/**
 * Acts as its own gesture and transform listener for the zoom layout. Transform callbacks are only
 * registered between onGestureStart and onGestureEnd.
 */
class CoverEditFragment : DaggerFragment(), ZoomPanLayout.OnTransformListener, ZoomPanLayout.OnGestureListener, BackPressHandler {

    /**
     * Only used to bind the timeline navigator's player in setupTimeline.
     */
    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var coverViewModel: CoverEditViewModel

    /**
     * Set in onCreateView and cleared in onDestroy. getBinding throws while it is null, so
     * callbacks that may run outside that window use the null-checked form.
     */
    private var binding: CoverPreviewBinding? = null
    private var navigator: BaseNavigator? = null
    /**
     * Holds every Rx subscription made here; all of them are disposed together in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * When true, snapping is off and onTransform writes the new scale into the transform.
     * resizeZoomLayout sets it to true, so the first gesture after a resize neither snaps nor
     * keeps the old scale fixed.
     */
    private var zoomChanged = false
    /**
     * The trim edited in place by the gestures and buttons. originalTrim is the copy taken before
     * any edit, and its source is copied back when the screen is closed.
     */
    private var previewTrim: PreviewTrim? = null
    private var originalTrim: PreviewTrim? = null

    private var horizontalMagnet: MagneticAligner? = null
    private var verticalMagnet: MagneticAligner? = null
    /**
     * The scale when the last gesture ended. onTransform compares it with each new scale to detect
     * zooming.
     */
    private var lastScale: Float = 1f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CoverPreviewBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * The order matters. The trim is looked up and copied before any handler can change it, and
     * resizeZoomLayout reads previewTrim to restore the saved transform into the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mediaViewModel.coverTrimTypes.onNext(CoverTrimType.PREVIEW)
        mediaViewModel.editorHostState.runWhenReady {}
        previewTrim = mediaViewModel.findPreviewTrim()
        originalTrim = previewTrim?.copy()
        bindButtons()
        setupTimeline()
        resizeZoomLayout()
        setupMagnets(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
    }

    /**
     * Sets the type back to COVER even when close or OK already did. Disposing before the binding
     * is cleared stops late emissions from reaching a null view.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaViewModel.coverTrimTypes.onNext(CoverTrimType.COVER)
        disposables.dispose()
        binding = null
    }

    /**
     * Hides and shows the timeline navigator together with the fragment's pause and resume.
     */
    override fun onPause() {
        super.onPause()
        navigator?.hide()
    }

    override fun onResume() {
        super.onResume()
        navigator?.show()
    }

    private fun bindButtons() {
        binding ?: return
        // Fit puts the transform back to scale 1 with no translation and PRESERVE_ASPECT_FIT.
        // Then, in this order, it dims the buttons, pushes the transform to the zoom layout,
        // stores the trim and releases the player. An error reaches only the error handler and
        // ends the stream, per Rx rules.
        getBinding().fitButton.clicks()
            .throttleLatest(100, TimeUnit.MILLISECONDS)
            .filter { previewTrim != null }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                previewTrim!!.source.transform.apply {
                    translateX = 0f
                    translateY = 0f
                    fillMode = FillMode.PRESERVE_ASPECT_FIT
                    align = ScaleMode.FIT
                    scale = 1f
                }
            }
            .doOnNext {
                updateButtonAlpha(previewTrim!!.source.transform.scale)
                binding?.zoomPanLayout?.setTransform(
                    previewTrim!!.source.transform.viewTranslateX,
                    previewTrim!!.source.transform.viewTranslateY,
                    previewTrim!!.source.transform.scale,
                    previewTrim!!.getProjectIdHashCode()
                )
            }
            .doOnNext {
                mediaViewModel.updateTrim(previewTrim!!)
            }
            .doOnNext { mediaViewModel.releasePlayer() }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)

        // Same steps as fit, with PRESERVE_ASPECT_CROP. throttleFirst drops the clicks that follow
        // within 250 ms, whereas fit's throttleLatest still delivers the last click of a burst.
        getBinding().fillButton.clicks()
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .filter { previewTrim != null }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                previewTrim!!.source.transform.apply {
                    translateX = 0f
                    translateY = 0f
                    fillMode = FillMode.PRESERVE_ASPECT_CROP
                    align = ScaleMode.FIT
                    scale = 1f
                }
            }
            .doOnNext {
                updateButtonAlpha(previewTrim!!.source.transform.scale)
                binding?.zoomPanLayout?.setTransform(
                    previewTrim!!.source.transform.viewTranslateX,
                    previewTrim!!.source.transform.viewTranslateY,
                    previewTrim!!.source.transform.scale,
                    previewTrim!!.getProjectIdHashCode()
                )
            }
            .doOnNext {
                mediaViewModel.updateTrim(previewTrim!!)
            }
            .doOnNext { mediaViewModel.releasePlayer() }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)

        // If either trim is null, nothing is restored and the screen just closes.
        getBinding().closeButton.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                mediaViewModel.coverTrimTypes.onNext(CoverTrimType.COVER)
                // Restore the transform the trim had when the screen was opened
                previewTrim?.let {
                    originalTrim?.let { original ->
                        it.source = original.source.copy()
                        mediaViewModel.updateTrim(it)
                        mediaViewModel.releasePlayer()
                    }
                }

                fragmentManager?.popBackStack()
            }
            .subscribe()
            .addTo(disposables)

        getBinding().okButton.clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Only upserts when an original was captured; the event is recorded and the screen
                // closes either way.
                previewTrim?.let {
                    originalTrim?.let { _ ->
                        mediaViewModel.upsertTrim(it.getProjectIdHashCode(), it)
                    }
                }

                coverViewModel.notifyEventStack(EditorLabel.TransformBaseLabel.TransformSimpleLabel)
                mediaViewModel.coverTrimTypes.onNext(CoverTrimType.COVER)
                mediaViewModel.releasePlayer()
                fragmentManager?.popBackStack()
            }
            .subscribe()
            .addTo(disposables)

        // Each new surface size resizes the zoom layout and rebuilds the magnets from the view
        // model's original size.
        mediaViewModel.surfaceSize
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                resizeZoomLayout()
                setupMagnets(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Sizes both the view and its content to the original size, resets it and re-registers the
     * gesture listener. It then reapplies the trim's saved view translation and scale. The 0.3 to
     * 1.5 scale range is only set when the trim has a transform.
     */
    private fun resizeZoomLayout() {
        val layoutParams = getBinding().zoomPanLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = mediaViewModel.originalSize.width
        layoutParams.height = mediaViewModel.originalSize.height
        getBinding().zoomPanLayout.layoutParams = layoutParams
        getBinding().zoomPanLayout.setContentSize(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
        getBinding().zoomPanLayout.reset()
        getBinding().zoomPanLayout.setGestureListener(this, null)
        previewTrim?.source?.transform?.let {
            lastScale = it.scale
            zoomChanged = true
            updateButtonAlpha(it.scale)
            getBinding().zoomPanLayout.setTransform(
                it.viewTranslateX,
                it.viewTranslateY,
                it.scale,
                previewTrim?.getProjectIdHashCode()?.hashCode() ?: 0
            )
            getBinding().zoomPanLayout.setScaleRange(0.3f, 1.5f)
        }
    }

    // Scales the original size so its longer side fits the target size
    private fun fitCompatSize(targetWidth: Int, targetHeight: Int, original: SizeCompat): SizeCompat {
        // For 1080x1920 in a 720x720 target, height is greater, so scale = 720/1920 = 0.375,
        // giving 405x720. A square original takes the width branch.
        val scale = when {
            original.height > original.width -> targetHeight.toFloat() / original.height
            else -> targetWidth.toFloat() / original.width
        }
        val widthToFill = original.width.toFloat() * scale
        val heightToFill = original.height.toFloat() * scale
        return SizeCompat(widthToFill.toInt(), heightToFill.toInt())
    }

    /**
     * newWidth is the content width at the current zoom. Each vector has the form half the scaled
     * width, minus x, minus or plus half that width. For example, with scaled 1200, base 1000,
     * payload 500 and x 0: newWidth is 600, and center, start and end are 600, 300 and 900. Each
     * lambda applies the same formula to t, and because c - t is its own inverse, a magnet
     * position maps back to the x that places that edge on it.
     */
    private fun computeHorizontalMagnet(x: Int, scaledLayoutWidth: Int, layoutWidth: Int, payloadWidth: Int): Int? {
        val newWidth = (payloadWidth * (scaledLayoutWidth.toFloat() / layoutWidth)).toInt()
        val widthVector = (x - scaledLayoutWidth / 2) * -1
        val startVector = (x - scaledLayoutWidth / 2 + newWidth / 2) * -1
        val endVector = (x - scaledLayoutWidth / 2 - newWidth / 2) * -1
        val result = horizontalMagnet?.hitTest(
            HitQuery(HitDirection.CENTER, widthVector.toFloat()) { t -> (t - scaledLayoutWidth / 2) * -1 },
            HitQuery(HitDirection.START, startVector.toFloat()) { t -> (t - scaledLayoutWidth / 2 + newWidth / 2) * -1 },
            HitQuery(HitDirection.END, endVector.toFloat()) { t -> (t - scaledLayoutWidth / 2 - newWidth / 2) * -1 }
        )
        // A horizontal center hit shows the vertical guide line. Null means no magnet set up or no
        // hit, and the caller then keeps the raw x.
        getBinding().hitGuideView.setVerticalVisible(result?.direction == HitDirection.CENTER)
        return result?.snapPosition?.toInt()
    }

    /**
     * Mirrors computeHorizontalMagnet on the y axis, using the vertical magnets and the horizontal
     * guide line.
     */
    private fun computeVerticalMagnet(y: Int, scaledLayoutHeight: Int, layoutHeight: Int, payloadHeight: Int): Int? {
        val newHeight = (payloadHeight * (scaledLayoutHeight.toFloat() / layoutHeight)).toInt()
        val heightVector = (y - scaledLayoutHeight / 2) * -1
        val startVector = (y - scaledLayoutHeight / 2 + newHeight / 2) * -1
        val endVector = (y - scaledLayoutHeight / 2 - newHeight / 2) * -1
        val result = verticalMagnet?.hitTest(
            HitQuery(HitDirection.CENTER, heightVector.toFloat()) { t -> (t - scaledLayoutHeight / 2) * -1 },
            HitQuery(HitDirection.START, startVector.toFloat()) { t -> (t - scaledLayoutHeight / 2 + newHeight / 2) * -1 },
            HitQuery(HitDirection.END, endVector.toFloat()) { t -> (t - scaledLayoutHeight / 2 - newHeight / 2) * -1 }
        )
        getBinding().hitGuideView.setHorizontalVisible(result?.direction == HitDirection.CENTER)
        return result?.snapPosition?.toInt()
    }

    /**
     * Hides both guide lines and starts receiving onTransform until onGestureEnd removes this
     * listener.
     */
    override fun onGestureStart() {
        previewTrim?.apply { updateButtonAlpha(source.transform.scale) }
        getBinding().hitGuideView.setVerticalVisible(false)
        getBinding().hitGuideView.setHorizontalVisible(false)
        binding?.zoomPanLayout?.addTransformListener(this)
    }

    override fun onTransform(newScale: Float, scaleFactor: Float, transX: Int, transY: Int, viewportID: Int) {
        // Ignores transforms meant for another viewport. The id passed to setTransform in
        // resizeZoomLayout is computed the same way.
        if (viewportID != (previewTrim?.getProjectIdHashCode()?.hashCode() ?: 0)) {
            return
        }

        binding?.zoomPanLayout ?: return
        val preview = previewTrim ?: return
        val source = preview.source ?: return
        val originalWidth = mediaViewModel.originalSize.width
        val originalHeight = mediaViewModel.originalSize.height
        val baseWidth = getBinding().zoomPanLayout.baseWidth
        val baseHeight = getBinding().zoomPanLayout.baseHeight
        val scaledLayoutHeight = getBinding().zoomPanLayout.scaledHeight
        val scaledLayoutWidth = getBinding().zoomPanLayout.scaledWidth

        // Once the scale moves during a gesture, zoomChanged stays true until onGestureEnd. For
        // the rest of that gesture the scale is saved and snapping is off.
        if (lastScale != newScale) zoomChanged = true
        // Fits the original size into the base layout size so the magnets compare against the
        // content's displayed width and height.
        val original = fitCompatSize(baseWidth, baseHeight, mediaViewModel.originalSize)
        var horizontal = transX
        var vertical = transY

        // Snap to the magnets only while panning, not while zooming
        if (!zoomChanged) horizontal = computeHorizontalMagnet(transX, scaledLayoutWidth, baseWidth, original.width)
            ?: horizontal
        if (!zoomChanged) vertical = computeVerticalMagnet(transY, scaledLayoutHeight, baseHeight, original.height)
            ?: vertical

        // Converts the view translation into the transform's relative translation. With base 1000,
        // scaled 1200 and h = 100: diff is 200, giving -(200 - 200)/1200 = 0. At h = 0 it gives
        // 200/1200, then times 1.2 is 0.2. Only x is negated.
        val diffHorizontal = scaledLayoutWidth - baseWidth
        val diffVertical = scaledLayoutHeight - baseHeight
        val transXValue = -(horizontal * 2f - diffHorizontal) / scaledLayoutWidth
        val transYValue = (vertical * 2f - diffVertical) / scaledLayoutHeight

        source.transform.viewTranslateX = horizontal
        source.transform.viewTranslateY = vertical
        source.transform.translateX = transXValue * newScale
        source.transform.translateY = transYValue * newScale
        // A pure pan leaves the saved scale unchanged, so panning cannot move the scale.
        if (zoomChanged) {
            source.transform.scale = newScale
            updateButtonAlpha(newScale)
        }

        // Re-emit the current value so the preview is rendered again
        @Suppress("UNCHECKED_CAST")
        (mediaViewModel.resultFlow.getValue() as Pair<TrimExpressionGroup, SizeCompat>?)?.let {
            mediaViewModel.resultFlow.onNext(it)
        }
    }

    override fun onScale(scaleFactor: Float) {}

    override fun onRotate(scaleFactor: Float) {}

    override fun onGestureEnd() {
        // The transform's scale only changes during zoom gestures, so a pan-only gesture leaves
        // lastScale as it was.
        previewTrim?.apply { lastScale = source.transform.scale }
        zoomChanged = false

        // Stops onTransform until the next onGestureStart.
        binding?.zoomPanLayout?.removeTransformListener(this)
    }

    override fun onTranslate(width: Int, height: Int) {}

    private fun updateButtonAlpha(scale: Float) {
        // The chain only returns when both binding and previewTrim are null.
        binding ?: previewTrim ?: return

        // Both buttons use the same test and ignore fillMode, so after either fit or fill both are
        // dimmed to 0.4. Any scale other than 1 or any translation makes them 1 again.
        if (scale == 1f && previewTrim!!.source.transform.run { translateX == 0f && translateY == 0f }) {
            getBinding().fitButton.alpha = 0.4f
        } else {
            getBinding().fitButton.alpha = 1f
        }

        if (scale == 1f && previewTrim!!.source.transform.run { translateX == 0f && translateY == 0f }) {
            getBinding().fillButton.alpha = 0.4f
        } else {
            getBinding().fillButton.alpha = 1f
        }
    }

    private fun getBinding(): CoverPreviewBinding {
        return binding!!
    }

    /**
     * The snap distance is 2% of the size, clamped to between 10 and 30. For example, 1080 gives
     * 21.6, 400 gives 10, and 2000 gives 30. Magnets sit at 0, at the midpoint and at the full
     * size on each axis.
     */
    private fun setupMagnets(originalWidth: Int, originalHeight: Int) {
        val bounds = (originalWidth * 0.02f).coerceIn(10f, 30f)
        horizontalMagnet = MagneticAligner(
            MagneticConfig(HitDirection.CENTER, (originalWidth / 2).toFloat(), bounds),
            MagneticConfig(HitDirection.START, 0f, bounds),
            MagneticConfig(HitDirection.END, originalWidth.toFloat(), bounds)
        )

        val heightBounds = (originalHeight * 0.02f).coerceIn(10f, 30f)
        verticalMagnet = MagneticAligner(
            MagneticConfig(HitDirection.CENTER, (originalHeight / 2).toFloat(), heightBounds),
            MagneticConfig(HitDirection.START, 0f, heightBounds),
            MagneticConfig(HitDirection.END, originalHeight.toFloat(), heightBounds)
        )
    }

    private fun setupTimeline() {
        // Built once, so a second call reuses the same navigator. Only a TimelineNavigator gets
        // any wiring.
        if (navigator == null) {
            navigator = NavigatorFactory.create(EditorMenuType.COVER, getBinding().timelineView, mediaViewModel)
        }

        when (val navigator = navigator) {
            is TimelineNavigator -> {
                navigator.bindPlayer(frameThumbnailProvider)
                navigator.setPlayheadMoveListener { time, fromUser ->
                    mediaViewModel.seekTo(time, fromUser)
                }
                // Committing pushes the timeline into positionEvents, which the subscription below
                // feeds back to updateInterval.
                navigator.setPlayheadCommitListener { timeline ->
                    mediaViewModel.positionEvents.onNext(timeline)
                }

                // Only the first media info list is applied; later emissions are ignored.
                mediaViewModel.mediaInfoListState
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ navigator.setMediaInfoList(it) }, { it.printStackTrace() })
                    .addTo(disposables)

                mediaViewModel.positionEvents
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ navigator.updateInterval(it) }, { it.printStackTrace() })
                    .addTo(disposables)

                // Only reacts for video items. The playhead moves only when the event says to
                // apply it, but the commit always runs.
                mediaViewModel.transitionFlow
                    .filter { coverViewModel.mediaItemType == MediaItemType.VIDEO }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.shouldApply()) {
                            this.navigator?.onPlayheadMove(it.timeline)
                        }
                        this.navigator?.onPlayheadCommit(it.worldEndTime)
                    }, {
                        it.printStackTrace()
                    })
                    .addTo(disposables)
            }

            else -> {}
        }
    }

    /**
     * Runs the close button's listener, so back behaves exactly like close. It always returns
     * true, even when the binding is gone and nothing runs.
     */
    override fun onBackPressed(): Boolean {
        binding?.closeButton?.callOnClick()
        return true
    }
}
