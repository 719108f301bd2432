/*
 * Turns touch gestures into move, rotate, scale and crop requests for one captured item, and hands
 * the results to subclasses through the clamp*, apply* and onCrop*Changed hooks. It hosts one
 * reusable TransformMenuView overlay and a HitGuideView. On ACTION_DOWN, onInterceptTouchEvent
 * chooses the handler. A hit on one of the captured view's handle rects selects rotate/scale, a
 * crop edge or a queued menu action; otherwise selectAt captures the item under the finger. Each
 * ACTION_MOVE in onTouchEvent runs currentAction, while TransformSnapper adjusts deltas and
 * rotation and drives the guide lines and stroke highlight. ACTION_UP delivers a queued action
 * only for a tap, releases or clicks items by mode, and reports onGestureEnd after a drag. Gesture
 * fields such as the down point, start scale and start rotation must be set on down or
 * pointer-down before the moves read them.
 */
package com.quavetia.stuckyi.common.view.transform

import android.content.Context
import com.quavetia.stuckyi.extension.setGone
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView
import com.quavetia.stuckyi.extension.dpToPx
import unnamed.GeometryUtils
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Touch 입력으로 Contents View의 이동, 회전, 크기, Crop을 처리하는 Parent View
 */
abstract class TransformView<T> @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    companion object {
        private val TAG = TransformView::class.java.simpleName
        /**
         * Smallest width or height, in pixels, that a crop may leave. It is 40dp converted with
         * the application context when the class loads, and clampCropWidth/clampCropHeight never
         * go below it.
         */
        private val MIN_SIZE = 40f.dpToPx(StuckyiApplication.getContext()).toInt()
    }

    /**
     * Last stored position of pointer index 0. ACTION_MOVE measures its delta from here,
     * handleDrag writes it back after every move, and the crop handlers use it as the start of the
     * crop span.
     */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * Reference point for the touch-slop test and the first finger's base for pinch distance. It
     * is reset on down, on pointer-down (copied from touchX/touchY) and on pointer-up (set to the
     * remaining finger).
     */
    private var downX = 0f
    private var downY = 0f

    /**
     * Second finger's position at ACTION_POINTER_DOWN. Together with downX/downY it gives the base
     * distance that pinch scale is divided by.
     */
    private var pointerX = 0f
    private var pointerY = 0f

    /**
     * Second finger's position on the previous move, so each two-finger move can translate by that
     * finger's own per-move change.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Scale and rotation captured when the rotate handle or a second finger goes down. Moves
     * derive absolute values from these rather than adding small steps.
     */
    private var startScaleX = 0f
    private var startScaleY = 0f
    private var startRotation = 0f

    private val closeRectF by lazy { RectF() }
    private val replaceRectF by lazy { RectF() }
    private val copyRectF by lazy { RectF() }
    private val scaleRectF by lazy { RectF() }
    private val tempPoints by lazy { FloatArray(2) }

    /**
     * Becomes true once the finger passes touchSlop from the down point or a second finger lands.
     * It gates the drag, crop and rotate handlers and separates a tap from a gesture on ACTION_UP;
     * raised limits bringToFront to once per gesture.
     */
    private var moved = false
    private var raised = false
    /**
     * Platform distance in pixels a finger must travel before a touch counts as a move.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * View Status
     *
     * Event Handling에 필요한 Status를 관리
     * EDIT : 일반 Mode.
     * FOCUS: Touch Event를 처리하지 않음.
     * NOT_FOCUS_CLICKABLE: Tap 시 별도의 Event Callback(onItemClick)을 전송함.
     */
    private var mode = TransformMode.EDIT

    /**
     * A single overlay that is set up again for whichever item is captured. It is constrained to
     * fill this layout, starts gone, uses the current mode's menu, and is only added to the layout
     * in onFinishInflate.
     */
    private val contentView: TransformMenuView<T> = TransformMenuView<T>(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_CONSTRAINT,
            LayoutParams.MATCH_CONSTRAINT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
        setGone()
        setMenuMode(mode)
    }
    /**
     * Fills the layout and is added in init, before contentView, so it sits below contentView in
     * child order.
     */
    private val hitGuideView: HitGuideView = HitGuideView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_CONSTRAINT,
            LayoutParams.MATCH_CONSTRAINT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
    }

    /**
     * 재생 화면 Width Size
     */
    protected var surfaceWidth: Int = 0

    /**
     * 재생 화면 Height Size
     */
    protected var surfaceHeight: Int = 0

    protected var maxScaleX = 5f
    protected var maxScaleY = 5f

    /**
     * Focus View의 Scale이 적용된 Size (회전 중심 계산용)
     */
    private var scaledWidth: Float? = null
    /**
     * Both are null until setContents or setContentsFromData runs; handleRotate then falls back to
     * the captured view's unscaled size.
     */
    private var scaledHeight: Float? = null
    private val snapHelper = TransformSnapper()

    /**
     * Runs after contentView, hitGuideView and snapHelper exist. Snapper center changes toggle the
     * guide lines, and rotation snap changes toggle the stroke highlight.
     */
    init {
        addView(hitGuideView)
        snapHelper.setOnHorizontalCenterChanged(hitGuideView::setHorizontalVisible)
        snapHelper.setOnVerticalCenterChanged(hitGuideView::setVerticalVisible)
        snapHelper.setOnRotationSnapChanged { onFocusChanged(it) }
    }

    /**
     * Every gesture handler shares the signature (touchX, touchY, deltaX, deltaY, pointerCount,
     * event). Keeping them as fields gives each a fixed identity, which ACTION_UP compares against
     * to tell crop gestures apart.
     */
    private val dragAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleDrag
    private val rotateAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleRotate
    private val cropLeftAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleCropLeft
    private val cropRightAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleCropRight
    private val cropTopAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleCropTop
    private val cropBottomAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = ::handleCropBottom

    /**
     * Reset to dragAction on every down, then possibly replaced by handleSubOptionTouch; every
     * ACTION_MOVE calls it.
     */
    private var currentAction: (Float, Float, Float, Float, Int, MotionEvent) -> Boolean = dragAction

    /**
     * In FOCUS mode this is false, and dispatch, intercept and touch handling all return false.
     */
    private val touchable: Boolean
        get() = mode != TransformMode.FOCUS

    /**
     * True when an item is captured, or always in NOT_FOCUS_CLICKABLE even with nothing captured.
     */
    private val viewCaptured: Boolean
        get() = captureView != null || mode == TransformMode.NOT_FOCUS_CLICKABLE

    /**
     * Crop Width Bound 처리
     */
    private fun clampCropWidth(absTargetRatioSpan: Float, relTargetOriginRatioSpan: Float, currentOriginRatio: Float, callback: (Float) -> Unit) {
        // Does nothing when no item is captured. currentOriginRatio is the crop ratio already
        // taken from the opposite edge.
        val captureView = captureView ?: return
        val currentContentWidth = captureView.contentsWidth
        val originWidth = originContentWidth
        val previousCropWidth = (originWidth * currentOriginRatio).toInt()

        // Example: originWidth 1000, opposite crop 0.1 gives previousCropWidth 100; a span of 50
        // plus base ratio 0.2 (200px) gives 1000-100-250 = 650, within MIN_SIZE..originWidth. A
        // negative combined span is treated as 0.
        val nextWidth = (originWidth - previousCropWidth -
            (absTargetRatioSpan + relTargetOriginRatioSpan * originWidth).coerceAtLeast(0f)).toInt()
            .let {
                when {
                    it < MIN_SIZE -> MIN_SIZE
                    it > originWidth -> originWidth
                    else -> it
                }
            }

        // The callback fires only when the width actually changes. In the example it gets
        // (1000-650-100)/1000 = 0.25, the new ratio for the dragged edge.
        if (currentContentWidth != nextWidth) {
            val targetOriginRatio = (originWidth - nextWidth - previousCropWidth) / originWidth.toFloat()
            callback(targetOriginRatio)
        }
    }

    /**
     * Crop Height Bound 처리
     */
    private fun clampCropHeight(absTargetRatioSpan: Float, relTargetOriginRatioSpan: Float, currentOriginRatio: Float, callback: (Float) -> Unit) {
        val captureView = captureView ?: return
        val currentContentHeight = captureView.contentsHeight
        val originHeight = originContentHeight
        val previousCropHeight = (originHeight * currentOriginRatio).toInt()

        // Same arithmetic as clampCropWidth, using originContentHeight and the opposite vertical
        // crop.
        val nextHeight = (originHeight - previousCropHeight -
            (absTargetRatioSpan + relTargetOriginRatioSpan * originHeight).coerceAtLeast(0f)).toInt()
            .let {
                when {
                    it < MIN_SIZE -> MIN_SIZE
                    it > originHeight -> originHeight
                    else -> it
                }
            }

        if (currentContentHeight != nextHeight) {
            val targetRatio = (originHeight - nextHeight - previousCropHeight) / originHeight.toFloat()
            callback(targetRatio)
        }
    }

    /**
     * Absolute Ratio 만큼 TranslateX
     */
    private fun translateX(absRatio: Float) {
        // Adds the delta to the current position and lets the subclass clamp the target before
        // applying it.
        val currentX = lastTranslateX
        val bounds = clampTranslateX(contentView, currentX + absRatio)
        applyTranslateX(bounds)
    }

    /**
     * Absolute Ratio 만큼 TranslateY
     */
    private fun translateY(absRatio: Float) {
        val currentY = lastTranslateY
        val bounds = clampTranslateY(contentView, currentY + absRatio)
        applyTranslateY(bounds)
    }

    /**
     * View와 독립적으로 Parent View가 사용할 수 있는 translate 동작 재정의할 수 있도록 처리
     */
    abstract fun applyTranslateX(absoluteTranslateX: Float)

    /**
     * View와 독립적으로 Parent View가 사용할 수 있는 translate 동작 재정의할 수 있도록 처리
     */
    abstract fun applyTranslateY(absoluteTranslateY: Float)

    /**
     * View와 독립적으로 Parent View가 사용할 수 있는 rotate 동작 재정의할 수 있도록 처리
     */
    abstract fun applyRotation(absoluteAngle: Float)

    /**
     * View와 독립적으로 Parent View가 사용할 수 있는 scale 동작 재정의할 수 있도록 처리
     */
    abstract fun applyScale(absoluteScaleX: Float, absoluteScaleY: Float)

    /**
     * Parent View를 기준으로 삼는 Left Crop 처리
     */
    open fun onCropLeftChanged(absoluteLeftCropRatio: Float) {

    }

    /**
     * Parent View를 기준으로 삼는 Right Crop 처리
     */
    open fun onCropRightChanged(absoluteRightCropRatio: Float) {

    }

    /**
     * Parent View를 기준으로 삼는 Top Crop 처리
     */
    open fun onCropTopChanged(absoluteTopCropRatio: Float) {

    }

    /**
     * Parent View를 기준으로 삼는 Bottom Crop 처리
     */
    open fun onCropBottomChanged(absoluteBottomCropRatio: Float) {

    }

    /**
     * Drag 기준으로 Update 동작하도록 처리
     * 멀티 터치 상태일 때는 Scale, Rotation 동작을 수행 할 수 있음.
     */
    private fun handleDrag(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        var flag = false

        // Only one or two pointers reach here, because dispatchTouchEvent drops events with more
        // than two.
        when (pointerCount) {
            2 -> {
                // Pinch: needs a captured view, which onPointerDown also requires before setting
                // up the base values.
                captureView?.let {
                    if (!raised) {
                        it.bringToFront()
                        requestLayout()
                        raised = true
                    }

                    val pointerX2 = event.getX(1)
                    val pointerY2 = event.getY(1)
                    // Half of the first finger's delta plus half of the second finger's delta
                    // gives their average movement. For example, if both fingers move 10px right,
                    // the view moves 5 + 5 = 10px.
                    translateX(deltaX / 2)
                    translateY(deltaY / 2)

                    val dX = pointerX2 - lastX
                    val dY = pointerY2 - lastY

                    translateX(dX / 2)
                    translateY(dY / 2)

                    // startRotation already subtracts the rotation at pointer-down, so angle -
                    // startRotation is that rotation plus the change in finger angle, unless the
                    // snapper returns a snapped value.
                    val angle = transformHelper.angleBetween(touchX, touchY, pointerX2, pointerY2)
                    val targetRotation = snapHelper.snapRotation(startRotation, angle)
                        ?: (angle - startRotation)
                    rotateBy(targetRotation)

                    // Current finger distance over the distance at pointer-down, times the start
                    // scale. For example, 300 / 200 = 1.5 with start scale 2 requests 3, which
                    // scaleBy then clamps.
                    val scaleFactor =
                        transformHelper.distance(touchX, touchY, pointerX2, pointerY2) /
                            transformHelper.distance(downX, downY, pointerX, pointerY)

                    scaleBy(
                        (startScaleX * scaleFactor).toFloat(),
                        (scaleFactor * startScaleY).toFloat()
                    )

                    lastX = pointerX2
                    lastY = pointerY2

                    // The handle menus are hidden while transforming; setMenuMode(mode) on UP or
                    // CANCEL shows them again.
                    it.hideMenuItem(TransformAction.Crop)
                    it.hideMenuItem(TransformAction.Copy)
                    it.hideMenuItem(TransformAction.Replace)
                    it.hideMenuItem(TransformAction.Close)
                    it.hideMenuItem(TransformAction.ScaleAndRotate)

                    flag = true
                }
            }
            1 -> {
                // A single finger moves the view only when something is captured, the finger has
                // passed the slop, and the touch is still inside 0..width and 0..height.
                if (viewCaptured && moved && !moveTouchedBounds(touchX, touchY)) {
                    // bringToFront reorders children, so a layout pass is requested; raised keeps
                    // this to once per gesture.
                    if (!raised) {
                        captureView?.bringToFront()
                        requestLayout()
                        raised = true
                    }

                    captureView?.let {
                        // viewX - captureViewLeft is the view's offset from its layout position.
                        // The snapper returns a replacement delta when it snaps, or null to keep
                        // the raw delta.
                        val absoluteDeltaX = snapHelper.snapHorizontal(viewX - captureViewLeft, deltaX, it)
                        if (absoluteDeltaX != null) {
                            translateX(absoluteDeltaX)
                        } else {
                            translateX(deltaX)
                        }

                        val absoluteDeltaY = snapHelper.snapVertical(viewY - captureViewTop, deltaY, it)
                        if (absoluteDeltaY != null) {
                            translateY(absoluteDeltaY)
                        } else {
                            translateY(deltaY)
                        }

                        it.hideMenuItem(TransformAction.Crop)
                        it.hideMenuItem(TransformAction.Copy)
                        it.hideMenuItem(TransformAction.Replace)
                        it.hideMenuItem(TransformAction.Close)
                        it.hideMenuItem(TransformAction.ScaleAndRotate)
                    }

                    flag = true
                }
            }
        }

        // Stored even when no move was applied, such as outside the bounds, so the next delta does
        // not include the skipped distance.
        this.touchX = touchX
        this.touchY = touchY
        return flag
    }

    /**
     * Scale 버튼 Drag로 View 중심 기준 Rotate, Scale 처리
     */
    private fun handleRotate(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        // Runs only after the slop is passed or a second finger has landed; a tap on the handle
        // changes nothing.
        if (moved) {
            captureView?.let {
                // The scale center uses the view's unscaled width and height, while the angle
                // center below uses the stored scaled size.
                val centerX = it.x + it.width / 2
                val centerY = it.y + it.height / 2
                val contentWidth = scaledWidth ?: it.width.toFloat()
                val contentHeight = scaledHeight ?: it.height.toFloat()

                // Angle in degrees from the content center to the finger. Minus the handle's start
                // angle set in handleSubOptionTouch, a finger on the unrotated corner direction
                // gives 0.
                val angle = Math.toDegrees(
                    atan2(
                        (touchY - (it.y + contentHeight / 2f)).toDouble(),
                        (touchX - (it.x + contentWidth / 2f)).toDouble()
                    )
                ).toFloat()
                val targetRotation = snapHelper.snapRotation(startRotation, angle)
                    ?: (angle - startRotation)
                rotateBy(targetRotation)

                // Finger distance to the center over the down point's distance. For example, 150 /
                // 100 = 1.5 times the scale captured when the handle was pressed.
                val scaleFactor =
                    transformHelper.distance(touchX, touchY, centerX, centerY) /
                        transformHelper.distance(downX, downY, centerX, centerY)

                scaleBy(
                    (startScaleX * scaleFactor).toFloat(),
                    (scaleFactor * startScaleY).toFloat()
                )

                it.hideMenuItem(TransformAction.Crop)
                it.hideMenuItem(TransformAction.Copy)
                it.hideMenuItem(TransformAction.Replace)
                it.hideMenuItem(TransformAction.Close)
            }
        }
        // Always true, so the move stream stays claimed even before the slop is passed.
        return true
    }

    private fun handleCropLeft(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        if (moved && captureView != null) {
            // A rightward drag from the stored touch point is a positive span that crops more from
            // the left; cropRight is the opposite edge's share.
            clampCropWidth((touchX - this.touchX) * 1f, baseCropLeft, cropRight, ::onCropLeftChanged)
        }
        return true
    }

    private fun handleCropRight(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        if (moved && captureView != null) {
            // Mirrored: a leftward drag gives a positive span that crops more from the right.
            clampCropWidth((this.touchX - touchX) * 1f, baseCropRight, cropLeft, ::onCropRightChanged)
        }
        return true
    }

    private fun handleCropTop(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        if (moved && captureView != null) {
            // A downward drag from the stored touch point is a positive span that crops more from
            // the top.
            clampCropHeight((touchY - this.touchY) * 1f, baseCropTop, cropBottom, ::onCropTopChanged)
        }
        return true
    }

    private fun handleCropBottom(
        touchX: Float,
        touchY: Float,
        deltaX: Float,
        deltaY: Float,
        pointerCount: Int,
        event: MotionEvent
    ): Boolean {
        if (moved && captureView != null) {
            // An upward drag is a positive span that crops more from the bottom.
            clampCropHeight((this.touchY - touchY) * 1f, baseCropBottom, cropTop, ::onCropBottomChanged)
        }
        return true
    }

    /**
     * Absolute Angle 만큼 Rotate
     */
    private fun rotateBy(absoluteAngle: Float) {
        applyRotation(absoluteAngle)
    }

    /**
     * Absolute Scale 만큼 Scale
     */
    private fun scaleBy(absoluteScaleX: Float, absoluteScaleY: Float) {
        // Each axis is clamped by the subclass before both are applied together.
        val checkScaleX = clampScaleX(contentView, absoluteScaleX)
        val checkScaleY = clampScaleY(contentView, absoluteScaleY)
        applyScale(checkScaleX, checkScaleY)
    }

    /**
     * SubMenu 제어 Event를 Consumer로 전달
     */
    abstract fun onActionChanged(subTransformAction: TransformTarget)

    /**
     * Capture 제어 Event를 Consumer로 전달
     */
    abstract fun onCaptureChanged(view: TransformMenuView<T>?)

    /**
     * Sub Menu 터치로 발생한 대기 Event
     */
    private var pendingAction: TransformTarget = TransformTarget.EmptyTarget
    /**
     * Delivers the queued sub-menu action, even when it is EmptyTarget, then clears it so each
     * action is delivered at most once.
     */
    private fun consumeAction(): TransformTarget {
        val action = pendingAction
        onActionChanged(action)
        pendingAction = TransformTarget.EmptyTarget
        return action
    }

    /**
     * Snapper 상태 변경 시 Stroke 강조 처리
     */
    private fun onFocusChanged(hasFocus: Boolean) {
        // The stroke highlight follows the snapper's rotation snap state.
        if (hasFocus) {
            contentView.highlightStroke()
        } else {
            contentView.resetStrokeColor()
        }
    }

    /**
     * Default Event on Tap
     */
    open fun onItemClick(data: T) {}

    /**
     * Multi-Gesture가 완료되었을 때 수행할 것
     */
    abstract fun onGestureEnd(viewCaptured: Boolean, mode: TransformMode)

    /**
     * View에 렌더링되어 있는 데이터를 View Item으로 변환하는 메소드
     */
    abstract fun createContentsData(data: T): ContentsData
    abstract fun buildContentsData(data: T): ContentsData
    abstract fun findItemById(id: Int): T?
    abstract fun findItemAt(x: Float, y: Float): T?
    abstract fun getItemId(data: T): Int

    /**
     * Size, translation, scale and rotation that the lookup methods report for an item;
     * setContents passes them to contentView.setupWithSize.
     */
    data class ContentsData(val width: Int, val height: Int, val tx: Float, val ty: Float, val scaleX: Float, val scaleY: Float, val rotation: Float)

    /**
     * By default these read contentView's own transform; subclasses may report the item's
     * transform instead. Gestures read them as the state at gesture start.
     */
    protected open val lastTranslateX: Float
        get() = contentView.x
    protected open val lastTranslateY: Float
        get() = contentView.y
    protected open val lastRotation: Float
        get() = contentView.rotation
    protected open val lastScaleX: Float
        get() = contentView.scaleX
    protected open val lastScaleY: Float
        get() = contentView.scaleY

    /**
     * Unscaled size used with the start scale to place the rotate handle. It is nullable for
     * overrides, in which case the captured view's size is used.
     */
    protected open val baseWidth: Int?
        get() = contentView.width
    protected open val baseHeight: Int?
        get() = contentView.height
    /**
     * The dragged edge's crop ratio before the gesture; it is added, as pixels, to the new span in
     * clampCropWidth and clampCropHeight.
     */
    protected open val baseCropLeft: Float
        get() = 0f
    protected open val baseCropRight: Float
        get() = 0f
    protected open val baseCropTop: Float
        get() = 0f
    protected open val baseCropBottom: Float
        get() = 0f

    /**
     * Current crop ratios per edge, read as the opposite edge in the crop handlers and in
     * viewWidth and viewHeight.
     */
    protected open val cropLeft: Float
        get() = 0f
    protected open val cropRight: Float
        get() = 0f
    protected open val cropTop: Float
        get() = 0f
    protected open val cropBottom: Float
        get() = 0f

    /**
     * View 위치 및 Crop이 적용된 Size 반환
     */
    protected open val viewX: Float
        get() = contentView.x
    protected open val viewY: Float
        get() = contentView.y
    /**
     * Example: a width of 500 with cropLeft 0.1 and cropRight 0.2 gives 500 * 0.7 = 350.
     */
    protected open val viewWidth: Int
        get() = (contentView.width * (1f - cropLeft - cropRight)).toInt()
    protected open val viewHeight: Int
        get() = (contentView.height * (1f - cropTop - cropBottom)).toInt()

    /**
     * Layout position only; viewX minus this is the translation the snapper works with.
     */
    protected val captureViewLeft: Int
        get() = contentView.left
    protected val captureViewTop: Int
        get() = contentView.top

    /**
     * Capture View 반환
     */
    protected var captureView: TransformMenuView<T>? = null
        private set

    /**
     * Null when nothing is captured.
     */
    val currentFocusId: Int?
        get() = captureView?.dataId

    /**
     * Does nothing for the already-focused id or a null id. The capture is made with focus = true,
     * so onCaptureChanged is not called.
     */
    fun selectFocus(itemId: Int?) {
        if (captureView?.dataId == itemId) return

        itemId?.let {
            findItemById(it)?.let { item ->
                clearGuides()
                setContents(item, true)
            }
        }
    }

    /**
     * Returns at once when nothing is captured. With viewReset true the listener is not told about
     * the release.
     */
    protected fun releaseCapture(viewReset: Boolean) {
        val captureView = captureView ?: return
        captureView.hideAllItems()
        captureView.resetState()

        this.captureView = null
        clearGuides()

        if (!viewReset) {
            onCaptureChanged(null)
        }
    }

    /**
     * Resets the snapper and hides both guide lines and the stroke highlight, so no snap state
     * carries into the next capture.
     */
    private fun clearGuides() {
        snapHelper.reset()
        hitGuideView.setVerticalVisible(false)
        hitGuideView.setHorizontalVisible(false)
        contentView.resetStrokeColor()
    }

    /**
     * Select x/y position at click action.
     * 1. 기존 Capture View가 없는 경우에도 주어진 position에 View가 있는 경우 focus on view.
     * 2. Capture View와 Position에 연결된 View가 동일한 경우 (focus off) >> Drag Action Enabled
     * 3. Capture View와 Position에 연결된 View가 다른 경우 (focus on)
     *
     */
    private fun selectAt(x: Float, y: Float) {
        // Touch selection works only in EDIT mode.
        if (mode != TransformMode.EDIT) return

        val target = findItemAt(x, y)

        // Tapping empty space never drops the current capture here; releasing on an empty tap is
        // done in onTouchEvent's ACTION_UP.
        if (target == null) {
            if (captureView != null) return

            releaseCapture(false)
            return
        }

        // Re-tapping the captured item keeps the capture, so the drag can start without resetting
        // the view.
        val captureView = captureView
        if (captureView != null && captureView.dataId == getItemId(target)) {
            return
        }

        // Capturing with focus = false makes applyCaptureView notify onCaptureChanged for a new
        // item.
        clearGuides()
        setContents(target, false)
    }

    /**
     * 서브 메뉴 터치 좌표 처리
     */
    private fun handleSubOptionTouch(x: Float, y: Float): Boolean {
        // Returns false when nothing is captured, and also when no rect is hit, so the caller
        // falls back to selectAt.
        val captureView = captureView ?: return false
        currentAction = dragAction

        tempPoints[0] = x
        tempPoints[1] = y
        // The touch is converted in tempPoints, a buffer reused across touches, through
        // captureView.mapPoints with transformHelper.mapPoint before testing the view's handle
        // rects.
        captureView.mapPoints(tempPoints, transformHelper::mapPoint)

        val targetX = tempPoints[0]
        val targetY = tempPoints[1]

        // The first rect that contains the point wins, so the scale handle takes priority over
        // close, copy, replace and the four crop edges.
        when {
            captureView.scaleRectF.contains(targetX, targetY) -> {
                currentAction = rotateAction
                startScaleX = lastScaleX
                startScaleY = lastScaleY

                // The start angle is from the center to the bottom-right corner of the scaled box.
                // For example, a 200x100 box at scale 1 gives atan2(50, 100), about 26.6 degrees.
                val scaledWidth = startScaleX * (baseWidth ?: captureView.width)
                val scaledHeight = startScaleY * (baseHeight ?: captureView.height)
                val pointerX1 = lastTranslateX + scaledWidth / 2
                val pointerY1 = lastTranslateY + scaledHeight / 2
                val pointerX2 = lastTranslateX + scaledWidth
                val pointerY2 = lastTranslateY + scaledHeight

                startRotation = Math.toDegrees(
                    atan2((pointerY2 - pointerY1).toDouble(), (pointerX2 - pointerX1).toDouble())
                ).toFloat()
                captureView.hideMenuItem(TransformAction.Crop)
                captureView.hideMenuItem(TransformAction.Copy)
                captureView.hideMenuItem(TransformAction.Replace)
                captureView.hideMenuItem(TransformAction.Close)
                Log.d(TAG, "subOption scale")
                return true
            }
            // Close, copy and replace only queue a target here; ACTION_UP delivers it if the
            // finger did not move.
            captureView.closeRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption close")

                captureView.dataId?.let {
                    pendingAction = TransformTarget.SecondaryTarget(it)
                }
                return true
            }
            captureView.copyRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption copy")

                captureView.dataId?.let {
                    pendingAction = TransformTarget.PrimaryTarget(it)
                }
                return true
            }
            captureView.replaceRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption replace")

                captureView.dataId?.let {
                    pendingAction = TransformTarget.TertiaryTarget(it)
                }
                return true
            }
            // The crop edges switch the move handler; showOptions hides the other menu items.
            captureView.cropLeftRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption crop left")
                showOptions()
                currentAction = cropLeftAction
                return true
            }
            captureView.cropRightRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption crop right")
                showOptions()
                currentAction = cropRightAction
                return true
            }
            captureView.cropTopRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption crop top")
                showOptions()
                currentAction = cropTopAction
                return true
            }
            captureView.cropBottomRectF.contains(targetX, targetY) -> {
                Log.d(TAG, "subOption crop bottom")
                showOptions()
                currentAction = cropBottomAction
                return true
            }
        }

        return false
    }

    /**
     * A crop gesture has ended; the crop it left is the one to keep.
     */
    open fun onCropCommitted() {}

    /**
     * Hides close, copy, replace and scale/rotate, leaving the crop items visible.
     */
    open fun showOptions() {
        contentView.apply {
            hideMenuItem(TransformAction.Close)
            hideMenuItem(TransformAction.Copy)
            hideMenuItem(TransformAction.Replace)
            hideMenuItem(TransformAction.ScaleAndRotate)
        }
    }

    /**
     * Captures with focus = true without the same-id check or guide reset that selectFocus does.
     */
    fun selectById(id: Int?) {
        if (id == null) return

        val target = findItemById(id)
        if (target != null) {
            setContents(target, true)
        }
    }

    /**
     * Data를 Contents View에 적용하고 Capture View로 설정함.
     */
    protected fun setContentsFromData(data: T, focus: Boolean) {
        // Same as setContents but takes its values from buildContentsData. Whether the item is new
        // is decided before setupWithSize replaces the dataId.
        val contentsData = buildContentsData(data)
        val isNewContent = contentView.dataId != getItemId(data)
        scaledWidth = contentsData.width * contentsData.scaleX
        scaledHeight = contentsData.height * contentsData.scaleY
        contentView.setupWithSize(
            contentsData.scaleX,
            contentsData.scaleY,
            contentsData.rotation,
            contentsData.tx,
            contentsData.ty,
            contentsData.width,
            contentsData.height,
            getItemId(data)
        )
        // ONLY_CROP mode forces the crop-only menu on every setup.
        if (mode == TransformMode.ONLY_CROP) {
            contentView.setMenuMode(TransformMode.ONLY_CROP)
        }
        applyCaptureView(contentView, isNewContent, focus)
    }

    /**
     * Data를 Contents View에 적용하고 Capture View로 설정함.
     */
    protected fun setContents(data: T, focus: Boolean) {
        val contentsData = createContentsData(data)
        val isNewContent = contentView.dataId != getItemId(data)
        scaledWidth = contentsData.width * contentsData.scaleX
        scaledHeight = contentsData.height * contentsData.scaleY
        contentView.setupWithSize(
            contentsData.scaleX,
            contentsData.scaleY,
            contentsData.rotation,
            contentsData.tx,
            contentsData.ty,
            contentsData.width,
            contentsData.height,
            getItemId(data)
        )
        if (mode == TransformMode.ONLY_CROP) {
            contentView.setMenuMode(TransformMode.ONLY_CROP)
        }
        applyCaptureView(contentView, isNewContent, focus)
    }

    /**
     * The last parameter controls notification: with viewReset true, neither the release nor the
     * new capture is reported.
     */
    protected fun applyCaptureView(contentView: TransformMenuView<T>?, isNewContent: Boolean, viewReset: Boolean) {
        if (contentView == null) {
            releaseCapture(viewReset)
            return
        }

        // Menu mode is reset only when the item changes, so re-selecting the same item keeps its
        // current menu state.
        if (isNewContent) {
            contentView.setMenuMode(mode)
        }

        captureView = contentView
        // Only a new item captured without viewReset reaches onCaptureChanged.
        if (!isNewContent || viewReset) {
            return
        }

        onCaptureChanged(contentView)
    }

    /**
     * Sizes are stored even before layout; onSizeChanged configures the snapper later if this view
     * has no size yet.
     */
    fun setSurfaceSize(surfaceWidth: Int, surfaceHeight: Int) {
        this.surfaceWidth = surfaceWidth
        this.surfaceHeight = surfaceHeight

        if (width <= 0 || height <= 0) {
            return
        }

        // The surface is centered. For example, a 1080 width with a 1000 surface gives left = 40,
        // using integer division.
        val left = (width - surfaceWidth) / 2
        val top = (height - surfaceHeight) / 2
        snapHelper.configure(surfaceWidth, surfaceHeight, left, top)
    }

    /**
     * Only changes the guide's layout params; requestLayout makes the new size take effect.
     */
    fun setHitGuideSize(width: Int, height: Int) {
        hitGuideView.layoutParams.width = width
        hitGuideView.layoutParams.height = height
        hitGuideView.requestLayout()
    }

    /**
     * Leaving EDIT clears any visible guides and highlight.
     */
    fun setMode(mode: TransformMode) {
        this.mode = mode
        captureView?.updateMenuVisibility(mode)

        if (mode != TransformMode.EDIT) {
            clearGuides()
        }
    }

    fun setContentParams(param: TransformMenuUI) {
        contentView.applyStrokeStyle(param)
    }

    fun resetStrokeAndRefresh() {
        contentView.showCopyButton()
    }

    /**
     * contentView is added after hitGuideView, so it is drawn above the guides.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        addView(contentView)
    }

    /**
     * Inverts the flag for the snapper's disabled setting.
     */
    fun setSnapEnabled(enabled: Boolean) {
        snapHelper.setDisabled(!enabled)
    }

    /**
     * View X limit, UI 터치 영역 제한은 parent view에서 처리
     */
    abstract fun clampTranslateX(
        child: TransformMenuView<T>,
        translateX: Float
    ): Float

    /**
     * Receives the requested absolute scale from scaleBy and returns the one to apply.
     */
    abstract fun clampScaleX(
        child: TransformMenuView<T>,
        scaleX: Float
    ): Float

    abstract fun clampScaleY(
        child: TransformMenuView<T>,
        scaleY: Float
    ): Float

    /**
     * View Y limit, UI 터치 영역 제한은 parent view에서 처리
     */
    abstract fun clampTranslateY(
        child: TransformMenuView<T>,
        translateY: Float
    ): Float

    /**
     * Supplies angleBetween, distance and mapPoint for the gesture math.
     */
    protected val transformHelper = GeometryUtils()

    /**
     * Uncropped content size in pixels, which the crop ratios are relative to in clampCropWidth
     * and clampCropHeight.
     */
    abstract val originContentWidth: Int

    abstract val originContentHeight: Int

    /**
     * Dispatch 때부터 이벤트 처리 하지 않으려면 여기서 처리
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Events with more than two pointers, or arriving while disabled, are dropped before
        // children see them.
        if (!touchable) return false

        when {
            ev != null && ev.pointerCount > 2 -> return false
            ev != null && !isEnabled -> return false
            else -> return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * True when the point is outside 0..width or 0..height of this view.
     */
    private fun moveTouchedBounds(absoluteTouchX: Float, absoluteTouchY: Float): Boolean {
        return when {
            absoluteTouchX < 0 -> true
            absoluteTouchX > width -> true
            absoluteTouchY < 0 -> true
            absoluteTouchY > height -> true
            else -> false
        }
    }

    fun releaseFocus() {
        // Releases without calling onCaptureChanged.
        releaseCapture(true)
    }

    fun resetContent() {
        contentView.dimCopyButton()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!touchable) return false

        if (ev == null) return false
        val action = ev.actionMasked
        val focusX = ev.x
        val focusY = ev.y

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // For ACTION_DOWN the action index is 0, so this is the same point as focusX and
                // focusY.
                val pointerId = ev.actionIndex
                val pointerX1 = ev.getX(pointerId)
                val pointerY1 = ev.getY(pointerId)
                downX = focusX
                downY = focusY
                touchX = focusX
                touchY = focusY

                // Every new touch starts as a drag until a handle hit changes the action.
                currentAction = dragAction
                if (captureView == null || !handleSubOptionTouch(pointerX1, pointerY1)) {
                    selectAt(focusX, focusY)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Restores the menu that the gesture handlers hid.
                captureView?.setMenuMode(mode)
            }
            // Always intercepts a second finger so onTouchEvent handles the pinch.
            MotionEvent.ACTION_POINTER_DOWN -> {
                onPointerDown(ev)
                return true
            }
            // Keeps the touch point current while children get the events, and intercepts only
            // when nothing is captured.
            MotionEvent.ACTION_MOVE -> {
                touchX = focusX
                touchY = focusY
                return !viewCaptured
            }
        }

        return !viewCaptured
    }

    /**
     * Reconfigures the snapper with the centered surface offset whenever this view gets a real
     * size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w > 0 && h > 0) {
            val left = (w - surfaceWidth) / 2
            val top = (h - surfaceHeight) / 2
            snapHelper.configure(surfaceWidth, surfaceHeight, left, top)
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!touchable) return false

        if (ev == null) return false
        val action = ev.actionMasked
        val focusX = ev.x
        val focusY = ev.y

        when (action) {
            // Claims the gesture only when something is captured or the mode is clickable.
            MotionEvent.ACTION_DOWN -> {
                return viewCaptured
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                return onPointerDown(ev)
            }
            // Moves the reference point to the finger that stays, so the next one-finger delta
            // does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                if (!viewCaptured) return false

                when (ev.actionIndex) {
                    0 -> {
                        val pointerX1 = ev.getX(1)
                        val pointerY1 = ev.getY(1)
                        downX = pointerX1
                        downY = pointerY1
                        touchX = downX
                        touchY = downY
                    }
                    1 -> {
                        val pointerX1 = ev.getX(0)
                        val pointerY1 = ev.getY(0)
                        downX = pointerX1
                        downY = pointerY1
                        touchX = downX
                        touchY = downY
                    }
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerCount = ev.pointerCount
                // Slop is measured from the down point, not per move; once moved is set, it stays
                // set until UP or CANCEL.
                val diffX = abs(downX - focusX)
                val diffY = abs(downY - focusY)
                if (diffX > touchSlop || diffY > touchSlop) {
                    moved = true
                }

                // Delta since the last stored touch, passed to whichever handler is current.
                val deltaX = focusX - touchX
                val deltaY = focusY - touchY
                return currentAction(focusX, focusY, deltaX, deltaY, pointerCount, ev)
            }
            MotionEvent.ACTION_UP -> {
                // After a gesture, any queued menu action is discarded rather than delivered.
                val result = if (moved) {
                    pendingAction = TransformTarget.EmptyTarget
                    viewCaptured
                } else if (viewCaptured) {
                    // For a tap, an empty queue in EDIT mode with no item under the down point
                    // releases the capture; in NOT_FOCUS_CLICKABLE mode the item under the down
                    // point is reported to onItemClick.
                    val event = consumeAction()
                    if (event is TransformTarget.EmptyTarget
                        && mode == TransformMode.EDIT
                        && findItemAt(downX, downY) == null) {
                        releaseCapture(false)
                    } else if (mode == TransformMode.NOT_FOCUS_CLICKABLE) {
                        val item = findItemAt(downX, downY)
                        if (item != null) {
                            onItemClick(item)
                        }
                    }
                    true
                } else false

                // Restores the menu and clears the guides for every UP, whether it was a tap or a
                // gesture.
                captureView?.setMenuMode(mode)
                clearGuides()

                // The first argument is true when the gesture used one of the four crop handlers.
                if (moved) {
                    onGestureEnd(
                        currentAction == cropBottomAction
                            || currentAction == cropLeftAction
                            || currentAction == cropRightAction
                            || currentAction == cropTopAction,
                        mode
                    )
                }

                // Resets per-gesture flags so the next touch starts fresh.
                moved = false
                raised = false

                return result
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel resets the flags but skips the menu, guide and callback work done on UP.
                moved = false
                raised = false
                return false
            }
        }

        return false
    }

    private fun onPointerDown(ev: MotionEvent): Boolean {
        // Multi-touch needs a captured view or NOT_FOCUS_CLICKABLE mode; otherwise this returns
        // false.
        return when (captureView != null || mode == TransformMode.NOT_FOCUS_CLICKABLE) {
            true -> {
                // A second finger counts as movement at once, so ACTION_UP treats the touch as a
                // gesture.
                moved = true
                val pointerId = ev.actionIndex
                downX = touchX
                downY = touchY
                pointerX = ev.getX(pointerId)
                pointerY = ev.getY(pointerId)
                lastX = pointerX
                lastY = pointerY

                startScaleX = lastScaleX
                startScaleY = lastScaleY

                // The angle is taken in the direction of pointer index order, matching how
                // handleDrag measures it from index 0 to 1, and the current rotation is subtracted
                // so later angle differences add to it.
                when (pointerId) {
                    0 -> {
                        startRotation =
                            transformHelper.angleBetween(pointerX, pointerY, downX, downY) - lastRotation
                    }
                    1 -> {
                        startRotation =
                            transformHelper.angleBetween(downX, downY, pointerX, pointerY) - lastRotation
                    }
                }

                return true
            }
            else -> false
        }
    }
}
