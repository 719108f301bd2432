/*
 * Draws the on-screen guide for the current video mask on top of the media. onDraw reads the mask
 * type from mediaPlayInfo and hands off to one drawing routine per shape. Each routine places the
 * mask at the center of the QuadVertices quad plus the mask's view translation. It sizes the shape
 * from pickSideLength() times the mask scale and rotates it by the user rotation plus the mask
 * rotation. linePaint and circlePaint are shared and changed by several routines, so each routine
 * sets the style it needs before drawing; callers set mediaPlayInfo and the quad, then request a
 * redraw themselves.
 */
package com.quavetia.stuckyi.common.view.mask

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withRotation
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.extension.aspectRatio
import com.quavetia.stuckyi.extension.dpToPx
import com.fendezo.vitacn.R
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import unnamed.GeometryUtils

class MaskOverlayView(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : View(context, attrs, defStyle) {
    constructor(context: Context) : this(context, null, 0)

    init {
        // A software layer gives the view its own offscreen buffer, so the CLEAR-mode disc in
        // drawHandle erases only pixels this view has already drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    companion object {
        /**
         * When true, onDraw also outlines the quad in red, which shows whether the vertices line
         * up with the media.
         */
        private const val DEBUG = false
    }

    var viewRect: RectF? = null
    var surfaceRect: Rect? = null

    var mediaPlayInfo: MediaPlayInfo? = null

    private var vertices = QuadVertices()
    /**
     * Radius of the handle circle in pixels, converted from 6 dp.
     */
    private val radius = 6f.dpToPx(context)
    /**
     * Scratch buffer that rotatePoint writes into; it is reused, so each result must be read
     * before the next call overwrites it.
     */
    private val point = FloatArray(2)

    private val arcHelper = GeometryUtils()

    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private val highlightColor = Color.parseColor("#ffea25")
    /**
     * drawHandle switches this paint between a clearing fill and a highlight stroke and then puts
     * the stroke state back.
     */
    private val circlePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = highlightColor
            strokeWidth = this@MaskOverlayView.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    private val linePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#ffea25")
            strokeWidth = this@MaskOverlayView.strokeWidth
        }
    }

    private val linePaintDebug: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#0000ff")
        }
    }

    /**
     * Tinted copy of the heart outline, built once by getOrCreateHeartOutline and reused on every
     * frame.
     */
    private var heartOutline: Bitmap? = null
    private val debugPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#ff0000")
            strokeWidth = 2f.dpToPx(context)
        }
    }

    private val debugColor = Color.parseColor("#ff0000")

    var rectMatrix = Matrix()

    /**
     * Declared after the lazy paints that read it, which works because their initializers run only
     * on first use, after construction.
     */
    private val strokeWidth = 2f.dpToPx(context)

    /**
     * Decoded only for its pixel size, which sets the size of the outline bitmap.
     */
    private val heartBitmap: Bitmap by lazy {
        val bmp = BitmapFactory.decodeResource(context.resources, R.drawable.mask_heart)
        bmp
    }

    /**
     * Edges join vertices 0–1, 0–2, 2–3 and 1–3, so vertices 0 and 3 are opposite corners, as are
     * 1 and 2.
     */
    private fun drawQuad(canvas: Canvas, quad: QuadVertices, paint: Paint) {
        canvas.drawLine(quad.x0, quad.y0, quad.x1, quad.y1, paint)
        canvas.drawLine(quad.x2, quad.y2, quad.x0, quad.y0, paint)
        canvas.drawLine(quad.x2, quad.y2, quad.x3, quad.y3, paint)
        canvas.drawLine(quad.x3, quad.y3, quad.x1, quad.y1, paint)
    }

    /**
     * Draws in two passes: a disc in CLEAR mode first punches a transparent hole so lines under
     * the handle disappear, then the ring is stroked in the highlight color; the saved xfermode is
     * restored so later users of circlePaint draw normally.
     */
    private fun drawHandle(canvas: Canvas, x: Float, y: Float) {
        val mode = circlePaint.xfermode
        circlePaint.style = Paint.Style.FILL_AND_STROKE
        circlePaint.color = Color.TRANSPARENT
        circlePaint.xfermode = clearMode
        canvas.drawCircle(x, y, radius, circlePaint)

        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = highlightColor
        circlePaint.xfermode = mode
        canvas.drawCircle(x, y, radius, circlePaint)
    }

    private fun drawHeartMask(canvas: Canvas, info: MediaPlayInfo) {
        val mask = info.transform.maskData

        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY

        val whRatio = ImageUtils
            .getResourceSize(context.resources, com.fendezo.vitacn.R.drawable.mask_heart)
            .aspectRatio()

        // Width and height both use scaleY, so the heart keeps the drawable's own proportions
        // instead of stretching with scaleX.
        val width = vertices.pickSideLength() * mask.scaleY * whRatio
        val height = vertices.pickSideLength() * mask.scaleY

        // The box is built around the canvas center and then shifted onto the mask center. On a
        // 1000×800 canvas with the mask at (600, 300), the shift is (100, -100), which moves the
        // box center from (500, 400) to (600, 300). The rotation pivots at the mask center, so the
        // shape turns about itself.
        val centerX2 = canvas.width / 2F
        val centerY2 = canvas.height / 2F
        canvas.withRotation(info.transform.userRotationF + mask.rotation, centerX, centerY) {
            translate(centerX - centerX2, centerY - centerY2)
            drawBitmap(
                getOrCreateHeartOutline(),
                null,
                RectF(
                    centerX2 - width / 2f, centerY2 - height / 2f,
                    centerX2 + width / 2f, centerY2 + height / 2f
                ),
                null
            )
        }

        // The handle is drawn last and outside the rotation, so its clear pass cuts through the
        // shape already drawn.
        drawHandle(canvas, centerX, centerY)
    }

    private fun drawLinearMask(canvas: Canvas, info: MediaPlayInfo) {
        val mask = info.transform.maskData

        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY

        val mainAngle = info.transform.userRotationF + info.transform.maskData.rotation
        drawSplitLines(canvas, mainAngle, centerX, centerY)
        drawHandle(canvas, centerX, centerY)
    }

    /**
     * Draws a full line through (centerX, centerY) as two rays, one at mainAngle and one at
     * mainAngle + 180. Each ray is as long as the view's diagonal, so it reaches past the view
     * edges wherever the center sits inside the view. The zero terms rotate the vector (length,
     * 0); with y pointing down, 90 gives a ray straight down and 270 a ray straight up.
     */
    private fun drawSplitLines(canvas: Canvas, mainAngle: Float, centerX: Float, centerY: Float) {
        val radian = Math.toRadians(mainAngle.toDouble())
        val length = sqrt(width.toDouble().pow(2) + height.toDouble().pow(2))

        linePaint.style = Paint.Style.FILL
        canvas.drawLine(
            centerX,
            centerY,
            centerX + (length * cos(radian) - 0 * sin(radian)).toFloat(),
            centerY + (length * sin(radian) + 0 * cos(radian)).toFloat(),
            linePaint
        )

        val radian2 = Math.toRadians((mainAngle + 180) % 360.0)
        canvas.drawLine(
            centerX,
            centerY,
            centerX + (length * cos(radian2) - 0 * sin(radian2)).toFloat(),
            centerY + (length * sin(radian2) + 0 * cos(radian2)).toFloat(),
            linePaint
        )
    }

    private fun drawMirrorMask(canvas: Canvas, info: MediaPlayInfo) {
        val mask = info.transform.maskData

        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY

        // r is half the scaled side. rotatePoint gets r and each call's angle (the mask angle plus
        // or minus 90), and the point it writes anchors one of two lines drawn along the mask
        // angle.
        val side = vertices.pickSideLength() * mask.scaleY
        val r = side * 0.5f

        val angle1 = info.transform.userRotationF + mask.rotation + 90f
        arcHelper.rotatePoint(centerX, centerY, r, 0f, angle1, point)
        val angle2 = info.transform.userRotationF + info.transform.maskData.rotation

        drawSplitLines(canvas, angle2, point[0], point[1])

        val angle3 = info.transform.userRotationF + info.transform.maskData.rotation - 90f
        arcHelper.rotatePoint(centerX, centerY, r, 0f, angle3, point)
        val angle4 = info.transform.userRotationF + info.transform.maskData.rotation
        drawSplitLines(canvas, angle4, point[0], point[1])

        drawHandle(canvas, centerX, centerY)
    }

    private fun drawRadialMask(canvas: Canvas, info: MediaPlayInfo) {
        val mask = info.transform.maskData

        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY

        // Unlike the heart, the oval and the rectangle scale width by scaleX and height by scaleY
        // independently.
        val width = vertices.pickSideLength() * mask.scaleX
        val height = vertices.pickSideLength() * mask.scaleY

        val centerX2 = canvas.width / 2F
        val centerY2 = canvas.height / 2F
        canvas.withRotation(info.transform.userRotationF + mask.rotation, centerX, centerY) {
            translate(centerX - centerX2, centerY - centerY2)
            // linePaint is shared with drawSplitLines, which sets FILL, so STROKE has to be set
            // here before each outline is drawn.
            linePaint.style = Paint.Style.STROKE
            drawOval(
                centerX2 - width / 2f, centerY2 - height / 2f, centerX2 + width / 2f, centerY2 + height / 2f, linePaint
            )
        }

        drawHandle(canvas, centerX, centerY)
    }

    private fun drawRectangleMask(canvas: Canvas, info: MediaPlayInfo) {
        val mask = info.transform.maskData

        val centerX = vertices.centerX + mask.viewTranslateX
        val centerY = vertices.centerY + mask.viewTranslateY

        val width = vertices.pickSideLength() * mask.scaleX
        val height = vertices.pickSideLength() * mask.scaleY

        val centerX2 = canvas.width / 2F
        val centerY2 = canvas.height / 2F
        canvas.withRotation(info.transform.userRotationF + mask.rotation, centerX, centerY) {
            translate(centerX - centerX2, centerY - centerY2)
            linePaint.style = Paint.Style.STROKE
            drawRect(
                centerX2 - width / 2f, centerY2 - height / 2f, centerX2 + width / 2f, centerY2 + height / 2f, linePaint
            )
        }

        drawHandle(canvas, centerX, centerY)
    }

    /**
     * The new bitmap is stored in heartOutline before it is drawn. The outline drawable is painted
     * at its own size onto a canvas sized by the heart drawable. drawPaint in SRC_IN mode then
     * recolors only the pixels the outline covered, using linePaint's color.
     */
    private fun getOrCreateHeartOutline(): Bitmap {
        val cached = heartOutline
        if (cached != null) return cached

        return Bitmap.createBitmap(heartBitmap.width, heartBitmap.height, Bitmap.Config.ARGB_8888).also {
            heartOutline = it
            val canvas = Canvas(it)

            val bitmap =
                BitmapFactory.decodeResource(context.resources, com.fendezo.vitacn.R.drawable.mask_heart_outline)
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            val mode = linePaint.xfermode
            linePaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvas.drawPaint(linePaint)
            linePaint.setXfermode(mode)
        }
    }

    /**
     * Keeps the given object without copying it and without invalidating; later changes to it show
     * on the next draw, which the caller must request.
     */
    fun setVertices(vertex: QuadVertices) {
        vertices = vertex
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Nothing is drawn until mediaPlayInfo is set.
        val info = mediaPlayInfo ?: return
        val c = canvas ?: return

        if (DEBUG) {
            debugPaint.color = debugColor
            drawQuad(c, vertices, debugPaint)
        }

        // Mask types other than these five draw nothing.
        when (info.transform.maskData.type) {
            MaskType.LINEAR -> drawLinearMask(c, info)
            MaskType.MIRROR -> drawMirrorMask(c, info)
            MaskType.RADIAL -> drawRadialMask(c, info)
            MaskType.RECTANGLE -> drawRectangleMask(c, info)
            MaskType.HEART -> drawHeartMask(c, info)
            else -> Unit
        }
    }
}
