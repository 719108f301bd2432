/*
 * Draws a font preview: a label, optionally over a rounded translucent box, centered in the view.
 * bindFont builds a RenderParam for an id, with box style, locale-dependent font size and padding
 * and an optional typeface loaded by name, and keeps it until a different id is bound. onDraw
 * applies it to the view's own paint, computes the box rectangle once per bind from the current
 * view size, and lays the text out in at most two centered lines ending in an ellipsis.
 */
package com.quavetia.stuckyi.presentation.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.extension.dpToPx
import com.fendezo.vitacn.R

import unnamed.DeviceDetails
import unnamed.DensityUtils

class SystemTextThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    TextView(context, attrs, defStyle) {
    // Text padding
    private val horizontalPadding = 7f.dpToPx(context)
    private val verticalPaddingMedium = 4f.dpToPx(context)
    private val verticalPaddingLarge = 2.5f.dpToPx(context)
    private val verticalPaddingSmall = 2f.dpToPx(context)
    private val offsetSmall = 3f.dpToPx(context)
    private val offsetMedium = 3.5f.dpToPx(context)
    private val offsetTiny = 1f.dpToPx(context)

    /**
     * Binding the same id again does nothing, even with a different text or typeface name.
     */
    private var lastFontViewId: Long? = null

    private val textBounds = Rect()

    private var bgPaint: Paint? = null

