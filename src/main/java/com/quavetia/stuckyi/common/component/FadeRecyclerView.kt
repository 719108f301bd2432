/*
 * A RecyclerView that fades chosen sides by drawing a gradient mask over its children with DST_IN
 * blending, which keeps each content pixel only as opaque as the mask. A bit-flag attribute picks
 * the sides, and init creates one FadeEdge per chosen side in edgeFadeMap. Mask bitmaps are built
 * on attach and on every size change, and dropped on detach. In dispatchDraw, a side's mask is
 * drawn only while its flag is set and the list can still scroll toward that side.
 */
package com.quavetia.stuckyi.common.component

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.extension.dpToPxFloat
import unnamed.DensityUtils

/**
 * A RecyclerView capable of showing fading edges on any of its sides.
 */
class FadeRecyclerView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Bit mask with LEFT 1, RIGHT 2, TOP 4 and BOTTOM 8; for example, 5 enables left and top.
     * Without attributes only the right side fades.
     */
    private var edgeFlags: Int = EdgeDirection.RIGHT.getValue()

    /**
     * Filled only in init, from the flags read there.
     */
    private val edgeFadeMap = mutableMapOf<EdgeDirection, FadeEdge>()

    /**
     * A default of 50 dp in pixels, replaced when attributes are given.
     */
    private var fadeSize: Int = 50.dpToPxFloat(context).toInt()

    /**
     * This DST_IN paint is shared by all sides and is set in init, which the non-null assertions
     * in dispatchDraw rely on.
     */
    private var fadePaint: Paint? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // The hardware layer gives the view its own buffer, so DST_IN lowers the alpha of this
        // view's pixels only and not of what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        if (attrs != null) {
            val ta: TypedArray =
                context.obtainStyledAttributes(attrs, Styleables.FadeRecyclerView, defStyle, 0)
            // index 0: edge flags, index 1: fade size
            edgeFlags = ta.getInt(0, EdgeDirection.RIGHT.getValue())
            // fadeSize must be final before the edges below are created, because each FadeEdge
            // keeps its own copy.
            fadeSize = DensityUtils.toIntPx(ta.getDimension(1, 50f))
            ta.recycle()
        }
        if (fadePaint == null) {
            fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // DST_IN keeps the content where the mask is opaque and clears it where the mask
                // is transparent.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
        }

        if (EdgeDirection.hasLeftEdge(edgeFlags)) {
            edgeFadeMap[EdgeDirection.LEFT] = FadeEdge(EdgeDirection.LEFT, fadeSize)
        }
        if (EdgeDirection.hasRightEdge(edgeFlags)) {
            edgeFadeMap[EdgeDirection.RIGHT] = FadeEdge(EdgeDirection.RIGHT, fadeSize)
        }
        if (EdgeDirection.hasTopEdge(edgeFlags)) {
            edgeFadeMap[EdgeDirection.TOP] = FadeEdge(EdgeDirection.TOP, fadeSize)
        }
        if (EdgeDirection.hasBottomEdge(edgeFlags)) {
            edgeFadeMap[EdgeDirection.BOTTOM] = FadeEdge(EdgeDirection.BOTTOM, fadeSize)
        }
    }

    /**
     * canScrollHorizontally(-1) is true only while content remains to the left, so no fade shows
     * at the very start of the list.
     */
    private fun canFadeLeft(fadeEdge: Int) =
        (fadeEdge and EdgeDirection.LEFT.getValue()) != 0 && canScrollHorizontally(-1)

    private fun canFadeRight(fadeEdge: Int) =
        (fadeEdge and EdgeDirection.RIGHT.getValue()) != 0 && canScrollHorizontally(1)

    private fun canFadeTop(fadeEdge: Int) =
        (fadeEdge and EdgeDirection.TOP.getValue()) != 0 && canScrollVertically(-1)

    private fun canFadeBottom(fadeEdge: Int) =
        (fadeEdge and EdgeDirection.BOTTOM.getValue()) != 0 && canScrollVertically(1)

    /**
     * Edges that already have a bitmap are skipped; onSizeChanged resets them first so that a new
     * size takes effect.
     */
    private fun buildFadeBitmaps(width: Int, height: Int) {
        edgeFadeMap
            .values
            .asSequence()
            .filter { !it.hasBitmap }
            .forEach { edge -> edge.ensureBitmap(width, height) }
    }

    /**
     * Children are drawn first, so the masks applied afterwards fade what is already on the
     * canvas.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (canvas == null) return
        if (edgeFadeMap.isEmpty()) return
        if (canFadeLeft(edgeFlags)) edgeFadeMap[EdgeDirection.LEFT]?.draw(canvas, fadePaint!!)
        if (canFadeRight(edgeFlags)) edgeFadeMap[EdgeDirection.RIGHT]?.draw(canvas, fadePaint!!)
        if (canFadeTop(edgeFlags)) edgeFadeMap[EdgeDirection.TOP]?.draw(canvas, fadePaint!!)
        if (canFadeBottom(edgeFlags)) edgeFadeMap[EdgeDirection.BOTTOM]?.draw(canvas, fadePaint!!)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Bitmaps are released here and built again when the view is attached once more.
        edgeFadeMap.forEach { (_, edge) -> edge.reset() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The size is still 0 if the view is attached before layout, and then onSizeChanged builds
        // the bitmaps.
        if (width > 0 && height > 0) buildFadeBitmaps(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmaps are rebuilt whenever the width or the height changes to a non-empty size.
        if ((w != oldw || h != oldh) && w > 0 && h > 0) {
            edgeFadeMap.values.forEach { it.reset() }
            buildFadeBitmaps(w, h)
        }
    }

    /**
     * Each side defines its mask size, gradient and placement. LEFT and RIGHT masks are fadeSize
     * wide and full height, while TOP and BOTTOM masks are full width and fadeSize tall.
     */
    enum class EdgeDirection(private val flag: Int) {
        LEFT(1) {
            override fun createEdgeBitmap(
                fadeSize: Int, canvasWidth: Int, canvasHeight: Int
            ) = Bitmap.createBitmap(fadeSize, canvasHeight, Bitmap.Config.ARGB_8888)

            override fun createEdgePaint(
                fadeSize: Int, colors: IntArray
            ) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // SRC writes the gradient's alpha straight into the empty bitmap.
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                // Reversing the colors puts the transparent end at x = 0, the outer border, so
                // content near the left side is cleared.
                val haloColors = IntArray(colors.size) { idx -> colors[colors.size - 1 - idx] }
                this.shader = LinearGradient(
                    0f, 0f, fadeSize.toFloat(), 0f, haloColors, null, Shader.TileMode.CLAMP
                )
            }

            override fun drawEdge(
                canvas: Canvas, bitmap: Bitmap, fadeSize: Int, blendPaint: Paint
            ) {
                canvas.drawBitmap(bitmap, 0f, 0f, blendPaint)
            }
        },
        RIGHT(2) {
            override fun createEdgeBitmap(
                fadeSize: Int, canvasWidth: Int, canvasHeight: Int
            ) = Bitmap.createBitmap(fadeSize, canvasHeight, Bitmap.Config.ARGB_8888)

            override fun createEdgePaint(
                fadeSize: Int, colors: IntArray
            ) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                // Opaque at x = 0 and transparent at fadeSize, which becomes the right border once
                // the mask is placed by drawEdge.
                this.shader = LinearGradient(
                    0f, 0f, fadeSize.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP
                )
            }

            override fun drawEdge(
                canvas: Canvas, bitmap: Bitmap, fadeSize: Int, blendPaint: Paint
            ) {
                // For example, with a canvas 1080 wide and fadeSize 150, the mask is drawn at x =
                // 930.
                canvas.drawBitmap(bitmap, canvas.width.toFloat() - fadeSize.toFloat(), 0f, blendPaint)
            }
        },
        TOP(4) {
            override fun createEdgeBitmap(
                fadeSize: Int, canvasWidth: Int, canvasHeight: Int
            ) = Bitmap.createBitmap(canvasWidth, fadeSize, Bitmap.Config.ARGB_8888)

            override fun createEdgePaint(
                fadeSize: Int, colors: IntArray
            ) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                val haloColors = IntArray(colors.size) { idx -> colors[colors.size - 1 - idx] }
                // The gradient spans exactly the bitmap's height and the fill covers only that
                // span, so tiling never applies.
                this.shader = LinearGradient(
                    0f, 0f, 0f, fadeSize.toFloat(), haloColors, null, Shader.TileMode.REPEAT
                )
            }

            override fun drawEdge(
                canvas: Canvas, bitmap: Bitmap, fadeSize: Int, blendPaint: Paint
            ) {
                canvas.drawBitmap(bitmap, 0f,  0f, blendPaint)
            }
        },
        BOTTOM(8) {
            override fun createEdgeBitmap(
                fadeSize: Int, canvasWidth: Int, canvasHeight: Int
            ) = Bitmap.createBitmap(canvasWidth, fadeSize, Bitmap.Config.ARGB_8888)

            override fun createEdgePaint(
                fadeSize: Int, colors: IntArray
            ) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                this.shader = LinearGradient(
                    0f, 0f, 0f, fadeSize.toFloat(), colors, null, Shader.TileMode.REPEAT
                )
            }

            override fun drawEdge(
                canvas: Canvas, bitmap: Bitmap, fadeSize: Int, blendPaint: Paint
            ) {
                // The mask's top is at canvas height minus fadeSize, so it ends at the bottom
                // border.
                canvas.drawBitmap(
                    bitmap,
                    0f, canvas.height.toFloat() - fadeSize.toFloat(), blendPaint
                )
            }
        };

        /**
         * The single bit this side uses in edgeFlags.
         */
        fun getValue() = this.flag

        abstract fun createEdgeBitmap(fadeSize: Int, canvasWidth: Int, canvasHeight: Int): Bitmap

        abstract fun createEdgePaint(fadeSize: Int, colors: IntArray): Paint

        abstract fun drawEdge(canvas: Canvas, bitmap: Bitmap, fadeSize: Int, blendPaint: Paint)

        companion object {

            // These helpers test only the flag bit; the canFade checks also require that scrolling
            // is possible.
            fun hasBottomEdge(flags: Int): Boolean {
                return (flags and BOTTOM.getValue()) != 0
            }

            fun hasLeftEdge(flags: Int): Boolean {
                return (flags and LEFT.getValue()) != 0
            }

            fun hasRightEdge(flags: Int): Boolean {
                return (flags and RIGHT.getValue()) != 0
            }

            fun hasTopEdge(flags: Int): Boolean {
                return (flags and TOP.getValue()) != 0
            }
        }
    }

    /**
     * Owns one side's mask: the paint is made once, ensureBitmap paints the bitmap lazily, and
     * reset discards it.
     */
    inner class FadeEdge(
        private val direction: EdgeDirection,
        private val fadeSize: Int
    ) {

        private val paint: Paint
        /**
         * Opaque white to fully transparent white; under DST_IN only the alpha matters.
         */
        private val colors: IntArray = intArrayOf(Color.parseColor("#ffffffff"), Color.parseColor("#00ffffff"))
        private var bitmap: Bitmap? = null
        /**
         * Kept only so that a painted bitmap is not filled again.
         */
        private var canvas: Canvas? = null

        init {
            this.paint = direction.createEdgePaint(fadeSize, colors)
        }

        val hasBitmap
            get() = bitmap != null

        /**
         * Does nothing while no bitmap exists, for example after detach.
         */
        fun draw(canvas: Canvas, blendPaint: Paint) {
            bitmap?.let { safeBitmap ->
                direction.drawEdge(canvas, safeBitmap, fadeSize, blendPaint)
            }
        }

        fun ensureBitmap(width: Int, height: Int) {
            // Each side uses only the dimension it needs from width and height.
            if (bitmap == null) bitmap = direction.createEdgeBitmap(fadeSize, width, height)
            if (canvas == null) {
                // The whole bitmap is filled with the gradient once, when the Canvas is first
                // created.
                canvas = Canvas(bitmap!!).apply {
                    drawRect(
                        Rect(
                            0, 0, bitmap!!.width, bitmap!!.height
                        ),
                        paint
                    )
                }
            }
        }

        fun reset() {
            // With both cleared, hasBitmap is false, so the next buildFadeBitmaps paints a new
            // bitmap at the current size.
            canvas = null
            bitmap = null
        }

    }
}
