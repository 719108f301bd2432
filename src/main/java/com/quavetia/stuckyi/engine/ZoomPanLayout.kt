package com.quavetia.stuckyi.engine

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Touch layer over the preview that turns one-finger drags into a pan, two-finger pinches into a
 * scale and two-finger turns into a rotation of the content. It draws nothing itself; the renderer
 * reads the values from the listeners.
 *
 * The pan is kept as the offset of the scaled content's top-left corner from the base box, so the
 * content is centred when translateX == (scaledWidth - baseWidth) / 2. Dragging right lowers
 * translateX; a pinch keeps the content's centre where it was.
 */
class ZoomPanLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Gesture start and end, and the rotation since the gesture began (degrees). */
    interface OnGestureListener {
        fun onGestureStart()
        fun onGestureEnd()
        fun onRotate(value: Float)
    }

    /** Every change of scale or pan while a gesture runs. */
    interface OnTransformListener {
        fun onTransform(scale: Float, rotation: Float, x: Int, y: Int, hash: Int)
        fun onScale(value: Float)
        fun onTranslate(x: Int, y: Int)
    }

    /** Size changes of this layout. */
    interface OnSizeChangeListener {
        fun onSizeChanged(width: Int, height: Int)
    }

    var baseWidth = 0
        private set
    var baseHeight = 0
        private set
    val scaledWidth: Int
        get() = (baseWidth * scale).toInt()
    val scaledHeight: Int
        get() = (baseHeight * scale).toInt()

    var scale = 1f
        private set
    var translateX = 0
        private set
    var translateY = 0
        private set
    private var gestureRotation = 0f
    private var renderingHash = 0
    private var minScale = 1f
    private var maxScale = 1f

    private var gestureListener: OnGestureListener? = null
    private var sizeListener: OnSizeChangeListener? = null
    private val transformListeners = mutableListOf<OnTransformListener>()

    private var inGesture = false
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f
    private var pointerCount = 0

    fun setContentSize(width: Int, height: Int) {
        baseWidth = width
        baseHeight = height
    }

    fun setScaleRange(min: Float, max: Float) {
        minScale = min
        maxScale = max
    }

    /** Sets the state without calling any listener. */
    fun setTransform(translateX: Int, translateY: Int, scale: Float, renderingHash: Int) {
        this.translateX = translateX
        this.translateY = translateY
        this.scale = scale
        this.renderingHash = renderingHash
    }

    fun reset() {
        translateX = 0
        translateY = 0
        scale = 1f
        gestureRotation = 0f
    }

    fun setGestureListener(listener: OnGestureListener?, sizeListener: OnSizeChangeListener?) {
        gestureListener = listener
        this.sizeListener = sizeListener
    }

    fun addTransformListener(listener: OnTransformListener) {
        if (!transformListeners.contains(listener)) transformListeners.add(listener)
    }

    fun removeTransformListener(listener: OnTransformListener) {
        transformListeners.remove(listener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        sizeListener?.onSizeChanged(w, h)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                inGesture = true
                gestureRotation = 0f
                startPointers(event)
                gestureListener?.onGestureStart()
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                // The pointer that goes up still counts in this event, so it is left out.
                startPointers(event, if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1)
            }
            MotionEvent.ACTION_MOVE -> if (inGesture) move(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (inGesture) {
                inGesture = false
                gestureListener?.onGestureEnd()
            }
        }
        return true
    }

    private fun startPointers(event: MotionEvent, skip: Int = -1) {
        val pts = points(event, skip)
        pointerCount = pts.size / 2
        lastX = focusX(pts)
        lastY = focusY(pts)
        if (pointerCount >= 2) {
            lastSpan = span(pts)
            lastAngle = angle(pts)
        }
    }

    private fun move(event: MotionEvent) {
        val pts = points(event, -1)
        if (pts.size / 2 != pointerCount) {
            startPointers(event)
            return
        }
        val fx = focusX(pts)
        val fy = focusY(pts)
        var scaled = false
        if (pointerCount >= 2) {
            val s = span(pts)
            if (lastSpan > 0f && s > 0f) {
                val next = (scale * s / lastSpan).coerceIn(minScale, maxScale)
                if (next != scale) {
                    // The centre stays put: the offset grows by half the growth of the size.
                    val oldW = scaledWidth
                    val oldH = scaledHeight
                    scale = next
                    translateX += (scaledWidth - oldW) / 2
                    translateY += (scaledHeight - oldH) / 2
                    scaled = true
                }
            }
            lastSpan = s
            val a = angle(pts)
            var delta = a - lastAngle
            if (delta > 180f) delta -= 360f
            if (delta < -180f) delta += 360f
            lastAngle = a
            if (delta != 0f) {
                gestureRotation += delta
                gestureListener?.onRotate(gestureRotation)
            }
        }
        val dx = (fx - lastX).toInt()
        val dy = (fy - lastY).toInt()
        // Only whole pixels are taken; the rest is carried to the next move.
        lastX += dx
        lastY += dy
        val panned = dx != 0 || dy != 0
        translateX -= dx
        translateY -= dy
        if (!scaled && !panned) return
        for (l in transformListeners.toList()) {
            if (scaled) l.onScale(scale)
            if (panned) l.onTranslate(translateX, translateY)
            l.onTransform(scale, gestureRotation, translateX, translateY, renderingHash)
        }
    }

    private fun points(event: MotionEvent, skip: Int): FloatArray {
        val out = ArrayList<Float>()
        for (i in 0 until event.pointerCount) {
            if (i == skip) continue
            out.add(event.getX(i))
            out.add(event.getY(i))
        }
        return out.toFloatArray()
    }

    private fun focusX(p: FloatArray): Float {
        if (p.isEmpty()) return 0f
        var sum = 0f
        for (i in p.indices step 2) sum += p[i]
        return sum / (p.size / 2)
    }

    private fun focusY(p: FloatArray): Float {
        if (p.isEmpty()) return 0f
        var sum = 0f
        for (i in 1 until p.size step 2) sum += p[i]
        return sum / (p.size / 2)
    }

    private fun span(p: FloatArray): Float = hypot(p[2] - p[0], p[3] - p[1])

    private fun angle(p: FloatArray): Float =
        Math.toDegrees(atan2((p[3] - p[1]).toDouble(), (p[2] - p[0]).toDouble())).toFloat()
}
