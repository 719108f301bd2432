/*
 * A full-screen dialog for panning, zooming and rotating one media item on a preview surface, then
 * confirming or cancelling the edit. ZoomPanLayout gestures enter through onGestureStart, then
 * onTransform and onRotate, then onGestureEnd; the transform listener is added at gesture start
 * and removed at gesture end, so transforms only arrive during a gesture. Positions snap to centre
 * and edge guides and rotation snaps to multiples of 90°. Each result is written into
 * mediaPlayInfo.transform and copied to decoderTrim's source. The outcome goes to
 * coverViewModel.trimResultSubject as a Triple of success flag, info and latch.
 */
package com.quavetia.stuckyi.presentation.cover

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import unnamed.CoverImageTrimBinding
import io.reactivex.schedulers.Schedulers
import unnamed.SimpleMediaPlayerFragment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import javax.inject.Inject

/**
 * The fragment listens for both ZoomPanLayout events: applySurfaceSize registers the gesture
 * listener once per size, and onGestureStart adds the transform listener once per gesture.
 */
class CoverDialogFragment : SimpleMediaPlayerFragment(),
    ZoomPanLayout.OnGestureListener, ZoomPanLayout.OnTransformListener {

    @Inject
    lateinit var editorViewModel: EditorViewModel2

    @Inject
    lateinit var coverViewModel: CoverEditViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Set only between onCreateView and onDestroyView; methods that can run outside that window
     * return early when it is null.
     */
    private var binding: CoverImageTrimBinding? = null

    /**
     * Set true when OK is pressed, and back to false when closing or on an OK-stream error.
     */
    private var exporting = false

    /**
     * The rotate value from the previous onRotate call in the current gesture; onGestureEnd resets
     * it to 0, so each gesture's first delta is measured from zero.
     */
    private var lastAngle = 0f

    /**
     * Seeded from userRotationF at gesture start, then increased by every rotate delta.
     */
    private var accumulatedRotation = 0f

    /**
     * The rotation at gesture start; snapRotation measures its snap from this base.
     */
    private var startRotation = 0f

    /**
     * The scale at gesture start; any onTransform with a different scale sets scaleChanged.
     */
    private var currentScale = 1f

    /**
     * Once true it stays true until the next gesture starts; it turns off position snapping and
     * lets onTransform store the new scale.
     */
    private var scaleChanged = false

    /**
     * When true, bindControls starts the item at its crop scale instead of its stored scale.
     */
    private var fillScale = false

    /**
     * All three guide sets stay null until the first size callback, and hit tests on null guides
     * give no snap.
     */
    private var horizontalGuides: MagneticAligner? = null
    private var verticalGuides: MagneticAligner? = null
    private var rotationGuides: MagneticAligner? = null

    companion object Factory {
        const val TAG = "CoverDialogFragment"

        /**
         * The dialog is built with a no-title full-screen theme and an arguments bundle that
         * carries the item, the ratio and fillScale.
         */
        fun newInstance(item: VideoItem, ratio: Double, fillScale: Boolean): CoverDialogFragment {
            return CoverDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("item", item)
                    putDouble("ratio", ratio)
                    putBoolean("fillScale", fillScale)
                }
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            }
        }

        /**
         * Same as the other factory, but the bundle has no item.
         */
        fun newInstance(ratio: Double, fillScale: Boolean): CoverDialogFragment {
            return CoverDialogFragment().apply {
                arguments = Bundle().apply {
                    putDouble("ratio", ratio)
                    putBoolean("fillScale", fillScale)
                }
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CoverImageTrimBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state is used only if it holds the key; otherwise the arguments are read, and a
        // missing value gives false.
        fillScale = (savedInstanceState?.takeIf { it.containsKey("fillScale") } ?: arguments)
            ?.getBoolean("fillScale", false) ?: false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes late Rx callbacks and gestures hit their null guards.
        binding = null
    }

    /**
     * Scales the content so its longer side matches the matching view side. Example: view
     * 1080x1920 with content 720x1280 is taller than wide, so scale = 1920/1280 = 1.5, giving
     * 1080x1920; square content takes the width branch.
     */
    private fun computeFittedSize(
        viewWidth: Int,
        viewHeight: Int,
        compat: SizeCompat
    ): SizeCompat {
        val scale = if (compat.height > compat.width) {
            viewHeight.toFloat() / compat.height
        } else {
            viewWidth.toFloat() / compat.width
        }
        val scaledWidth = (compat.width * scale)
        val scaledHeight = (compat.height * scale)
        // Float sizes are truncated, so a 607.5 height becomes 607.
        return SizeCompat(scaledWidth.toInt(), scaledHeight.toInt())
    }

    /**
     * A dimmed alpha of 0.4 marks a button whose action would change nothing. Fit is dimmed at
     * scale 1 with no translation, and Fill at the crop scale with no translation. The click
     * streams filter on alpha == 1f, so dimmed buttons ignore taps; the comparisons use exact
     * float equality.
     */
    private fun updateButtonAlphas(scale: Float) {
        binding ?: return
        binding!!.btnFit.alpha = if (mediaPlayInfo.let {
            scale == 1f && it.transform.translateX == 0f && it.transform.translateY == 0f
        }) 0.4f else 1f
        binding!!.btnFill.alpha = if (mediaPlayInfo.let {
            scale == it.getCropScale(viewSize) &&
                it.transform.translateX == 0f && it.transform.translateY == 0f
        }) 0.4f else 1f
    }

    // ==================== Guide line helpers ====================

    private fun snapToHorizontalGuide(
        viewX: Int,
        scaledWidth: Int,
        baseWidth: Int,
        videoWidth: Int
    ): Int? {
        // The fitted content width grows by the zoom factor. centerX puts the content centre in
        // surface coordinates. Example: base 1000, scaled 1500, video 1000 and viewX 250 give
        // width 1500 and centerX 500, with edges at -250 and 1250.
        val videoNewWidth = ((scaledWidth.toFloat() / baseWidth) * videoWidth).toInt()
        val centerX = -1 * viewX + scaledWidth / 2
        val leftX = centerX - videoNewWidth / 2
        val rightX = centerX + videoNewWidth / 2

        // Each targetPosition lambda inverts the position formula to get the viewX that puts that
        // content point on the guide. Example: the centre guide at 500 gives -(500 - 750) = 250.
        val result = horizontalGuides?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = centerX.toFloat(),
                targetPosition = { x -> -1 * (x - scaledWidth / 2) }
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.START,
                position = leftX.toFloat(),
                targetPosition = { x -> -1 * (x - scaledWidth / 2 + videoNewWidth / 2) }
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.END,
                position = rightX.toFloat(),
                targetPosition = { x -> -1 * (x - scaledWidth / 2 - videoNewWidth / 2) }
            )
        )

        // The indicator line shows only for a centre hit, not for an edge hit.
        binding!!.hitGuideView.setHorizontalVisible(
            result?.direction == MagneticAligner.HitDirection.CENTER
        )
        // A null result means no guide was hit, and the caller keeps its unsnapped offset.
        return result?.snapPosition?.toInt() as Int?
    }

    private fun snapToVerticalGuide(
        viewY: Int,
        scaledHeight: Int,
        baseHeight: Int,
        videoHeight: Int
    ): Int? {
        // Vertical counterpart of the horizontal snap, using heights and viewY with the same
        // inversion in each target lambda.
        val height = ((scaledHeight.toFloat() / baseHeight) * videoHeight).toInt()
        val centerY = -1 * viewY + scaledHeight / 2
        val topY = centerY - height / 2
        val bottomY = centerY + height / 2

        val result = verticalGuides?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = centerY.toFloat(),
                targetPosition = { y -> -1 * (y - scaledHeight / 2) }
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.START,
                position = topY.toFloat(),
                targetPosition = { y -> -1 * (y - scaledHeight / 2 + height / 2) }
            ),
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.END,
                position = bottomY.toFloat(),
                targetPosition = { y -> -1 * (y - scaledHeight / 2 - height / 2) }
            )
        )

        binding!!.hitGuideView.setVerticalVisible(
            result?.direction == MagneticAligner.HitDirection.CENTER
        )
        return result?.snapPosition?.toInt() as Int?
    }

    /**
     * diff is the rotation relative to the gesture's start, and the target rounds it to the
     * nearest multiple of 90. The custom contains lambda tests the distance from that multiple
     * against the aligner's range. Example: diff 93 rounds to 90, and the remainder of 3 is
     * tested; a zero diff always counts as a hit.
     */
    private fun snapRotation(startRotation: Float, address: Float): Float? {
        val diff = address - startRotation
        val result = rotationGuides?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.VARIANT,
                position = diff,
                targetPosition = { if (diff != 0f) 90 * (diff / 90).roundToInt().toFloat() else diff },
                contains = { x, range, _ ->
                    if (x != 0f) range.contains(x - (90 * (x / 90).roundToInt().toFloat())) else true
                }
            )
        )
        // A null result tells onRotate to use the raw, unsnapped diff.
        return result?.snapPosition
    }

    // ==================== View setup helpers ====================

    private fun applySurfaceSize(viewSize: SizeCompat) {
        // The zoom surface and the guide overlay are both resized to the surface size so their
        // coordinates match.
        val layoutParams = binding!!.zoomPanLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = viewSize.width
        layoutParams.height = viewSize.height
        binding!!.zoomPanLayout.layoutParams = layoutParams

        val guideParams = binding!!.guideView.layoutParams as ConstraintLayout.LayoutParams
        guideParams.width = viewSize.width
        guideParams.height = viewSize.height
        binding!!.guideView.layoutParams = guideParams
        binding!!.guideView.show()

        // Setting the content size and then calling reset() discards any earlier pan and zoom;
        // bindControls restores it through setTransform.
        binding!!.zoomPanLayout.setContentSize(viewSize.width, viewSize.height)
        binding!!.zoomPanLayout.reset()
        binding!!.zoomPanLayout.setGestureListener(this, null)
    }

    private fun buildGuides(surfaceWidth: Int, surfaceHeight: Int) {
        // The snap distance is 2% of the width, clamped to 10–30 px. Example: 1080 gives 21.6, 400
        // gives 8 and is raised to 10, and 2000 gives 40 and is cut to 30.
        val hSnap = (surfaceWidth.toFloat() * 0.02f).coerceIn(10f, 30f)
        // Three guides, at the left edge (0), the centre and the right edge, matching the three
        // queries in snapToHorizontalGuide.
        horizontalGuides = MagneticAligner(
            configs = *arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.CENTER,
                    position = (surfaceWidth / 2).toFloat(),
                    magneticSensitivity = hSnap
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.START,
                    position = 0f,
                    magneticSensitivity = hSnap
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.END,
                    position = surfaceWidth.toFloat(),
                    magneticSensitivity = hSnap
                )
            )
        )

        val vSnap = (surfaceHeight.toFloat() * 0.02f).coerceIn(10f, 30f)
        verticalGuides = MagneticAligner(
            configs = *arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.CENTER,
                    position = (surfaceHeight / 2).toFloat(),
                    magneticSensitivity = vSnap
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.START,
                    position = 0f,
                    magneticSensitivity = vSnap
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.END,
                    position = surfaceHeight.toFloat(),
                    magneticSensitivity = vSnap
                )
            )
        )

        // One looping VARIANT guide at 0° with sensitivity 4; snapRotation supplies the
        // multiple-of-90 target and its own contains test.
        rotationGuides = MagneticAligner(
            configs = *arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.VARIANT,
                    position = 0f,
                    magneticSensitivity = 4f,
                    magneticDirection = MagneticAligner.MagneticDirection.NONE,
                    mode = MagneticAligner.MagneticMode.NORMAL,
                    loop = true
                )
            )
        )
    }

    // ==================== View methods ====================

    override fun getDefaultMediaPlayInfo(): MediaPlayInfo? = coverViewModel.mediaPlayInfo

    override fun showProgress() {
    }

    override fun hideProgress() {
        // Dismissing here also reports a cancel result, the same Triple the close button sends.
        dismissAllowingStateLoss()
        coverViewModel.trimResultSubject.onNext(Triple(false, null, null))
    }

    override fun onViewSizeReady(surfaceSize: SizeCompat) {
        // The controls are bound before the trim refresh, so the fill-scale and transform state
        // are in place first.
        bindControls(surfaceSize, mediaPlayInfo)
        refreshTrim(mediaPlayInfo.hash)
    }

    override fun onFirstSizeSet(size: SizeCompat) {
        // Uses the viewSize property, not the size argument, and rebuilds the guides for each
        // size.
        applySurfaceSize(viewSize)
        buildGuides(viewSize.width, viewSize.height)
    }

    override fun onSizeUpdated(size: SizeCompat) {
        applySurfaceSize(viewSize)
        buildGuides(viewSize.width, viewSize.height)
    }

    override fun onInfosLoaded(infos: List<MediaPlayInfo>) {
    }

    override fun onRenderReleased() {
        // Clears the texture id only for gradient, pattern and imported backgrounds; other
        // background types are left as they are.
        mediaPlayInfo.transform.backgroundData.let {
            if (it is BackgroundGradientColor) {
                it.clearTextureId()
            } else if (it is BackgroundPattern) {
                it.clearTextureId()
            } else if (it is BackgroundImport) {
                it.clearTextureId()
            }
        }
    }

    // ==================== Listener callbacks ====================

    override fun onGestureEnd() {
        // Refreshes the button alphas, hides the hit indicators and stops transform callbacks
        // until the next gesture.
        updateButtonAlphas(mediaPlayInfo.transform.scale)
        binding!!.hitGuideView.setHorizontalVisible(false)
        binding!!.hitGuideView.setVerticalVisible(false)
        binding!!.zoomPanLayout.removeTransformListener(this)
        lastAngle = 0f
    }

    override fun onTransform(
        scale: Float,
        focusX: Float,
        viewX: Int,
        viewY: Int,
        hash: Int
    ) {
        // Transforms meant for another item's hash are ignored.
        if (hash != mediaPlayInfo.hash) return
        binding ?: return

        // The aspect ratio scales the normalised X translation so it matches the Y units.
        val ratio = viewSize.width.toFloat() / viewSize.height

        val baseSurfaceWidth = binding!!.zoomPanLayout.baseWidth
        val baseSurfaceHeight = binding!!.zoomPanLayout.baseHeight
        val scaledSurfaceHeight = binding!!.zoomPanLayout.scaledHeight
        val scaledSurfaceWidth = binding!!.zoomPanLayout.scaledWidth

        // Sticky for the rest of the gesture, so a pan after a pinch is not snapped.
        if (currentScale != scale) scaleChanged = true

        // The output resolution fitted into the unscaled surface; the snap helpers use it to find
        // the content's edges.
        val fittedSize = computeFittedSize(
            baseSurfaceWidth,
            baseSurfaceHeight,
            mediaPlayInfo.videoResolution.outResolution
        )

        var newViewX = viewX
        var newViewY = viewY

        // Position snapping runs only during a pure pan; once the scale changes, offsets pass
        // through unchanged.
        if (!scaleChanged) {
            val snappedX = snapToHorizontalGuide(
                newViewX, scaledSurfaceWidth, baseSurfaceWidth, fittedSize.width
            )
            if (snappedX != null) newViewX = snappedX
        }
        if (!scaleChanged) {
            val snappedY = snapToVerticalGuide(
                newViewY, scaledSurfaceHeight, baseSurfaceHeight, fittedSize.height
            )
            if (snappedY != null) newViewY = snappedY
        }

        // Converts the pixel offset into a normalised translation. Example: scaled 1500, base 1000
        // and viewX 250 give (500 - 500)/1500 = 0, which is centred, while viewX 0 gives 0.333. X
        // is negated and Y is not.
        val tx = -1 * ((newViewX * 2f) - (scaledSurfaceWidth - baseSurfaceWidth)) / scaledSurfaceWidth
        val ty = ((newViewY * 2f) - (scaledSurfaceHeight - baseSurfaceHeight)) / scaledSurfaceHeight

        mediaPlayInfo.transform.viewTranslateX = newViewX
        mediaPlayInfo.transform.viewTranslateY = newViewY
        mediaPlayInfo.transform.translateX = tx * ratio * scale
        mediaPlayInfo.transform.translateY = ty * 1 * scale

        // The scale is stored only when it changed, and the alphas update live during a pinch.
        if (scaleChanged) {
            mediaPlayInfo.transform.scale = scale
            updateButtonAlphas(scale)
        }

        // Copies the new transform into the decoder source when one exists, so both stay in step.
        mediaPlayInfo.let { handler ->
            decoderTrim?.source?.apply {
                transform.scale = scale
                transform.viewTranslateX = handler.transform.viewTranslateX
                transform.viewTranslateY = handler.transform.viewTranslateY
                transform.translateX = handler.transform.translateX
                transform.translateY = handler.transform.translateY
            }
        }

        // Called after every transform update.
        stopRenderer()
    }

    override fun onScale(scale: Float) {
    }

    override fun onTranslate(tx: Int, ty: Int) {
    }

    override fun onGestureStart() {
        // Playback is paused at gesture start, before the base values are captured.
        if (isPlaying()) pausePlayer()

        scaleChanged = false
        accumulatedRotation = mediaPlayInfo.transform.userRotationF
        startRotation = mediaPlayInfo.transform.userRotationF
        currentScale = mediaPlayInfo.transform.scale

        binding!!.zoomPanLayout.addTransformListener(this)
    }

    override fun onSpeedChanged(speed: Float) {
    }

    override fun onRotate(rotate: Float) {
        // A repeated angle would give a zero delta, so it is skipped.
        if (rotate == lastAngle) return

        val delta = rotate - lastAngle
        accumulatedRotation += delta

        val address = startRotation + accumulatedRotation
        // Stores the snapped rotation, or the raw diff when there is no snap. Example: start 30
        // with deltas totalling 5 gives accumulated 35, address 65 and diff 35.
        mediaPlayInfo.transform.userRotationF = snapRotation(startRotation, address)
            ?: (address - startRotation)

        // Copies the rotation to the decoder source, as onTransform does for translation.
        decoderTrim?.source?.apply {
            transform.userRotationF = mediaPlayInfo.transform.userRotationF
        }

        lastAngle = rotate
        // Redraws a single frame so the rotation shows while playback is paused.
        player.showFrame()
    }

    // ==================== Control binding ====================

    private fun bindControls(surfaceSize: SizeCompat, mediaPlayInfo: MediaPlayInfo) {
        binding ?: return

        // The crop scale is applied before the alphas and offsets are computed, so both reflect
        // it.
        if (fillScale) {
            mediaPlayInfo.transform.scale = mediaPlayInfo.getCropScale(surfaceSize)
        }

        updateButtonAlphas(mediaPlayInfo.transform.scale)

        // The view offsets are derived from the stored transform before being pushed to the zoom
        // surface with this item's hash.
        mediaPlayInfo.calculateViewXY(surfaceSize, surfaceSize)
        binding!!.zoomPanLayout.setTransform(
            mediaPlayInfo.transform.viewTranslateX,
            mediaPlayInfo.transform.viewTranslateY,
            mediaPlayInfo.transform.scale,
            mediaPlayInfo.hash
        )
        binding!!.zoomPanLayout.setScaleRange(
            mediaPlayInfo.minScale,
            mediaPlayInfo.getMaxScale(surfaceSize)
        )

        // Close resets exporting, pauses playback, dismisses and reports a cancel result, on the
        // io scheduler.
        val observableEvent = binding!!.btnClose
            .clicks()
            .observeOn(Schedulers.io())
            .doOnNext { _ ->
                exporting = false
                if (isPlaying()) pausePlayer()
                dismissAllowingStateLoss()
                coverViewModel.trimResultSubject.onNext(Triple(false, null, null))
            }
            .subscribe()
        observableEvent.addTo(disposables)

        // OK pauses playback on the main thread, then on io registers a completion callback, shows
        // progress and calls release().
        val observableDone = binding!!.btnOk
            .clicks()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapSingle {
                if (isPlaying()) pausePlayer()
                Single.just(mediaPlayInfo)
            }
            .observeOn(Schedulers.io())
            .doOnNext { _ ->
                exporting = true
                // The latch travels in the success Triple so the receiver can count it down when
                // it has finished with the result.
                val lock = CountDownLatch(1)
                setCompletionCallback {
                    coverViewModel.trimResultSubject
                        .onNext(Triple(true, mediaPlayInfo, lock))
                    // Waits up to 3 s for the receiver to release the latch before dismissing
                    val waitObservable = Single.just(Unit)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess {
                            // runCatching swallows an interrupted wait, so the dismissal still
                            // follows.
                            runCatching {
                                lock.await(3000, TimeUnit.MILLISECONDS)
                            }
                        }
                        .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            dismissAllowingStateLoss()
                        }, Throwable::printStackTrace)
                    waitObservable.addTo(disposables)
                }
                // The completion callback is registered before release() is called, so it is
                // already in place when completion fires.
                showProgressSubject.onNext(true)
                release()
            }
            .doOnError {
                // On a stream error, a cancel result is reported and the dialog is dismissed.
                exporting = false
                coverViewModel.trimResultSubject.onNext(Triple(false, null, null))
                dismissAllowingStateLoss()
            }
            .subscribe({ _ ->
            }, Throwable::printStackTrace)
        observableDone.addTo(disposables)

        // Fill ignores taps while its button is dimmed and throttles taps to one per 250 ms. For a
        // non-empty item it clears the translation, sets FIT alignment and the crop scale, then
        // pushes the transform to the zoom surface.
        val observableTrim = binding!!.btnFill
            .clicks()
            .filter { binding!!.btnFill.alpha == 1f }
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .filter { !mediaPlayInfo.isEmpty() }
            .map { mediaPlayInfo }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (isPlaying()) pausePlayer() }
            .doOnNext { info ->
                info.transform.translateX = 0f
                info.transform.translateY = 0f
                info.transform.align = ScaleMode.FIT
                // getCropScale is given the surface size captured when the controls were bound.
                info.transform.scale = info.getCropScale(surfaceSize)
            }
            .doOnNext { info ->
                if (binding == null) return@doOnNext
                // The alphas update before the zoom surface changes, so Fill becomes dimmed at
                // once.
                updateButtonAlphas(info.transform.scale)
                info.calculateViewXY(surfaceSize, surfaceSize)
                binding!!.zoomPanLayout.setTransform(
                    info.transform.viewTranslateX,
                    info.transform.viewTranslateY,
                    info.transform.scale,
                    info.hash
                )
            }
            .subscribe({ _ ->
                stopRenderer()
            }, Throwable::printStackTrace)
        observableTrim.addTo(disposables)

        // Fit works like Fill but sets scale 1 and also forces PRESERVE_ASPECT_FIT; Fill leaves
        // fillMode unchanged.
        val observableScaleToFit = binding!!.btnFit
            .clicks()
            .filter { binding!!.btnFit.alpha == 1f }
            .throttleFirst(250, TimeUnit.MILLISECONDS)
            .filter { !mediaPlayInfo.isEmpty() }
            .map { mediaPlayInfo }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (isPlaying()) pausePlayer() }
            .doOnNext { info ->
                info.transform.translateX = 0f
                info.transform.translateY = 0f
                info.transform.fillMode = FillMode.PRESERVE_ASPECT_FIT
                info.transform.align = ScaleMode.FIT
                info.transform.scale = 1f
            }
            .doOnNext { info ->
                if (binding == null) return@doOnNext
                updateButtonAlphas(info.transform.scale)
                info.calculateViewXY(surfaceSize, surfaceSize)
                binding!!.zoomPanLayout.setTransform(
                    info.transform.viewTranslateX,
                    info.transform.viewTranslateY,
                    info.transform.scale,
                    info.hash
                )
            }
            .subscribe({ _ ->
                stopRenderer()
            }, Throwable::printStackTrace)
        // Every click subscription goes into disposables, the same set that holds the OK flow's
        // wait subscription.
        observableScaleToFit.addTo(disposables)
    }

}
