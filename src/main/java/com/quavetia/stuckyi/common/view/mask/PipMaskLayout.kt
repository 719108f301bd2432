/*
 * Lets the user move, rotate and scale the mask of one PipTrim shown over a video, using touch
 * gestures. bind stores the provider, listener, index and surface rect. It creates a full-size
 * MaskView, a full-size PipMaskView for the handles, and an EmptyMaskView whose scale, rotation
 * and translation come from PipTrimTransform. After layout, that view's matrix maps the surface
 * rectangle into this layout to fill pipRect and pipViewRect. On ACTION_DOWN, maskView's hit test
 * picks activeHandler, and every ACTION_MOVE runs it; handlers write straight into the trim's
 * maskData and call notifyTrimChanged, which redraws the children and tells the listener. Gesture
 * fields are shared by all handlers and set by the touch callbacks, so handlers rely on the order
 * in which those callbacks run.
 */
package com.quavetia.stuckyi.common.view.mask

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.common.view.transform.PipTrimTransform
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.media.model.PipMaskData
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.GeometryUtils
import unnamed.PipMaskView
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sign

/**
 * 화면에 띄워져있는 영상의 마스크 UI
 *
 * 햇갈리지 않게 여기서는 영상의 텍스처 영역을 PipRect 로 명명한다.
 */
class PipMaskLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Receives the bound trim index after every mask edit, once the child views have been redrawn.
     */
    interface TrimSelectionListener {
        fun onTrimChanged(trimIndex: Int)
    }

    /**
     * Supplies trims by index; resolveTrim asks it on every use, and the handlers change the
     * maskData of the trim it returns.
     */
    interface PipTrimProvider {
        fun getTrim(index: Int): PipTrim?
    }

    /**
     * Set by bind. Until then resolveTrim returns null, so handlers do nothing, and syncPipLayout
     * and notifyTrimChanged return early.
     */
    private var adapter: PipTrimProvider? = null
    private var maskListener: TrimSelectionListener? = null
    private var trimIndex: Int? = null
    /**
     * Source rectangle for every PiP mapping; only its width and height are read here, and the
     * whole Rect is passed on to pipView.
     */
    private var surfaceViewRect: Rect? = null

    /**
     * Full-size child created on the first bind; it gets the trim, the mapped corners, bounds and
     * matrix, and is invalidated on every mask update.
     */
    private var pipView: MaskView? = null
    /**
     * Child sized and transformed to the PiP placement. Its matrix plus its left/top is the
     * mapping from surface coordinates to this layout, and its local frame bounds translation and
     * defines the normalized translate.
     */
    private var pipRectView: EmptyMaskView? = null
    /**
     * Axis-aligned bounds, in this layout's coordinates, of the surface rectangle after
     * pipRectMatrix. It stays null until the first posted update, which blocks syncPipLayout and
     * centerScaleHandler until then.
     */
    private var pipViewRect: RectF? = null
    /**
     * Rebuilt from pipRectView on each update; pipView gets a copy on the first update, and later
     * updates set() its existing matrix.
     */
    private val pipRectMatrix by lazy { Matrix() }

    /**
     * Scratch objects used on the UI thread by several methods; transformPoint and mapViewPoint
     * return tempPoint itself, so read the result before the next call overwrites it.
     */
    private val tempRectF by lazy { RectF() }
    private val tempPoint by lazy { FloatArray(2) }
    private val tempMatrix by lazy { Matrix() }

    /**
     * Corners of the mapped surface in this layout's coordinates, filled as top-left, top-right,
     * bottom-left, bottom-right before mapping; its center plus maskData.viewTranslate is the mask
     * center.
     */
    private val pipRect = QuadVertices()

    /**
     * Last position of pointer 0, the base for dx/dy; advanced by intercepted moves,
     * translateHandler and pointer-up rebasing.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Reference point for the gesture: the first finger at ACTION_DOWN, its last position when a
     * second finger lands, or the remaining finger after one lifts.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Movement beyond this distance from the down point, on either axis, marks the gesture as
     * dragging.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Where the second finger touched; with downX/downY it gives the starting pinch distance and
     * angle.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Last position of pointer 1, so each move can take only its new delta.
     */
    private var anchorX = 0f
    private var anchorY = 0f
    /**
     * Mask scale captured at gesture start; handlers multiply it by the current ratio instead of
     * compounding each move.
     */
    private var startScaleX = 0.5f
    private var startScaleY = 0.5f
    /**
     * Start finger angle minus the mask rotation at gesture start; subtracting it later makes
     * rotation continue from the current value instead of jumping to the finger angle.
     */
    private var startRotation = 0f
    /**
     * Set by the slop check or by a second finger; the rotate and scale handlers act only while it
     * is true, and ACTION_UP reports it as the consumed result.
     */
    private var dragging = false

    /**
     * 마스크의 변형된 정도를 계산한다.
     */
    private val matrixHelper = GeometryUtils()

    /**
     * Handle overlay; its hitTest chooses the handler, and its center is the pivot for rotation.
     */
    private var maskView: PipMaskView? = null

    /**
     * Turns the trim and surface size into the PiP matrix and then into the placement values
     * applied to pipRectView.
     */
    private val transformCalculator = PipTrimTransform()

    /**
     * Calling again replaces the provider, listener, index and surface, but once pipView exists it
     * only updates pipView's trim. The children are built on the first call only, and pipRectView
     * only if the trim resolves then.
     */
    fun bind(
        adapter: PipTrimProvider,
        listener: TrimSelectionListener,
        trimIndex: Int,
        surfaceViewRect: Rect,
    ) {
        this.adapter = adapter
        this.maskListener = listener
        this.trimIndex = trimIndex
        this.surfaceViewRect = surfaceViewRect

        val pip = pipView
        if (pip != null) {
            pip.pipTrim = resolveTrim(trimIndex)
        } else {
            val context = context
            // Size 0 with constraints to all four parent edges makes the child match the parent in
            // ConstraintLayout.
            val view = MaskView(context).apply {
                pipTrim = resolveTrim(trimIndex)
                layoutParams = LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            this.pipView = view
            addView(view)

            // 변형 UI 서브뷰
            maskView = PipMaskView(context).apply {
                layoutParams = LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }.also { addView(it) }

            // PipRectView 의 기본 속성을 설정한다
            resolveTrim(trimIndex)?.let { trim ->
                val videoWidth = surfaceViewRect.width()
                val videoHeight = surfaceViewRect.height()

                val trimMatrix = transformCalculator.computePipMatrix(
                    trim, SizeCompat(videoWidth, videoHeight), noCrop = true
                )
                // Total rotation is the sum of the user rotations of the source's transform and
                // its pipTransform.
                val degree = trim.source.transform.userRotationF + trim.source.pipTransform.userRotationF
                val pipRectInfo = transformCalculator.calculatePosition(
                    degree, RectF(
                        0f, 0f, videoWidth.toFloat(), videoHeight.toFloat()
                    ),
                    trimMatrix
                )

                // Reuses an existing pipRectView; otherwise it creates one and adds it as a child.
                val rectView = pipRectView ?: EmptyMaskView(context).apply {
                    pipRectView = this
                    addView(this)
                }

                // Sized by pipRectInfo and centered by constraints on all edges; the translation
                // applied below then offsets it from the center.
                val layoutParams = LayoutParams(pipRectInfo.width, pipRectInfo.height).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                rectView.layoutParams = layoutParams
                rectView.scaleX = pipRectInfo.scaleX
                rectView.scaleY = pipRectInfo.scaleY
                rectView.rotation = pipRectInfo.rotation
                rectView.translationX = pipRectInfo.translateX
                rectView.translationY = pipRectInfo.translateY
                rectView.requestLayout()

                // Posted so the mapping runs after the layout pass, when the view's left, top and
                // matrix reflect these params.
                post { updatePipFromSurface(surfaceViewRect, trim) }
            }
        }
    }

    /**
     * Reapplies the PiP placement for the current trim to pipRectView, and returns early until
     * bind and the first posted update have run. It changes only scale, rotation and translation,
     * not the size set in bind, and it leaves maskData.viewTranslate as it is.
     */
    fun syncPipLayout() {
        val surface = surfaceViewRect ?: return
        val trim = resolveTrim(trimIndex) ?: return
        val rectView = pipRectView ?: return
        val pipRect = pipViewRect ?: return

        val matrix = transformCalculator.computePipMatrix(
            trim, SizeCompat(surface.width(), surface.height()), noCrop = true
        )

        val degree = trim.source.transform.userRotationF + trim.source.pipTransform.userRotationF
        val pipRectInfo = transformCalculator.calculatePosition(
            degree, RectF(
                0f, 0f, surface.width().toFloat(), surface.height().toFloat()
            ),
            matrix
        )

        // Exact float comparison; an unchanged placement skips the remapping and the redraw.
        if (rectView.scaleX == pipRectInfo.scaleX && rectView.scaleY == pipRectInfo.scaleY
            && rectView.rotation == pipRectInfo.rotation && rectView.translationX == pipRectInfo.translateX
            && rectView.translationY == pipRectInfo.translateY
        ) {
            return
        }

        rectView.scaleX = pipRectInfo.scaleX
        rectView.scaleY = pipRectInfo.scaleY
        rectView.rotation = pipRectInfo.rotation
        rectView.translationX = pipRectInfo.translateX
        rectView.translationY = pipRectInfo.translateY
        rectView.requestLayout()

        // Deferred until after layout, as in bind, so the new matrix and position are read.
        post { updatePipRectView(surface, rectView, pipRect) }
    }

    /**
     * Redraws the children from the current pipRect and maskData without recomputing the
     * placement.
     */
    fun refresh() {
        updateMaskViews()
    }

    /**
     * True when the mask center, after adding the pending delta to the stored offset, still falls
     * inside pipRectView.
     */
    private fun isInsideAfterTranslate(dx: Float, dy: Float, data: PipMaskData): Boolean {
        val nextCenterX = pipRect.centerX + data.viewTranslateX + dx
        val nextCenterY = pipRect.centerY + data.viewTranslateY + dy
        return isPointInView(nextCenterX, nextCenterY)
    }

    /**
     * Inclusive on both ends; for example, startScale 0.5 times 7 gives 3.5 and is rejected.
     */
    private fun isScaleInRange(scale: Float): Boolean {
        return scale in 0.01f..3.0f
    }

    /**
     * Maps a layout point into pipRectView's local frame and tests it against 0..width and
     * 0..height of that view, so the test follows the view's rotation and scale; false before the
     * view exists.
     */
    private fun isPointInView(x: Float, y: Float): Boolean {
        val rectView = pipRectView ?: return false
        val mapped = mapViewPoint(rectView, x, y)
        tempRectF.set(0f, 0f, rectView.width.toFloat(), rectView.height.toFloat())
        return tempRectF.contains(mapped[0], mapped[1])
    }

    /**
     * Default handler. One finger moves the mask, and two fingers move, rotate and pinch-scale it.
     * A move that would put the center outside pipRectView is dropped, but the event still counts
     * as handled.
     */
    private val translateHandler:
        (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, dx, dy, pointerCount, event ->
            var handled = false
            resolveTrim(trimIndex)?.let { trim ->
                val maskData = trim.source.maskData
                pipRectView?.let { rectView ->
                    when (pointerCount) {
                        // Unlike the rotate and scale handlers, this path does not wait for
                        // dragging, so moves within the slop already translate.
                        1 -> {
                            // Touches outside 0..width and 0..height are left unconsumed.
                            val isInside = x in 0f..width.toFloat() && y in 0f..height.toFloat()
                            if (!isInside) {
                                // PipView 영역 밖 터치는 무시한다.
                            } else {
                                if (isInsideAfterTranslate(dx, dy, maskData)) {
                                    maskData.viewTranslateX += dx
                                    maskData.viewTranslateY += dy
                                    val mapped = mapViewPoint(
                                        rectView,
                                        pipRect.centerX + maskData.viewTranslateX,
                                        pipRect.centerY + maskData.viewTranslateY
                                    )
                                    // Maps the center in pipRectView's local frame to -1..1 on
                                    // each axis; local x 150 in a 300-wide view gives 0, and x 300
                                    // gives 1.
                                    maskData.translateNormalizedX =
                                        (mapped[0] / rectView.width) * 2f - 1f
                                    maskData.translateNormalizedY =
                                        (mapped[1] / rectView.height) * 2f - 1f
                                    notifyTrimChanged()
                                }
                                handled = true
                            }
                        }
                        2 -> {
                            val childX = event.getX(1)
                            val childY = event.getY(1)
                            // dx is pointer 0's move since lastX, and childX - anchorX is pointer
                            // 1's move; halving their sum moves the mask with the midpoint, so
                            // moves of 10 and 20 give 15.
                            val dragX = dx + (childX - anchorX)
                            val dragY = dy + (childY - anchorY)
                            val normalDx = dragX / 2f
                            val normalDy = dragY / 2f
                            if (isInsideAfterTranslate(normalDx, normalDy, maskData)) {
                                maskData.viewTranslateX += normalDx
                                maskData.viewTranslateY += normalDy
                                val mapped = mapViewPoint(
                                    rectView,
                                    pipRect.centerX + maskData.viewTranslateX,
                                    pipRect.centerY + maskData.viewTranslateY
                                )
                                maskData.translateNormalizedX =
                                    (mapped[0] / rectView.width) * 2f - 1f
                                maskData.translateNormalizedY =
                                    (mapped[1] / rectView.height) * 2f - 1f
                            }
                            // The anchor advances on every move, so the next call sees only
                            // pointer 1's new delta.
                            anchorX = childX
                            anchorY = childY
                            // Angle from pointer 0 to pointer 1 minus startRotation; Kotlin's %
                            // keeps the sign of the left operand, so the stored value lies
                            // strictly between -360 and 360.
                            val rotation = matrixHelper.angleBetween(x, y, childX, childY) - startRotation
                            maskData.rotation = rotation % 360f
                            // The start distance is between the two finger positions captured in
                            // beginMultiTouch; for example, a spread going from 100 to 150 turns
                            // startScale 0.5 into 0.75.
                            val startDistance = matrixHelper.distance(downX, downY, startX, startY)
                            val newDistance = matrixHelper.distance(x, y, childX, childY)
                            val scale = (newDistance / startDistance).toFloat()
                            // LINEAR takes no scale, MIRROR changes only scaleY, and every other
                            // type changes both axes, only when both results are in range.
                            when (maskData.type) {
                                MaskType.LINEAR -> {
                                    // no-op
                                }
                                MaskType.MIRROR -> {
                                    if (isScaleInRange(startScaleY * scale)) {
                                        maskData.scaleY = startScaleY * scale
                                    }
                                }
                                else -> {
                                    if (isScaleInRange(startScaleX * scale) && isScaleInRange(startScaleY * scale)) {
                                        maskData.scaleX = startScaleX * scale
                                        maskData.scaleY = startScaleY * scale
                                    }
                                }
                            }
                            notifyTrimChanged()
                            handled = true
                        }
                    }
                    // Recorded for any pointer count, so the next dx is measured from this event.
                    lastX = x
                    lastY = y
                }
            }
            handled
        }

    private val pivotScaleHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, dx, dy, pointerCount, event ->
            var handled = false
            if (dragging) {
                resolveTrim(trimIndex)?.let { trim ->
                    val maskData = trim.source.maskData
                    pipViewRect?.let { rect ->
                        val centerX = (rect.left + rect.right) / 2f
                        val centerY = (rect.top + rect.bottom) / 2f
                        secondaryHandler(x, y, dx, dy, pointerCount, event)
                        val startDistance = matrixHelper.distance(downX, downY, centerX, centerY)
                        val newDistance = matrixHelper.distance(x, y, centerX, centerY)
                        val scale = (newDistance / startDistance).toFloat()
                        when (maskData.type) {
                            MaskType.LINEAR -> {
                                // no-op
                            }
                            MaskType.MIRROR -> {
                                if (isScaleInRange(startScaleY * scale)) {
                                    maskData.scaleY = startScaleY * scale
                                }
                            }
                            else -> {
                                if (isScaleInRange(startScaleX * scale) && isScaleInRange(startScaleY * scale)) {
                                    maskData.scaleX = startScaleX * scale
                                    maskData.scaleY = startScaleY * scale
                                }
                            }
                        }
                        notifyTrimChanged()
                        handled = true
                    }
                }
            }
            handled
        }

    /**
     * Chosen for SCALE_ROTATE. It scales both axes by the finger's distance from the pipViewRect
     * center compared with the down point's distance, and lets secondaryHandler update the
     * rotation before a single notification.
     */
    private val centerScaleHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, dx, dy, pointerCount, event ->
            var handled = false
            if (dragging) {
                resolveTrim(trimIndex)?.let { trim ->
                    val maskData = trim.source.maskData
                    pipViewRect?.let { rect ->
                        val centerX = (rect.left + rect.right) / 2f
                        val centerY = (rect.top + rect.bottom) / 2f
                        // For example, down 80 px from the center and now 120 px gives 1.5 times
                        // the start scale; both axes change together or not at all.
                        val startDistance = matrixHelper.distance(downX, downY, centerX, centerY)
                        val newDistance = matrixHelper.distance(x, y, centerX, centerY)
                        val scale = (newDistance / startDistance).toFloat()
                        if (isScaleInRange(startScaleX * scale) && isScaleInRange(startScaleY * scale)) {
                            maskData.scaleX = startScaleX * scale
                            maskData.scaleY = startScaleY * scale
                        }
                        secondaryHandler(x, y, dx, dy, pointerCount, event)
                        notifyTrimChanged()
                        handled = true
                    }
                }
            }
            handled
        }

    /**
     * Horizontal handle: it changes only scaleX, based on the finger's distance from the mask
     * center along the mask's rotated x axis.
     */
    private val scaleXHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, _, _, _, _ ->
            var handled = false
            if (dragging) {
                resolveTrim(trimIndex)?.let { trim ->
                    val maskData = trim.source.maskData
                    // Mask center in this layout's coordinates.
                    val pipCenterX = pipRect.centerX + maskData.viewTranslateX
                    val pipCenterY = pipRect.centerY + maskData.viewTranslateY
                    val offsetX = pipCenterX - width / 2f
                    val offsetY = pipCenterY - height / 2f
                    // Every point gets the same translation and a rotation by -rotation about the
                    // origin. In the differences below the translation cancels, leaving each
                    // offset from the center projected onto the mask's x axis. [0] is read at once
                    // because each call overwrites tempPoint.
                    val originDownX = transformPoint(downX, downY, offsetX, offsetY, -maskData.rotation)[0]
                    val originCurrentX = transformPoint(x, y, offsetX, offsetY, -maskData.rotation)[0]
                    val originCenterX = transformPoint(pipCenterX, pipCenterY, offsetX, offsetY, -maskData.rotation)[0]
                    val distanceDown = originDownX - originCenterX
                    val distanceCurrent = originCurrentX - originCenterX
                    // Equal signs mean the finger is still on the handle's side of the center;
                    // crossing to the other side collapses scaleX to the 0.01 minimum instead.
                    if (sign(distanceDown) == sign(distanceCurrent)) {
                        val scale = abs(distanceCurrent) / abs(distanceDown)
                        // Growth starts from at least 0.1 so a nearly collapsed mask can grow
                        // again: start 0.01 doubled gives 0.2, not 0.02. Shrinking uses the real
                        // start, so 0.5 halved gives 0.25.
                        val limitScale = startScaleX.coerceAtLeast(0.1f)
                        val realScale = if (scale > 1) {
                            limitScale * scale
                        } else {
                            startScaleX * scale
                        }
                        if (isScaleInRange(realScale)) {
                            maskData.scaleX = realScale
                            notifyTrimChanged()
                        }
                        handled = true
                    } else if (maskData.scaleX != 0.01f) {
                        // Notifies only when the value actually changes, and this branch leaves
                        // the move unhandled.
                        maskData.scaleX = 0.01f
                        notifyTrimChanged()
                    }
                }
            }
            handled
        }

    /**
     * Used for the ROTATE handle. It rotates, notifies on every move and always reports the move
     * as handled, even before dragging starts, when rotateHandler changes nothing.
     */
    private val forwardHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, dx, dy, pointerCount, event ->
            rotateHandler(x, y, dx, dy, pointerCount, event)
            notifyTrimChanged()
            true
        }

    /**
     * Sets maskData.rotation from the finger's angle in degrees around the maskView center, offset
     * by startRotation. It does not notify; forwardHandler and centerScaleHandler do. For example,
     * a mask at 30 with the finger down at 90 gives startRotation 60, and the finger at 120 then
     * gives rotation 60.
     */
    private val rotateHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, dx, dy, pointerCount, event ->
            var handled = false
            if (dragging) {
                resolveTrim(trimIndex)?.let { trim ->
                    val maskData = trim.source.maskData
                    maskView?.let { layout ->
                        val centerX = layout.x + layout.width / 2
                        val centerY = layout.y + layout.height / 2
                        val rotation = Math.toDegrees(atan2((y - centerY).toDouble(), (x - centerX).toDouble())) - startRotation
                        maskData.rotation = (rotation % 360).toFloat()
                        handled = true
                    }
                }
            }
            handled
        }

    /**
     * Vertical counterpart of scaleXHandler: the same projection onto the mask's rotated axes,
     * reading y, with the same 0.1 growth floor and the same collapse to 0.01 when the finger
     * crosses the center.
     */
    private val scaleYHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { x, y, _, _, _, _ ->
            var handled = false
            if (dragging) {
                resolveTrim(trimIndex)?.let { trim ->
                    val maskData = trim.source.maskData
                    val currentX = pipRect.centerX + maskData.viewTranslateX
                    val currentY = pipRect.centerY + maskData.viewTranslateY
                    val offsetX = currentX - width / 2f
                    val offsetY = currentY - height / 2f
                    val originDownY = transformPoint(downX, downY, offsetX, offsetY, -maskData.rotation)[1]
                    val originCurrentY = transformPoint(x, y, offsetX, offsetY, -maskData.rotation)[1]
                    val originCenterY = transformPoint(currentX, currentY, offsetX, offsetY, -maskData.rotation)[1]
                    val distanceDown = originDownY - originCenterY
                    val distanceCurrent = originCurrentY - originCenterY
                    if (sign(distanceDown) == sign(distanceCurrent)) {
                        val scale = abs(distanceCurrent) / abs(distanceDown)
                        val limitScale = startScaleY.coerceAtLeast(0.1f)
                        val realScale = if (scale > 1) {
                            limitScale * scale
                        } else {
                            startScaleY * scale
                        }
                        if (isScaleInRange(realScale)) {
                            maskData.scaleY = realScale
                            notifyTrimChanged()
                        }
                        handled = true
                    } else if (maskData.scaleY != 0.01f) {
                        maskData.scaleY = 0.01f
                        notifyTrimChanged()
                    }
                }
            }
            handled
        }

    /**
     * Default secondary handler; it reports nothing handled.
     */
    private val noOpHandler: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean =
        { _, _, _, _, _, _ -> false }

    /**
     * Declared after the handler lambdas because property initializers run in declaration order.
     * selectHandler resets both on each ACTION_DOWN, onTouchEvent runs activeHandler on every
     * move, and centerScaleHandler runs secondaryHandler after its own step.
     */
    private var activeHandler: (x: Float, y: Float, dx: Float, dy: Float, pointerCount: Int, event: MotionEvent) -> Boolean = translateHandler
    private var secondaryHandler: (x: Float, y: Float, dx: Float, dy: Float, pointerCount: Int, event: MotionEvent) -> Boolean = noOpHandler

    /**
     * Picks the handlers for a new gesture from maskView's hitTest at the down point and captures
     * their start values. Without a hit, a trim or a maskView, translation stays selected.
     */
    private fun selectHandler(x: Float, y: Float): Boolean {
        activeHandler = translateHandler
        secondaryHandler = noOpHandler
        var handled = false
        maskView?.hitTest(x, y)?.let { type ->
            when (type) {
                MaskTransformType.ROTATE -> {
                    resolveTrim(trimIndex)?.source?.maskData?.let { maskData ->
                        maskView?.let { layout ->
                            activeHandler = forwardHandler
                            val centerX = layout.x + layout.width / 2
                            val centerY = layout.y + layout.height / 2
                            startRotation = Math.toDegrees(atan2((y - centerY).toDouble(), (x - centerX).toDouble())).toFloat() - maskData.rotation
                            handled = true
                        }
                    }
                }
                MaskTransformType.SCALE_X -> {
                    resolveTrim(trimIndex)?.source?.maskData?.let { maskData ->
                        activeHandler = scaleXHandler
                        // Both start scales are captured, although this handler changes only
                        // scaleX.
                        startScaleX = maskData.scaleX
                        startScaleY = maskData.scaleY
                        handled = true
                    }
                }
                MaskTransformType.SCALE_Y -> {
                    resolveTrim(trimIndex)?.source?.maskData?.let { maskData ->
                        activeHandler = scaleYHandler
                        startScaleX = maskData.scaleX
                        startScaleY = maskData.scaleY
                        handled = true
                    }
                }
                MaskTransformType.SCALE_ROTATE -> {
                    resolveTrim(trimIndex)?.source?.maskData?.let { maskData ->
                        maskView?.let { layout ->
                            activeHandler = centerScaleHandler
                            secondaryHandler = rotateHandler
                            startScaleX = maskData.scaleX
                            startScaleY = maskData.scaleY
                            val centerX = layout.x + layout.width / 2
                            val centerY = layout.y + layout.height / 2
                            // Same angle offset as ROTATE, measured around the maskView center, so
                            // the rotation that centerScaleHandler triggers continues smoothly.
                            startRotation = Math.toDegrees(atan2((y - centerY).toDouble(), (x - centerX).toDouble())).toFloat() - maskData.rotation
                            handled = true
                        }
                    }
                }
                else -> {
                    // ignore
                }
            }
        }
        return handled
    }

    /**
     * Invalidates pipView, then shows the handles for the current pipRect and trim only when a
     * mask type is set and its support() is true; otherwise it hides them.
     */
    private fun updateMaskViews() {
        pipView?.invalidate()
        val maskData = resolveTrim(trimIndex)?.source?.maskData
        if (maskData != null && maskData.type != MaskType.NONE && maskData.type.support()) {
            maskView?.updateMaskForTrim(pipRect, resolveTrim(trimIndex))
        } else {
            maskView?.setInvisible()
        }
    }

    /**
     * Translates by the offset, then rotates by rotation degrees about the origin (post order),
     * and returns the shared tempPoint.
     */
    private fun transformPoint(
        x: Float,
        y: Float,
        offsetX: Float,
        offsetY: Float,
        rotation: Float
    ): FloatArray {
        tempMatrix.reset()
        tempMatrix.postTranslate(offsetX, offsetY)
        tempMatrix.postRotate(rotation)
        tempPoint[0] = x
        tempPoint[1] = y
        tempMatrix.mapPoints(tempPoint)
        return tempPoint
    }

    private fun mapViewPoint(view: View, x: Float, y: Float): FloatArray {
        tempMatrix.reset()
        // The view's own matrix (scale, rotation and translation about its pivot) followed by its
        // left/top offset maps its local frame into this layout; callers treat the result as local
        // coordinates, where 0..width and 0..height cover the view.
        tempMatrix.set(view.matrix)
        tempMatrix.postTranslate(view.left.toFloat(), view.top.toFloat())
        tempPoint[0] = x
        tempPoint[1] = y
        matrixHelper.inverseMapPoints(tempMatrix, tempPoint)
        return tempPoint
    }

    /**
     * Starts a pinch when another finger touches. It marks dragging, fixes the first finger at its
     * last position and the new finger at its touch point, and captures the start scale and
     * rotation; it returns false when no trim resolves.
     */
    private fun beginMultiTouch(event: MotionEvent): Boolean {
        resolveTrim(trimIndex)?.let { trim ->
            val maskData = trim.source.maskData
            dragging = true
            val index = event.actionIndex
            downX = lastX
            downY = lastY
            startX = event.getX(index)
            startY = event.getY(index)
            anchorX = startX
            anchorY = startY
            startScaleX = maskData.scaleX
            startScaleY = maskData.scaleY
            // The new finger may take index 0 or 1, so the operands are swapped to keep
            // startRotation matched to angleBetween(pointer 0, pointer 1) as used in
            // translateHandler; any other index keeps the previous startRotation.
            when (index) {
                0 -> startRotation = matrixHelper.angleBetween(startX, startY, downX, downY) - maskData.rotation
                1 -> startRotation = matrixHelper.angleBetween(downX, downY, startX, startY) - maskData.rotation
            }
            return true
        }
        return false
    }

    /**
     * Null when no index or provider is bound; otherwise whatever the provider returns, looked up
     * fresh on each call.
     */
    private fun resolveTrim(index: Int?): PipTrim? {
        val safeIndex = index ?: return null
        return adapter?.getTrim(safeIndex)
    }

    /**
     * Does nothing before bind; otherwise it redraws the children before telling the listener.
     */
    private fun notifyTrimChanged() {
        val index = trimIndex ?: return
        updateMaskViews()
        maskListener?.onTrimChanged(index)
    }

    /**
     * First mapping after bind. It builds pipRectMatrix from pipRectView's laid-out matrix and
     * position, maps the surface to the pipViewRect bounds and the pipRect corners, hands them to
     * pipView, and turns the stored normalized translate into a view offset.
     */
    private fun updatePipFromSurface(
        surfaceViewRect: Rect,
        trim: PipTrim
    ) {
        val rect = pipViewRect ?: RectF().also { pipViewRect = it }
        tempRectF.set(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
        pipRectMatrix.reset()
        // pipRectView is created in bind before this method is posted.
        val rectView = pipRectView!!
        pipRectMatrix.set(rectView.matrix)
        pipRectMatrix.postTranslate(rectView.left.toFloat(), rectView.top.toFloat())
        pipRectMatrix.mapRect(rect, tempRectF)
        pipRect.x0 = 0f
        pipRect.y0 = 0f
        pipRect.x1 = surfaceViewRect.width().toFloat()
        pipRect.y1 = 0f
        pipRect.x2 = 0f
        pipRect.y2 = surfaceViewRect.height().toFloat()
        pipRect.x3 = surfaceViewRect.width().toFloat()
        pipRect.y3 = surfaceViewRect.height().toFloat()
        pipRectMatrix.mapPoints(pipRect.getValues())
        pipView?.setVertex(pipRect)
        pipView?.pipViewRect = rect
        pipView?.surfaceRect = surfaceViewRect
        // pipView gets its own copy, because pipRectMatrix is reset and rebuilt on later updates.
        pipView?.pipRectMatrix = Matrix().apply { set(pipRectMatrix) }
        val maskData = trim.source.maskData
        // Normalized translate to pixels: the value times half of pipRect.edgeLength() for x and
        // half of pipRect.diagonal() for y; the result is then rotated by the view's rotation
        // about the origin.
        val translateX = 0.5f * maskData.translateNormalizedX * pipRect.edgeLength()
        val translateY = 0.5f * maskData.translateNormalizedY * pipRect.diagonal()
        matrixHelper.rotatePoint(0f, 0f, translateX, translateY, rectView.rotation, tempPoint)
        maskData.viewTranslateX = tempPoint[0]
        maskData.viewTranslateY = tempPoint[1]
        updateMaskViews()
    }

    /**
     * Same mapping as updatePipFromSurface for a changed placement, run by syncPipLayout. It
     * writes into the given rect, copies into pipView's existing matrix, and leaves
     * maskData.viewTranslate unchanged.
     */
    private fun updatePipRectView(
        surfaceViewRect: Rect,
        rectView: EmptyMaskView,
        pipViewRectInRoot: RectF
    ) {
        tempRectF.set(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
        pipRectMatrix.reset()
        pipRectMatrix.set(rectView.matrix)
        pipRectMatrix.postTranslate(rectView.left.toFloat(), rectView.top.toFloat())
        pipRectMatrix.mapRect(pipViewRectInRoot, tempRectF)
        pipRect.x0 = 0f
        pipRect.y0 = 0f
        pipRect.x1 = surfaceViewRect.width().toFloat()
        pipRect.y1 = 0f
        pipRect.x2 = 0f
        pipRect.y2 = surfaceViewRect.height().toFloat()
        pipRect.x3 = surfaceViewRect.width().toFloat()
        pipRect.y3 = surfaceViewRect.height().toFloat()
        pipRectMatrix.mapPoints(pipRect.getValues())
        pipView?.setVertex(pipRect)
        pipView?.pipViewRect = pipViewRectInRoot
        pipView?.surfaceRect = surfaceViewRect
        // If pipView has no matrix yet, nothing is copied.
        pipView?.pipRectMatrix?.reset()
        pipView?.pipRectMatrix?.set(pipRectMatrix)
        updateMaskViews()
    }

    /**
     * On ACTION_DOWN it records the touch start and picks handlers without intercepting, so
     * children still see the event. While a child handles moves, it tracks pointer 0. It takes the
     * gesture when a second finger lands.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        val action = ev.actionMasked
        val x = ev.x
        val y = ev.y
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // ev.x is pointer 0, and for ACTION_DOWN the action index is 0, so both pairs are
                // the same point.
                val pointerIndex = ev.actionIndex
                val pointerX = ev.getX(pointerIndex)
                val pointerY = ev.getY(pointerIndex)
                downX = x
                downY = y
                lastX = x
                lastY = y
                selectHandler(pointerX, pointerY)
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Returning true intercepts, so the child receives ACTION_CANCEL and later events
                // come to onTouchEvent; the pinch start is captured here for that reason.
                beginMultiTouch(ev)
                return true
            }
            else -> {
                // ignore
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        val action = event.actionMasked
        val x = event.x
        val y = event.y

        when (action) {
            // Returning true keeps the rest of the gesture coming here when no child took
            // ACTION_DOWN.
            MotionEvent.ACTION_DOWN -> {
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val pointerCount = event.pointerCount
                val deltaX = abs(downX - x)
                val deltaY = abs(downY - y)
                // Either axis beyond the slop from the down point starts dragging, and it stays
                // set until up or cancel.
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    dragging = true
                }
                // Measured from lastX, which during moves handled here only translateHandler and
                // the pointer callbacks advance.
                val dx = x - lastX
                val dy = y - lastY
                return activeHandler(x, y, dx, dy, pointerCount, event)
            }

            MotionEvent.ACTION_UP -> {
                // An up after a drag counts as consumed; a tap returns false.
                val handled = dragging
                dragging = false
                return handled
            }

            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                return false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                return beginMultiTouch(event)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // After pointer 1 lifts, pointer 0 remains; after pointer 0 lifts, the old pointer
                // 1 becomes pointer 0 in later events. Rebasing down and last to the remaining
                // finger avoids a jump in the next dx, while activeHandler and dragging stay as
                // they are.
                when (event.actionIndex) { // 작동중을 손을 따로 뗌
                    1 -> {
                        // 터치 좌표 달라지므로 갱신
                        downX = event.getX(0)
                        downY = event.getY(0)
                        lastX = downX
                        lastY = downY
                    }
                    0 -> {
                        // 터치 좌표 달라지므로 갱신
                        downX = event.getX(1)
                        downY = event.getY(1)
                        lastX = downX
                        lastY = downY
                    }
                }
                return true // 제스쳐 처리 위해 가로채기
            }
        }
        return false
    }
}