    /**
     * Built lazily in onDraw and cleared by bindFont, so a later resize keeps the old rectangle
     * until another id is bound.
     */
    private var boxRect: RectF? = null
    private var renderParam: RenderParam? = null

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        includeFontPadding = false
    }

    private fun createRenderParam(id: Long, mainText: String, imageTypeFace: String?): RenderParam {
        // Id 84753 and any id not listed give no box; only 84768 and 84769 get a background.
        return when (id) {
            84753L -> { // 없음
                createNonBorder(getFontSize(id), mainText)
            }
            84768L -> { // 흰색 반투명
                createLightBgParams(getVerticalExtraPadding(), getFontSize(id), mainText)
            }
            84769L -> { // 검은색 반투명
                createDarkBgParams(getVerticalExtraPadding(), getFontSize(id), mainText)
            }
            else -> { //그 외
                createNonBorder(getFontSize(id), mainText)
            }
        }.apply {
            // A null or empty name leaves typeface null, and onDraw then keeps whatever typeface
            // the paint already has.
            typeface = if (imageTypeFace.isNullOrEmpty()) {
                null
            } else {
                B612FontManager.loadTypeface(imageTypeFace, false)
            }
        }
    }

    private fun createDarkBgParams(
        verticalExtraPadding: Float,
        fontSize: Float,
        text: String,
    ): RenderParam {
        // Vertical padding is the locale padding plus 3dp; in Korean, 2.5dp plus 3dp gives 5.5dp
        // above and below the text, versus 4.5dp for the light box.
        return RenderParam(
            Box(
                color = Color.parseColor("#b3444444"),
                paddingLeft = horizontalPadding,
                paddingRight = horizontalPadding,
                paddingTop = verticalExtraPadding + offsetSmall,
                paddingBottom = verticalExtraPadding + offsetSmall,
                width = 56f.dpToPx(context),
                round = verticalPaddingSmall,
            ),
            text,
            fontSize,
            fontColor = Color.WHITE
        )
    }

    private fun createNonBorder(
        fontSize: Float,
        text: String,
    ): RenderParam {
        return RenderParam(
            null,
            text,
            fontSize,
            fontColor = Color.WHITE
        )
    }

    private fun createLightBgParams(
        verticalExtraPadding: Float,
        fontSize: Float,
        text: String,
    ): RenderParam {
        return RenderParam(
            Box(
                color = Color.parseColor("#b3ffffff"),
                paddingLeft = horizontalPadding,
                paddingRight = horizontalPadding,
                paddingTop = verticalExtraPadding + verticalPaddingSmall,
                paddingBottom = verticalExtraPadding + verticalPaddingSmall,
                width = 56f.dpToPx(context),
                round = verticalPaddingSmall,
            ),
            text,
            fontSize,
            fontColor = Color.BLACK
        )
    }

    private fun getFontSize(id: Long): Float {
        // Korean locale: 14dp for id 999 and 10dp otherwise; every other locale: 12dp.
        return if (DeviceDetails.isKoreanLocale) {
            if (id == 999L) 14f.dpToPx(context) else 10f.dpToPx(context)
        } else {
            12f.dpToPx(context)
        }
    }

    private fun getVerticalExtraPadding(): Float {
        // Korean is checked first: 2.5dp; Japanese or Chinese: 4dp; anything else: 2dp.
        return if (DeviceDetails.isKoreanLocale) {
            verticalPaddingLarge
        } else if (DeviceDetails.isJapaneseLocale) {
            verticalPaddingMedium
        } else if (DeviceDetails.isChineseLocale()) {
            verticalPaddingMedium
        } else {
            verticalPaddingSmall
        }
    }

    fun bindFont(id: Long, fontViewName: String = context.getString(R.string.system_font_text_thumbnail_desc), imageFontTypeFace: String? = null) {
        if (lastFontViewId == null || lastFontViewId != id) {
            lastFontViewId = id
            renderParam = createRenderParam(id, fontViewName, imageFontTypeFace)
            boxRect = null
            bgPaint = bgPaint ?: Paint(Paint.ANTI_ALIAS_FLAG)
            // With no box the elvis returns before setting a color; no box is drawn in that case
            // because boxRect stays null.
            bgPaint?.color = renderParam?.box?.color ?: return
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return

        // Nothing bound yet: only the TextView's own drawing happens.
        val param = renderParam ?: return

        paint.textSize = param.fontSize
        paint.color = param.fontColor
        param.typeface?.let { paint.typeface = it }
        // textBounds holds the glyph bounds, whose height sizes the box; it is refilled on each
        // draw.
        paint.getTextBounds(param.text, 0, param.text.length, textBounds)

        val textWidth = paint.measureText(param.text)
        val textHeight = textBounds.height()

        val layoutBox = param.box

        if (boxRect == null && layoutBox != null) {
            boxRect = RectF().apply {
                // Example: height 100, text height 20, padding 10 gives top 30 and bottom 70; the
                // box is centered horizontally at its fixed width.
                val verticalCenter = height / 2f
                left = (width - layoutBox.width) / 2f
                right = left + layoutBox.width
                top = verticalCenter - (textHeight / 2f) - layoutBox.paddingTop
                bottom = verticalCenter + (textHeight / 2f) + layoutBox.paddingBottom
            }
        }

        if (boxRect != null && bgPaint != null) {
            canvas.drawRoundRect(boxRect!!, layoutBox!!.round, layoutBox.round, bgPaint!!)
        }

        // Width is 8dp less than the view and the draw is shifted 4dp right, leaving 4dp on each
        // side; the layout is rebuilt on each draw.
        val layout = StaticLayout.Builder.obtain(
            param.text,
            0,
            param.text.length,
            paint,
            width - DensityUtils.dpToPxInt(8f),
        )
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setMaxLines(2)
            .setEllipsize(TextUtils.TruncateAt.END)
            .build()

        val maxLineBottom = layout.getLineBottom(layout.lineCount - 1)

        // Centers the layout vertically: height 100, layout height 30 and last line bottom 30 give
        // 35, so the text spans 35 to 65.
        val translateY: Float = ((height.toFloat() / 2) + layout.height.toFloat() / 2) - maxLineBottom

        // save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save()
        canvas.translate(DensityUtils.dpToPxInt(4f).toFloat(), translateY)
        layout.draw(canvas)
        canvas.restore()
    }

    data class Box(
        val color: Int,
        val paddingLeft: Float,
        val paddingRight: Float,
        val paddingTop: Float,
        val paddingBottom: Float,
        val width: Float,
        val round: Float,
    )

    /**
     * typeface is mutable so createRenderParam can set it after choosing the box style.
     */
    data class RenderParam(
        val box: Box?,
        val text: String,
        val fontSize: Float,
        val fontColor: Int,
        var typeface: Typeface? = null,
    )
}
