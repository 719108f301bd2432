/*
 * Runs an interactive mask editor over a media surface. bindMask sizes and places a mask view from
 * the play info, then posts a sync step. That step maps the surface rectangle through the mask
 * view's matrix into four corner points and a bounding rect, which the overlay and the transform
 * widget share. onInterceptTouchEvent picks a gesture handler on ACTION_DOWN by hit-testing the
 * transform widget, and onTouchEvent feeds every ACTION_MOVE to that handler with deltas from the
 * previous position. Handlers write translation, rotation and scale directly into playInfo's
 * maskData and push changes through notifyPlayInfoChanged to the views and the listener. Gesture
 * fields are seeded on down or second-finger down and read during moves, so bindMask must run
 * before touches have any effect.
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
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MaskTransformType
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.transform.PlayInfoTransform
import com.quavetia.stuckyi.extension.setInvisible
import unnamed.GeometryUtils
import unnamed.PipMaskView
import kotlin.math.abs

// 触摸事件处理器的类型别名
private typealias TouchHandler = (Float, Float, Float, Float, Int, MotionEvent) -> Boolean

class MediaMaskLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Receives the same playInfo instance that the gesture handlers mutate in place, once per
     * applied change.
     */
    interface MaskListener {
        fun onMaskChanged(playInfo: MediaPlayInfo)
    }

    interface MaskAdapter

    /**
     * Maps surface coordinates into this layout through maskView's matrix plus its left/top;
     * rebuilt on each sync.
     */
    private val rectMatrix by lazy { Matrix() }
    /**
     * Scratch rect shared by isPointInsideMask and the sync steps, so neither may rely on its
     * contents across calls.
     */
    private val tempRectF by lazy { RectF() }
    /**
     * Shared output buffer returned by rotatePoint and mapPointToParent; callers must read it
     * before the next call overwrites it.
     */
    private val tempPoint by lazy { FloatArray(2) }
    /**
     * Scratch matrix reused by rotatePoint and mapPointToParent, reset at the start of each.
     */
    private val tempMatrix by lazy { Matrix() }
    /**
     * Corners of the surface rectangle in layout coordinates after a sync; its centre plus
     * viewTranslateX/Y gives the mask centre that gestures use.
     */
    private val maskBounds = QuadVertices()

    /**
     * Created on the first bindMask; its presence is how bindMask tells a first bind from a
     * rebind.
     */
    private var mediaView: MaskOverlayView? = null
    private var maskView: EmptyMaskView? = null
    /**
     * Gesture widget whose hitTest result picks the handler; its centre is the pivot for rotate
     * and scale-rotate drags.
     */
    private var transformView: PipMaskView? = null
    private var adapter: MaskAdapter? = null
    private var mediaListener: MaskListener? = null
    /**
     * Kept by reference, so handlers change the caller's maskData directly rather than a copy.
     */
    private var playInfo: MediaPlayInfo? = null
    /**
     * Bounding box of the mapped surface rect, filled on sync; scaleRotate returns false until it
     * exists.
     */
    private var viewRect: RectF? = null

    // 触摸事件相关变量
    private var startScaleX = 0.5f
    /**
     * Mask scales captured when a scale gesture starts; every move multiplies these by a fresh
     * factor, so the scaling never compounds from frame to frame.
     */
    private var startScaleY = 0.5f
    /**
     * Gesture origin: the first-finger down point, the surviving finger after a pointer lifts, or
     * the first finger's last position when a second finger lands.
     */
    private var anchorX: Float = 0f
    private var anchorY: Float = 0f
    private var startRotation: Float = 0f
    /**
     * Previous first-finger position; each move's delta is the current position minus this.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    /**
     * Platform distance a finger must travel from the anchor before a drag counts as movement.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Gates the rotate and scale handlers so taps do nothing; ACTION_UP returns it as the consumed
     * flag and clears it.
     */
    private var isMoved: Boolean = false
    /**
     * Second finger's position when it landed, the base distance for two-finger scaling.
     */
    private var pointerStartX = 0f
    private var pointerStartY = 0f
    /**
     * Second finger's previous position, used to compute its per-move delta.
     */
    private var pointerLastX = 0f
    private var pointerLastY = 0f

    // 工具类
    private val mathUtil = GeometryUtils()
    /**
     * Computes the mask view's size, scale, rotation and offset from the play info and surface
     * size.
     */
    private val playInfoMachine = PlayInfoTransform()

    // 空操作处理器
    private val noOpHandler: TouchHandler = { _, _, _, _, _, _ -> false }

    // 当前活动的结束处理器
    private var activeEndHandler: TouchHandler = noOpHandler

    /**
     * 平移蒙版，处理边界检查并更新播放信息；双指时同时处理旋转和缩放。
     */
    private val translate: TouchHandler = handler@{ eventX, eventY, directionX, directionY, pointerCount, event ->
        val maskView = maskView ?: return@handler false
        // Without a maskView or maskData, the gesture is reported as unhandled.
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        var handled = false
        when (pointerCount) {
            // Single finger: when the point is within this layout's bounds, the move is consumed
            // even if the centre check rejects the step, so an edge drag stalls instead of falling
            // through.
            1 -> {
                // 检查指针是否在有效范围内
                if (!(eventX < 0 || eventX > width || eventY < 0 || eventY > height)) {
                    // The check tests the centre after the move, so a drag that would push the
                    // centre outside the mask view is dropped for this frame.
                    if (checkMaskCenterInScalableRange(directionX, directionY, maskData)) {
                        maskData.viewTranslateX += directionX
                        maskData.viewTranslateY += directionY
                        val global = mapPointToParent(
                            maskView,
                            maskBounds.centerX + maskData.viewTranslateX,
                            maskBounds.centerY + maskData.viewTranslateY
                        )
                        // Stores the centre as a fraction of the mask view's size, mapped from
                        // 0..size to -1..1; for example x = 300 on a width of 400 gives
                        // 300/400*2-1 = 0.5.
                        maskData.translateNormalizedX = global[0] / maskView.width * 2 - 1
                        maskData.translateNormalizedY = global[1] / maskView.height * 2 - 1
                        notifyPlayInfoChanged()
                    }
                    // Marked handled even when the translation was refused at the boundary.
                    handled = true
                }
            }
            // Two fingers translate, rotate and scale in one pass, using the baselines that
            // adjustAroundPointer stored.
            2 -> {
                val secondX = event.getX(1)
                val secondY = event.getY(1)
                // 平移量取两指移动量的平均值
                val newDirectionX = (directionX + secondX - pointerLastX) / 2
                val newDirectionY = (directionY + secondY - pointerLastY) / 2
                if (checkMaskCenterInScalableRange(newDirectionX, newDirectionY, maskData)) {
                    maskData.viewTranslateX += newDirectionX
                    maskData.viewTranslateY += newDirectionY
                    val global = mapPointToParent(
                        maskView,
                        maskBounds.centerX + maskData.viewTranslateX,
                        maskBounds.centerY + maskData.viewTranslateY
                    )
                    maskData.translateNormalizedX = global[0] / maskView.width * 2 - 1
                    maskData.translateNormalizedY = global[1] / maskView.height * 2 - 1
                }
                // Advances the second finger's baseline here; the first finger's baseline advances
                // at the end through lastX/lastY.
                pointerLastX = secondX
                pointerLastY = secondY

                // Rotation is the current finger-pair angle minus the offset captured at
                // second-finger down, so the mask keeps its angle at the moment the second finger
                // landed; Kotlin's % keeps the sign, so results can be negative.
                maskData.rotation = (mathUtil.angleBetween(eventX, eventY, secondX, secondY) - startRotation) % 360

                // The factor compares the current finger span with the span at second-finger down;
                // for example, a span of 100 that grows to 150 with startScaleX 0.8 gives 1.2,
                // which is applied.
                val distStart = mathUtil.distance(anchorX, anchorY, pointerStartX, pointerStartY)
                val scaleFactor = (mathUtil.distance(eventX, eventY, secondX, secondY) / distStart).toFloat()

                // LINEAR masks ignore pinch scaling and MIRROR masks change only scaleY; other
                // types change both axes, but only when both results stay in 0.01..3.
                when (maskData.type) {
                    MaskType.LINEAR -> {}
                    MaskType.MIRROR -> {
                        if (isScaleValid(startScaleY * scaleFactor)) {
                            maskData.scaleY = scaleFactor * startScaleY
                        }
                    }
                    else -> {
                        if (isScaleValid(startScaleX * scaleFactor) && isScaleValid(startScaleY * scaleFactor)) {
                            maskData.scaleX = startScaleX * scaleFactor
                            maskData.scaleY = scaleFactor * startScaleY
                        }
                    }
                }
                notifyPlayInfoChanged()
                handled = true
            }
            else -> {}
        }
        // Updated for every pointer count so the next move's delta is measured from here.
        lastX = eventX
        lastY = eventY
        handled
    }

    /**
     * 以蒙版视图区域中心为基准缩放蒙版。
     */
    private val scaleAroundCenter: TouchHandler = handler@{ eventX, eventY, directionX, directionY, pointerCount, event ->
        if (!isMoved) return@handler false
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        val viewRect = viewRect ?: return@handler false
        val centerX = (viewRect.left + viewRect.right) / 2
        val centerY = (viewRect.top + viewRect.bottom) / 2
        activeEndHandler(eventX, eventY, directionX, directionY, pointerCount, event)
        val distStart = mathUtil.distance(anchorX, anchorY, centerX, centerY)
        val scaleFactor = (mathUtil.distance(eventX, eventY, centerX, centerY) / distStart).toFloat()

        when (maskData.type) {
            MaskType.LINEAR -> {}
            MaskType.MIRROR -> {
                if (isScaleValid(startScaleY * scaleFactor)) {
                    maskData.scaleY = scaleFactor * startScaleY
                }
            }
            else -> {
                if (isScaleValid(startScaleX * scaleFactor) && isScaleValid(startScaleY * scaleFactor)) {
                    maskData.scaleX = startScaleX * scaleFactor
                    maskData.scaleY = scaleFactor * startScaleY
                }
            }
        }
        notifyPlayInfoChanged()
        true
    }

    /**
     * 以变换控件中心为基准缩放蒙版，并调用结束处理器处理旋转。
     */
    private val scaleRotate: TouchHandler = handler@{ eventX, eventY, directionX, directionY, pointerCount, event ->
        if (!isMoved) return@handler false
        // Scales around the transform widget's centre, then lets the chained end handler update
        // rotation, and notifies once for both changes.
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        if (viewRect == null) return@handler false
        val pipMaskView = transformView ?: return@handler false
        // Centre of the widget in this layout's coordinates, from its x/y position plus half its
        // size.
        val maskViewX = pipMaskView.x + pipMaskView.width / 2
        val maskViewY = pipMaskView.y + pipMaskView.height / 2
        val distStart = mathUtil.distance(anchorX, anchorY, maskViewX, maskViewY)
        val scaleFactor = (mathUtil.distance(eventX, eventY, maskViewX, maskViewY) / distStart).toFloat()

        // Both axes scale together, and the step is skipped unless both stay in range, which keeps
        // the aspect ratio.
        if (isScaleValid(startScaleX * scaleFactor) && isScaleValid(startScaleY * scaleFactor)) {
            maskData.scaleX = startScaleX * scaleFactor
            maskData.scaleY = scaleFactor * startScaleY
        }
        // activeEndHandler is rotateAroundCenter when this handler was selected, so one drag both
        // resizes and rotates.
        activeEndHandler(eventX, eventY, directionX, directionY, pointerCount, event)
        notifyPlayInfoChanged()
        true
    }

    /**
     * 以变换控件中心为基准旋转蒙版。
     */
    private val rotateAroundCenter: TouchHandler = handler@{ eventX, eventY, _, _, _, _ ->
        if (!isMoved) return@handler false
        // Changes rotation only and does not notify; rotate and scaleRotate wrap it and send the
        // update.
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        val pipMaskView = transformView ?: return@handler false
        val centerX = pipMaskView.x + pipMaskView.width / 2
        val centerY = pipMaskView.y + pipMaskView.height / 2
        // startRotation was set on down to the touch angle minus the current rotation; for
        // example, rotation 10 and a touch at 45° give 35, so dragging to 90° yields 55.
        maskData.rotation = ((computeAngleBetween(centerX, centerY, eventX, eventY) - startRotation) % 360).toFloat()
        true
    }

    /**
     * Wraps rotateAroundCenter with a notification and always reports the move as consumed, even
     * when the inner handler bailed out.
     */
    private val rotate: TouchHandler = { eventX, eventY, directionX, directionY, pointerCount, event ->
        rotateAroundCenter(eventX, eventY, directionX, directionY, pointerCount, event)
        notifyPlayInfoChanged()

        true
    }

    /**
     * 沿蒙版局部 X 轴缩放蒙版。
     */
    private val scaleXHandler: TouchHandler = handler@{ eventX, eventY, _, _, _, _ ->
        if (!isMoved) return@handler false
        // Scales the mask along its own x axis by projecting the anchor, touch and centre into the
        // mask's rotated frame.
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        val centerX = maskBounds.centerX + maskData.viewTranslateX
        val centerY = maskBounds.centerY + maskData.viewTranslateY

        // 相对视图中心的偏移量
        val offsetX = centerX - this@MediaMaskLayout.width / 2f
        // Every point gets the same shift and the same rotation by the negated mask angle, so the
        // shift cancels in the differences below and only the projection onto the mask's local x
        // axis remains.
        val offsetY = centerY - this@MediaMaskLayout.height / 2f
        val angle = -maskData.rotation

        // 将所有点转换到mask的局部坐标系
        val localAnchorX = rotatePoint(anchorX, anchorY, offsetX, offsetY, angle)[0]
        // Each rotatePoint call overwrites tempPoint, so the component is taken immediately.
        val localEventX = rotatePoint(eventX, eventY, offsetX, offsetY, angle)[0]
        val localCenterX = rotatePoint(centerX, centerY, offsetX, offsetY, angle)[0]

        // 计算在局部坐标系中的距离
        val distStart = localAnchorX - localCenterX
        // The sign of each distance tells which side of the centre the finger is on.
        val distNow = localEventX - localCenterX
        // 拖过中心点时缩放压到最小值
        if (Math.signum(distStart) != Math.signum(distNow)) {
            // Crossing the centre (or a start exactly on it, where signum is 0) pins scaleX to
            // 0.01, the lower bound of isScaleValid, and notifies only if the value actually
            // changes.
            if (maskData.scaleX != 0.01f) {
                maskData.scaleX = 0.01f
                notifyPlayInfoChanged()
            }
            return@handler false
        }
        // Ratio of current to starting distance from the centre along the local axis; for example,
        // 150 against 100 gives 1.5.
        val scaleFactor = abs(distNow) / abs(distStart)
        // When growing, the start scale is floored at 0.1, so a mask that starts at 0.01 with
        // factor 2 becomes 0.2 instead of 0.02 and can recover from the minimum.
        val scaleUpdate = scaleFactor * if (scaleFactor > 1f) startScaleX.coerceAtLeast(0.1f) else startScaleX
        if (isScaleValid(scaleUpdate)) {
            maskData.scaleX = scaleUpdate
            notifyPlayInfoChanged()
        }
        true
    }

    /**
     * 沿蒙版局部 Y 轴缩放蒙版。
     */
    private val scaleYHandler: TouchHandler = handler@{ eventX, eventY, _, _, _, _ ->
        if (!isMoved) return@handler false
        // Same projection as scaleXHandler, but reads the local y component and writes scaleY.
        val maskData = playInfo?.transform?.maskData ?: return@handler false
        val centerX = maskBounds.centerX + maskData.viewTranslateX
        val centerY = maskBounds.centerY + maskData.viewTranslateY

        // 相对视图中心的偏移量
        val offsetX = centerX - this@MediaMaskLayout.width / 2f
        val offsetY = centerY - this@MediaMaskLayout.height / 2f
        val angle = -maskData.rotation

        // 将所有点转换到mask的局部坐标系
        val localAnchorY = rotatePoint(anchorX, anchorY, offsetX, offsetY, angle)[1]
        val localEventY = rotatePoint(eventX, eventY, offsetX, offsetY, angle)[1]
        val localCenterY = rotatePoint(centerX, centerY, offsetX, offsetY, angle)[1]

        // 计算在局部坐标系中的距离
        val distStart = localAnchorY - localCenterY
        val distNow = localEventY - localCenterY
        // 拖过中心点时缩放压到最小值
        if (Math.signum(distStart) != Math.signum(distNow)) {
            if (maskData.scaleY != 0.01f) {
                maskData.scaleY = 0.01f
                notifyPlayInfoChanged()
            }
            return@handler false
        }
        val scaleFactor = abs(distNow) / abs(distStart)
        // Same 0.1 floor on growth as the x axis.
        val scaleUpdate = scaleFactor * if (scaleFactor > 1f) startScaleY.coerceAtLeast(0.1f) else startScaleY
        if (isScaleValid(scaleUpdate)) {
            maskData.scaleY = scaleUpdate
            notifyPlayInfoChanged()
        }
        true
    }

    // 当前活动的触摸处理器
    private var activeHandler: TouchHandler = translate

    /**
     * 计算目标点相对于锚点的角度（度）。
     * 公式：atan2(dy, dx)，其中 dx = targetX - anchorX，dy = targetY - anchorY。
     */
    private fun computeAngleBetween(anchorX: Float, anchorY: Float, targetX: Float, targetY: Float): Double {
        // Returns degrees in -180..180 from atan2, measured from the anchor to the target.
        val dx = targetX - anchorX
        val dy = targetY - anchorY
        return Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble()))
    }

    /**
     * 检查缩放因子是否在允许范围内。
     * @param scale 待检查的缩放因子
     * @return 如果缩放因子在 0.01 到 3 之间，返回 true；否则返回 false
     */
    private fun isScaleValid(scale: Float): Boolean {
        // Inclusive on both ends; NaN or infinite factors from a zero start distance fail this
        // test and leave the scale unchanged.
        return scale in 0.01f..3f
    }

    /**
     * 检查蒙版中心点移动后是否在允许范围内。
     * @param directionX X 方向的移动距离
     * @param directionY Y 方向的移动距离
     * @param maskData 蒙版数据
     * @return 如果中心点在范围内，返回 true；否则返回 false
     */
    private fun checkMaskCenterInScalableRange(
        directionX: Float,
        directionY: Float,
        maskData: MaskData
    ): Boolean {
        // Tests the mask centre after the proposed move, not its current position.
        val centerX = maskBounds.centerX + maskData.viewTranslateX + directionX
        val centerY = maskBounds.centerY + maskData.viewTranslateY + directionY
        return isPointInsideMask(centerX, centerY)
    }

    /**
     * 根据按下位置选择触摸处理器。
     * @return 如果命中变换控件并选中处理器，返回 true
     */
    private fun selectTouchHandler(touchX: Float, touchY: Float): Boolean {
        // Every new gesture falls back to translate with no chained handler unless the widget
        // reports a hit.
        activeHandler = translate
        activeEndHandler = noOpHandler
        val pipView = transformView ?: return false
        // A missing widget or a missed hit leaves translate active and returns false.
        val actionType = pipView.hitTest(touchX, touchY) ?: return false
        when (actionType) {
            // Captures the touch angle relative to the current rotation so that rotating starts
            // without a jump.
            MaskTransformType.ROTATE -> {
                val data = playInfo?.transform?.maskData ?: return false
                activeHandler = rotate
                val centerX = pipView.x + pipView.width / 2
                val centerY = pipView.y + pipView.height / 2
                // Uses the widget's centre, matching the pivot that rotateAroundCenter uses during
                // moves.
                startRotation = computeAngleBetween(centerX, centerY, touchX, touchY).toFloat() - data.rotation
            }

            // Both scales are captured even for a single-axis drag, so the stored baselines stay
            // consistent.
            MaskTransformType.SCALE_X -> {
                val data = playInfo?.transform?.maskData ?: return false
                activeHandler = scaleXHandler
                startScaleX = data.scaleX
                startScaleY = data.scaleY
            }

            MaskTransformType.SCALE_Y -> {
                val data = playInfo?.transform?.maskData ?: return false
                activeHandler = scaleYHandler
                startScaleX = data.scaleX
                startScaleY = data.scaleY
            }

            // Chains rotateAroundCenter as the end handler and seeds both the scale and rotation
            // baselines from one touch.
            MaskTransformType.SCALE_ROTATE -> {
                val data = playInfo?.transform?.maskData ?: return false
                activeHandler = scaleRotate
                // Cleared back to noOpHandler on the next gesture start.
                activeEndHandler = rotateAroundCenter
                startScaleX = data.scaleX
                startScaleY = data.scaleY
                val centerX = pipView.x + pipView.width / 2
                val centerY = pipView.y + pipView.height / 2
                startRotation = computeAngleBetween(centerX, centerY, touchX, touchY).toFloat() - data.rotation
            }

            else -> return false
        }
        // Reached only for the four known hit types; other types return false before this.
        return true
    }

    /**
     * 刷新蒙版状态。
     */
    fun refreshMask() {
        // Re-applies current maskData to the overlay and widget without calling the listener.
        refreshMaskState()
    }

    /**
     * 初始化蒙版视图并绑定播放信息。
     * @param adapter 蒙版适配器
     * @param listener 蒙版变化监听器
     * @param playInfo 播放信息
     * @param surfaceViewRect 表面视图的矩形区域
     */
    fun bindMask(
        adapter: MaskAdapter,
        listener: MaskListener,
        playInfo: MediaPlayInfo?,
        surfaceViewRect: Rect
    ) {
        // Stored before either branch, because both branches read playInfo.
        this.adapter = adapter
        this.mediaListener = listener
        this.playInfo = playInfo

        // Rebind: the views exist, so only the mask view's geometry is recomputed, and the sync is
        // posted again.
        if (mediaView != null) {
            mediaView!!.mediaPlayInfo = playInfo
            // playInfo and its transform must be non-null here; a null throws at the !!.
            val transform = playInfoMachine.computeTransform(
                playInfo!!, SizeCompat(surfaceViewRect.width(), surfaceViewRect.height()), false, true
            )
            val rect = RectF(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
            val pipRect = playInfoMachine.calculatePosition(
                playInfo.transform!!.userRotationF, rect, transform
            )

            // Sized to the computed rect and centred by constraining all four edges to the parent
            // (id 0).
            maskView!!.layoutParams = ConstraintLayout.LayoutParams(pipRect.width, pipRect.height).apply {
                startToStart = 0
                endToEnd = 0
                topToTop = 0
                bottomToBottom = 0
            }
            maskView!!.run {
                scaleX = pipRect.scaleX
                scaleY = pipRect.scaleY
                rotation = pipRect.rotation
                translationX = pipRect.translateX
                translationY = pipRect.translateY
                requestLayout()
            }
            // Posted so the sync reads maskView's matrix and position after the requested layout
            // has had a chance to run.
            post {
                syncMaskLayout(surfaceViewRect)
            }
        } else {
            // First bind: child order sets drawing order, so the overlay draws under the transform
            // widget, which draws under the mask view.
            mediaView = MaskOverlayView(context).apply {
                mediaPlayInfo = playInfo
                layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = 0
                    endToEnd = 0
                    topToTop = 0
                    bottomToBottom = 0
                }
            }
            this.addView(mediaView)
            // Size 0 with all four edges constrained to the parent makes the widget fill this
            // layout.
            transformView = PipMaskView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = 0
                    endToEnd = 0
                    topToTop = 0
                    bottomToBottom = 0
                }
            }
            addView(transformView)

            val transform = playInfoMachine.computeTransform(
                playInfo!!, SizeCompat(surfaceViewRect.width(), surfaceViewRect.height()), false, true
            )
            val rect = RectF(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
            val pipRect = playInfoMachine.calculatePosition(
                playInfo.transform!!.userRotationF, rect, transform
            )

            // The mask view may already exist from an earlier pass, so it is added only once.
            if (maskView == null) {
                maskView = EmptyMaskView(context)
                addView(maskView)
            }

            maskView!!.layoutParams = ConstraintLayout.LayoutParams(pipRect.width, pipRect.height).apply {
                startToStart = 0
                endToEnd = 0
                topToTop = 0
                bottomToBottom = 0
            }
            maskView!!.run {
                scaleX = pipRect.scaleX
                scaleY = pipRect.scaleY
                rotation = pipRect.rotation
                translationX = pipRect.translateX
                translationY = pipRect.translateY
                requestLayout()
            }
            // Runs the same sync steps as a rebind, deferred until the new children have been laid
            // out.
            post {
                syncMaskLayoutDeferred(surfaceViewRect)
            }
        }
    }

    /**
     * 拦截触摸事件，记录按下位置并选择处理器；第二根手指按下时拦截。
     * @param ev MotionEvent 对象
     * @return 如果拦截事件，返回 true；否则返回 false
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Never intercepts single-finger down or move events, so children still see them; a second
        // finger takes over the gesture.
        if (ev == null) return false

        val action = ev.actionMasked
        val eventX = ev.x
        val eventY = ev.y

        when (action) {
            // Gesture setup happens here, because this method sees ACTION_DOWN even when a child
            // consumes it.
            MotionEvent.ACTION_DOWN -> {
                val pointerIndex = ev.actionIndex
                val touchX = ev.getX(pointerIndex)
                val touchY = ev.getY(pointerIndex)
                // The anchor and last position start at the down point, so the first move's delta
                // and slop check measure from here.
                anchorX = eventX
                anchorY = eventY
                lastX = eventX
                lastY = eventY
                // 选择 activeHandler
                selectTouchHandler(touchX, touchY)
            }

            // Seeds the two-finger baselines, then steals the stream from any child.
            MotionEvent.ACTION_POINTER_DOWN -> {
                adjustAroundPointer(ev)
                return true
            }

            // Keeps lastX/lastY current while a child owns the gesture, so a later takeover does
            // not jump.
            MotionEvent.ACTION_MOVE -> {
                lastX = eventX
                lastY = eventY
            }
        }
        // Down and move events fall through to here and are not intercepted.
        return false
    }

    /**
     * 处理触摸事件，支持平移、旋转、缩放等操作。
     * @param event MotionEvent 对象
     * @return 如果事件被消费，返回 true；否则返回 false
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Moves go to whichever handler selectTouchHandler chose on down.
        if (event == null) return false

        val action = event.actionMasked
        val eventX = event.x
        val eventY = event.y

        when (action) {
            // Claims the stream so later moves reach this view when no child consumed the down.
            MotionEvent.ACTION_DOWN -> return true

            MotionEvent.ACTION_POINTER_DOWN -> {
                return adjustAroundPointer(event)
            }

            // The surviving finger becomes the new anchor and last position, so single-finger
            // dragging continues without a jump; lifts at index 2 or higher change nothing.
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                when (pointerIndex) {
                    0 -> {
                        val remainingX = event.getX(1)
                        val remainingY = event.getY(1)
                        anchorX = remainingX
                        anchorY = remainingY
                        lastX = remainingX
                        lastY = remainingY
                    }
                    1 -> {
                        val remainingX = event.getX(0)
                        val remainingY = event.getY(0)
                        anchorX = remainingX
                        anchorY = remainingY
                        lastX = remainingX
                        lastY = remainingY
                    }
                }
            }

            // event.x and event.y are the first pointer, so deltas track that finger; the second
            // finger is read inside the handlers.
            MotionEvent.ACTION_MOVE -> {
                val pointerCount = event.pointerCount
                // Per-axis distance from the anchor, compared against the slop on each axis
                // separately.
                val globalDeltaX = abs(anchorX - eventX)
                val globalDeltaY = abs(anchorY - eventY)

                // Once set, isMoved stays true until up or cancel, even if the finger returns
                // inside the slop.
                if (globalDeltaX > touchSlop || globalDeltaY > touchSlop) {
                    isMoved = true
                }

                // Delta since the previous event; the handlers, not this method, advance
                // lastX/lastY.
                val directionX = eventX - lastX
                val directionY = eventY - lastY

                // The handler's result becomes this method's result for the move.
                return activeHandler(eventX, eventY, directionX, directionY, pointerCount, event)
            }

            // Consumes the up only when the gesture moved past the slop or used two fingers.
            MotionEvent.ACTION_UP -> {
                val handled = isMoved
                isMoved = false
                return handled
            }

            // Clears the movement flag without consuming the cancel.
            MotionEvent.ACTION_CANCEL -> {
                isMoved = false
                return false
            }

            else -> return false
        }
        // Reached after ACTION_POINTER_UP.
        return true
    }

    /**
     * 处理第二根手指按下，记录起始位置、缩放和旋转。
     * @param event MotionEvent 对象
     * @return 如果有蒙版数据，返回 true
     */
    private fun adjustAroundPointer(event: MotionEvent): Boolean {
        // Without maskData nothing is seeded and the pointer-down is reported unhandled.
        val data = playInfo?.transform?.maskData ?: return false
        // A second finger counts as movement at once, so the gated handlers run without waiting
        // for the slop.
        isMoved = true

        val pointerIndex = event.actionIndex
        // The first finger's last position stands in as its starting point for the two-finger span
        // and angle.
        anchorX = lastX
        anchorY = lastY
        val pointerX = event.getX(pointerIndex)
        val pointerY = event.getY(pointerIndex)
        pointerStartX = pointerX
        pointerStartY = pointerY
        pointerLastX = pointerX
        pointerLastY = pointerY
        startScaleX = data.scaleX
        startScaleY = data.scaleY

        // The angle is always measured from the first-index finger to the second, whichever
        // landed, so it matches the pair order that translate uses on moves.
        when (pointerIndex) {
            0 -> {
                // Subtracting the current rotation keeps the mask's angle unchanged on the first
                // two-finger move.
                startRotation = mathUtil.angleBetween(pointerStartX, pointerStartY, anchorX, anchorY) - data.rotation
            }
            1 -> {
                startRotation = mathUtil.angleBetween(anchorX, anchorY, pointerStartX, pointerStartY) - data.rotation
            }
        }

        return true
    }

    /**
     * 检查点是否在蒙版范围内。
     * @param x 点的 X 坐标
     * @param y 点的 Y 坐标
     * @return 如果点在范围内，返回 true
     */
    private fun isPointInsideMask(x: Float, y: Float): Boolean {
        // Without a mask view no point counts as inside, which freezes translation.
        val maskView = maskView ?: return false
        // Converts the point into maskView's own coordinates, so the test below is against its
        // unrotated 0..width by 0..height box.
        val mapped = mapPointToParent(maskView, x, y)
        // Also overwrites tempRectF, which the sync steps use as scratch.
        tempRectF.set(0f, 0f, maskView.width.toFloat(), maskView.height.toFloat())
        return tempRectF.contains(mapped[0], mapped[1])
    }

    /**
     * 通知播放信息变化，更新 UI 和监听器。
     */
    private fun notifyPlayInfoChanged() {
        // Refreshes the views before notifying, so the listener sees views already updated with
        // the same instance.
        playInfo ?: return
        refreshMaskState()
        mediaListener?.onMaskChanged(playInfo!!)
    }

    /**
     * 刷新蒙版状态，更新视图和变换控件。
     */
    private fun refreshMaskState() {
        mediaView?.invalidate()

        // The transform widget is shown only for a mask whose type is not NONE and whose type
        // reports support; otherwise it is hidden.
        val data = playInfo?.transform?.maskData
        val isMaskViewValid =	playInfo?.let { playInfo ->
            data?.run {
            type != MaskType.NONE &&
                    type.support()
            }
        } ?: false

        if (isMaskViewValid) {
            transformView?.updateMask(maskBounds, playInfo!!)
        } else {
            transformView?.setInvisible()
        }
    }

    /**
     * 先平移再绕原点旋转，计算点变换后的坐标。
     * @param x0 点的 X 坐标
     * @param y0 点的 Y 坐标
     * @param translateX X 方向平移量
     * @param translateY Y 方向平移量
     * @param angle 旋转角度（度）
     * @return 变换后的坐标 FloatArray(2)
     */
    private fun rotatePoint(
        x0: Float,
        y0: Float,
        translateX: Float,
        translateY: Float,
        angle: Float
    ): FloatArray {
        // Reset first, because tempMatrix may still hold mapPointToParent's matrix.
        tempMatrix.reset()
        tempMatrix.postTranslate(translateX, translateY)
        // postRotate with no pivot rotates about this layout's origin, after the translation.
        tempMatrix.postRotate(angle)
        tempPoint[0] = x0
        tempPoint[1] = y0
        tempMatrix.mapPoints(tempPoint)
        // Returns the shared buffer, not a new array.
        return tempPoint
    }

    /**
     * 用视图的矩阵和位置做逆变换，把父容器中的点映射到视图坐标。
     * @param view 目标视图
     * @param localX 点的 X 坐标
     * @param localY 点的 Y 坐标
     * @return 映射后的坐标 FloatArray(2)
     */
    private fun mapPointToParent(view: View, localX: Float, localY: Float): FloatArray {
        // Combines maskView's transform with its left/top offset, the same matrix syncMaskLayout
        // builds, and hands it with the point to mathUtil.inverseMapPoints.
        tempMatrix.reset()
        tempMatrix.set(view.matrix)
        tempMatrix.postTranslate(view.left.toFloat(), view.top.toFloat())
        tempPoint[0] = localX
        tempPoint[1] = localY
        // Result is written into tempPoint and returned by reference.
        mathUtil.inverseMapPoints(tempMatrix, tempPoint)
        return tempPoint
    }

    /**
     * 同步蒙版布局，更新视图顶点和播放信息。
     * @param surfaceViewRect 表面视图的矩形区域
     */
    private fun syncMaskLayout(surfaceViewRect: Rect) {
        // Allocated once on the first sync, then reused in place.
        viewRect = viewRect ?: RectF()
        tempRectF.set(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
        rectMatrix.reset()

        // Requires maskView to exist and have been laid out, which the posting in bindMask
        // arranges.
        rectMatrix.set(maskView!!.matrix)
        rectMatrix.postTranslate(maskView!!.left.toFloat(), maskView!!.top.toFloat())

        // Stores the axis-aligned bounds of the mapped surface rect in viewRect, which scaleRotate
        // requires.
        rectMatrix.mapRect(viewRect!!, tempRectF)

        // 1. 设置原始蒙版方块的四个顶点 (0,0, w,0, 0,h, w,h)
        maskBounds.x0 = 0f;
        maskBounds.y0 = 0f
        maskBounds.x1 = surfaceViewRect.width().toFloat();
        maskBounds.y1 = 0f
        maskBounds.x2 = 0f;
        maskBounds.y2 = surfaceViewRect.height().toFloat()
        maskBounds.x3 = surfaceViewRect.width().toFloat();
        maskBounds.y3 = surfaceViewRect.height().toFloat()

// 2. 在顶点上原地做矩阵变换，结果直接写回同一个数组
        rectMatrix.mapPoints(maskBounds.getValues())

// 3. 把顶点和区域信息传给蒙版绘制视图
        mediaView?.setVertices(maskBounds)
        mediaView?.viewRect = viewRect!!
        mediaView?.surfaceRect = surfaceViewRect
        // The overlay gets its own copy, so later resets of rectMatrix do not change what it draws
        // with.
        mediaView?.rectMatrix = Matrix().also {
            it.set(rectMatrix)
        }

        // Requires playInfo, transform and maskData to be non-null; a null throws.
        val maskData = playInfo!!.transform!!.maskData!!
        // 4.1 由归一化平移量算出平移增量
        val scaledDx = maskData.translateNormalizedX * 0.5f * maskBounds.edgeLength()
        val scaledDy = maskData.translateNormalizedY * 0.5f * maskBounds.diagonal()

        // 4.2 按蒙版视图的旋转角度换算出视图坐标下的平移量
        mathUtil.rotatePoint(
            0f, 0f,
            scaledDx, scaledDy,
            maskView!!.rotation,
            tempPoint
        )
        // viewTranslateX/Y are rebuilt from the stored normalized values, so the mask's on-screen
        // offset follows the current layout.
        maskData.viewTranslateX = tempPoint[0]
        maskData.viewTranslateY = tempPoint[1]
        refreshMaskState()
    }

    /**
     * Performs the same steps as syncMaskLayout; posted after the first bind.
     */
    private fun syncMaskLayoutDeferred(surfaceViewRect: Rect) {
        viewRect = viewRect ?: RectF()
        tempRectF.set(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat())
        rectMatrix.reset()

        rectMatrix.set(maskView!!.matrix)
        rectMatrix.postTranslate(maskView!!.left.toFloat(), maskView!!.top.toFloat())

        rectMatrix.mapRect(viewRect!!, tempRectF)

        // 1. 设置原始蒙版方块的四个顶点 (0,0, w,0, 0,h, w,h)
        maskBounds.x0 = 0f;
        maskBounds.y0 = 0f
        maskBounds.x1 = surfaceViewRect.width().toFloat();
        maskBounds.y1 = 0f
        maskBounds.x2 = 0f;
        maskBounds.y2 = surfaceViewRect.height().toFloat()
        maskBounds.x3 = surfaceViewRect.width().toFloat();
        maskBounds.y3 = surfaceViewRect.height().toFloat()

// 2. 在顶点上原地做矩阵变换，结果直接写回同一个数组
        rectMatrix.mapPoints(maskBounds.getValues())

// 3. 把顶点和区域信息传给蒙版绘制视图
        mediaView?.setVertices(maskBounds)
        mediaView?.viewRect = viewRect!!
        mediaView?.surfaceRect = surfaceViewRect
        mediaView?.rectMatrix = Matrix().also {
            it.set(rectMatrix)
        }

        val maskData = playInfo!!.transform!!.maskData!!
        // 4.1 由归一化平移量算出平移增量
        val scaledDx = maskData.translateNormalizedX * 0.5f * maskBounds.edgeLength()
        val scaledDy = maskData.translateNormalizedY * 0.5f * maskBounds.diagonal()

        // 4.2 按蒙版视图的旋转角度换算出视图坐标下的平移量
        mathUtil.rotatePoint(
            0f, 0f,
            scaledDx, scaledDy,
            maskView!!.rotation,
            tempPoint
        )
        maskData.viewTranslateX = tempPoint[0]
        maskData.viewTranslateY = tempPoint[1]
        refreshMaskState()
    }

}
