/*
 * Draws a square cover button, with an optional cropped cover bitmap, an icon, a caption and a
 * disabled overlay, onto a canvas. The adapter supplies sizes, the bitmap and the enabled flag.
 * updateBounds sets the vertical extent from a media rectangle, and draw sets the horizontal
 * extent from the remaining width, so updateBounds must run before draw. contains and getLeft then
 * reflect the bounds computed by the most recent draw.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

class ProjectCoverButton(private val adapter: ProjectCoverAdapter) {
    private val margin = adapter.toPx(18f)
    private val textGap = adapter.toPx(5f)
    private val bitmapPaint = Paint()
    private val fillPaint = Paint()
    private val textPaint = Paint()
    private val label: String = StuckyiApplication.instance.getString(R.string.project_cover_btn)
    private val srcRect = Rect()
    private val bounds = RectF()
    private val iconBounds = RectF()
    private val buttonSize = adapter.toPx(18f)

    /**
     * Decoded on first access, which happens during the first non-locked draw.
     */
    private val btnImage: Bitmap by lazy {
        BitmapFactory.decodeResource(StuckyiApplication.instance.resources, R.drawable.btn_template_edit)
    }

    init {
        textPaint.color = Color.parseColor("#e6e6e6")
        textPaint.alpha = 204
        textPaint.textSize = adapter.toPx(9f)
        textPaint.isAntiAlias = true

        fillPaint.isAntiAlias = true
        fillPaint.color = Color.WHITE

        bitmapPaint.isAntiAlias = false
        bitmapPaint.color = Color.WHITE
        // SRC_IN keeps the cover only where pixels already exist, so the bitmap takes the shape of
        // the white rounded rectangle drawn just before it.
        bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    fun getLeft(): Float = bounds.left

    fun draw(canvas: Canvas, restEmptyWidth: Float, isLockMode: Boolean) {
        // In lock mode nothing is drawn and the horizontal bounds are not updated.
        if (isLockMode) {
            return
        }
        bounds.right = restEmptyWidth - margin
        // Width equals the height set by updateBounds. Example: restEmptyWidth 300, margin 36 and
        // height 80 give right 264 and left 184.
        bounds.left = bounds.right - bounds.height()
        // Centers the icon horizontally. With width 80 and buttonSize 36 the inset is 22, so the
        // icon spans 206 to 242.
        val margin = (bounds.width() - buttonSize) / 2f
        iconBounds.right = bounds.right - margin
        iconBounds.left = iconBounds.right - buttonSize
        // When no bitmap is cached, the adapter's callback paints a half-transparent rounded
        // placeholder in the color it is given.
        val bitmap = adapter.bitmap ?: adapter.loadBitmap { color ->
            fillPaint.color = color
            fillPaint.alpha = 127
            canvas.drawRoundRect(bounds, adapter.cornerRadius, adapter.cornerRadius, fillPaint)
        }
        if (bitmap != null) {
            fillPaint.color = Color.WHITE
            fillPaint.alpha = 255
            canvas.drawRoundRect(bounds, adapter.cornerRadius, adapter.cornerRadius, fillPaint)
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            val bitmapRatio = bitmap.width.toFloat() / bitmap.height
            val parentRatio = bounds.width() / bounds.height()
            // Center-crops the source to the bounds ratio. Example: a 200x100 bitmap in square
            // bounds gives deltaW 50 and a source of 50..150 by 0..100.
            if (bitmapRatio >= parentRatio) {
                val deltaW = ((bitmap.width - bitmap.height * parentRatio) / 2f).coerceAtLeast(0f)
                srcRect.set(deltaW.toInt(), 0, (bitmap.width - deltaW).toInt(), bitmap.height)
            } else {
                val deltaH = ((bitmap.height - bitmap.width / parentRatio) / 2f).coerceAtLeast(0f)
                srcRect.set(0, deltaH.toInt(), bitmap.width, (bitmap.height - deltaH).toInt())
            }

            bitmapPaint.color = Color.WHITE
            bitmapPaint.alpha = 127
            canvas.drawBitmap(bitmap, srcRect, bounds, bitmapPaint)
        }
        fillPaint.color = Color.WHITE
        fillPaint.alpha = 204
        canvas.drawBitmap(btnImage, null, iconBounds, fillPaint)

        // Centers the label under the icon, with its baseline one text size plus textGap below the
        // icon.
        val deltaX = (iconBounds.width() - textPaint.measureText(label)) / 2f
        canvas.drawText(label, iconBounds.left + deltaX, iconBounds.bottom + textPaint.textSize + textGap, textPaint)

        val isEnabled = adapter.isEnabled
        // A disabled button is dimmed by a black rectangle at alpha 178 laid over the full bounds.
        if (!isEnabled) {
            fillPaint.color = Color.BLACK
            fillPaint.alpha = 178
            canvas.drawRect(bounds, fillPaint)
        }
    }

    fun contains(x: Float, y: Float): Boolean {
        return x in bounds.left..bounds.right && y in bounds.top..bounds.bottom
    }

    /**
     * The icon top sits 11 scaled units below the media top, and the button spans the media
     * rectangle's full height.
     */
    fun updateBounds(mediaRectF: RectF, index: Int, isPlaying: Boolean = true) {
        iconBounds.top = mediaRectF.top + adapter.toPx(11f)
        iconBounds.bottom = iconBounds.top + buttonSize
        bounds.top = mediaRectF.top
        bounds.bottom = mediaRectF.bottom
    }

    /**
     * Supplies the enabled state, a cached or freshly loaded bitmap, the corner radius and the
     * unit conversion used for all sizes.
     */
    interface ProjectCoverAdapter {
        val isEnabled: Boolean
        fun loadBitmap(onResourceReady: (Int) -> Unit): Bitmap?
        fun toPx(value: Float): Float
        val bitmap: Bitmap?
        val cornerRadius: Float
    }
}
