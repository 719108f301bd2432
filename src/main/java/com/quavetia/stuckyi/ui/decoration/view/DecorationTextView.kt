/*
 * Hosts one inflated layout of text child views (custom, caption, caption renderer and snow text)
 * and shows the child that matches a text item's style. bindTextItem chooses that child, hides the
 * others and sets childTransform, which the Transformable members delegate to.
 * resolveCaptionProperty, selfDrawer and getTextSize then read from whichever child is visible, so
 * they reflect the most recent bind. getContentSize takes its size from the style's own data
 * rather than from a measured child.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.fendezo.vitacn.R
import unnamed.BuildFlavor
import unnamed.ConsumableValue

/**
 * Acts as a decoration host and forwards transform requests to childTransform rather than handling
 * them itself.
 */
class DecorationTextView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    ConstraintLayout(context, attrs, defStyle),
    DecorationHost,
    Transformable<DecorationTextView.TransformData> {

    constructor(context: Context) : this(context, null, 0)

    override var source: DecorationSource = EmptyDecorationSource()
    override var mView: View = this
    override var mIsTrackingMode: Boolean = false
    override val type: DecorationType = DecorationType.TEXT
    /**
     * Non-null only after bindTextItem binds a caption sticker with a fill box; otherwise
     * applyTransform, transformData and the event return null and setChildScale does nothing.
     */
    private var childTransform: Transformable<TransformData>? = null

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Inflated with attachToRoot false and then added, so the layout root becomes this view's
        // child and every findViewById below searches it.
        addView((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_decoration_text, this, false))
    }

    override fun applyTransform(param: TransformData): Boolean? = childTransform?.applyTransform(param)
    override val transformData: TransformData? get() = childTransform?.transformData
    /**
     * The getter reads the child's event; values assigned here are discarded, so the event can
     * only come from childTransform.
     */
    override var childTransformChangedEvent: ConsumableValue<TransformData, GLDisplayObject?>?
        get() = childTransform?.childTransformChangedEvent
        set(value) { }

    /**
     * The style must be CustomTextStyle or CaptionTextStyle; any other style fails the cast on the
     * next branch.
     */
    fun resolveCaptionProperty(textStyle: DecorationTextStyle): DecorationTextRenderer.CaptionProperty {
        return if (textStyle is CustomTextStyle) {
            findViewById<CustomTextView>(ViewIds.tv_custom).getCaptionProperty()
        } else {
            textStyle as CaptionTextStyle
            val captionSticker = textStyle.captionSticker
            // Plain captions go through the renderer view; everything else through CaptionTextView
            if (!BuildFlavor.isAppTool && textStyle.captionSticker != CaptionSticker.EMPTY && !textStyle.captionSticker.useTextEffect() && !captionSticker.hasFillBox) {
                findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).captionProperty
            } else {
                findViewById<CaptionTextView>(ViewIds.tv_caption).getCaptionProperty()
            }
        }
    }

    /**
     * Caption, custom and collage styles use the helper's container size, truncated by toInt
     * (120.9 becomes 120); snow text uses the union rect of its sticker items widened by the
     * padding delta; any other style yields 0 by 0.
     */
    fun getContentSize(textItem: DecorationTextItem, screenWidth: Int, screenHeight: Int, isVideoMode: Boolean): Size {
        when (val textStyle = textItem.textStyle) {
            is CaptionTextStyle -> {
                val captionSticker = textStyle.captionSticker
                // Side effect: the caption branch also hides the snow view and shows the caption
                // view before reading the size.
                findViewById<SnowTextView>(ViewIds.tv_snowText).setGone()
                findViewById<CaptionTextView>(ViewIds.tv_caption).show()
                val containerSize = captionSticker.owner.decorationHelper.containerSize
                return Size(containerSize.width.toInt(), containerSize.height.toInt())
            }
            is SnowTextStyle -> {
                val rect = DecorationRectCalculator.getItemsUnionRect(
                    screenWidth,
                    screenHeight,
                    textStyle.stickerItems,
                    DecorationItemView.paddingDelta,
                    textItem
                )
                return Size(rect.width().toInt(), rect.height().toInt())
            }
            is CustomTextStyle -> {
                val containerSize = textStyle.decorationHelper.containerSize
                return Size(containerSize.width.toInt(), containerSize.height.toInt())
            }
            is CollageTextStyle -> {
                val containerSize = textStyle.collageTextSticker.owner.decorationHelper.containerSize
                return Size(containerSize.width.toInt(), containerSize.height.toInt())
            }
        }

        return Size(0, 0)
    }

    var selfDrawer: SelfDrawer? = null
        get() {
            val custom = findViewById<CustomTextView>(ViewIds.tv_custom)
            if (custom.visibility == View.VISIBLE) return custom
            val caption = findViewById<CaptionTextView>(ViewIds.tv_caption)
            if (caption.visibility == View.VISIBLE) return caption
            return null
        }

    /**
     * Measures with UNSPECIFIED so the child reports its natural, unconstrained size, checking
     * caption, then custom; if neither is visible it measures the snow view even when that view is
     * gone.
     */
    fun getTextSize(): Size {
        val captionView = findViewById<CaptionTextView>(ViewIds.tv_caption)
        if (captionView.visibility == View.VISIBLE) {
            captionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return Size(captionView.measuredWidth, captionView.measuredHeight)
        }

        val customView = findViewById<CustomTextView>(ViewIds.tv_custom)
        if (customView.visibility == View.VISIBLE) {
            customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return Size(customView.measuredWidth, customView.measuredHeight)
        }

        val snowText = findViewById<SnowTextView>(ViewIds.tv_snowText)
        snowText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return Size(snowText.measuredWidth, snowText.measuredHeight)
    }

    /**
     * Text, font size, vertical child scale and style id that a child transform reports and
     * accepts.
     */
    data class TransformData(val text: String, val pixelFontSize: Float, val childScaleY: Float, val styleId: Long) : Transformable.TransformData

    /**
     * Shows the child matching the style and hides the others, then hands it the text; isUpdate
     * reaches only the fill-box caption path.
     */
    fun bindTextItem(textItem: DecorationTextItem, isUpdate: Boolean = false) {
        when (textItem.textStyle) {
            is CaptionTextStyle -> {
                findViewById<SnowTextView>(ViewIds.tv_snowText).setGone()
                findViewById<CustomTextView>(ViewIds.tv_custom).setGone()
                // Fill-box captions are the only case that sets childTransform, and the only one
                // that passes scaleY and isUpdate to the caption view.
                if ((textItem.textStyle as CaptionTextStyle).captionSticker.hasFillBox) {
                    findViewById<CaptionTextView>(ViewIds.tv_caption).show()
                    findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setGone()
                    childTransform = findViewById<CaptionTextView>(ViewIds.tv_caption) as Transformable<TransformData>
                    findViewById<CaptionTextView>(ViewIds.tv_caption).setCaptionText(
                        textItem.text,
                        textItem.textStyle,
                        textItem.textStyle.pixelFontSize,
                        textItem.scaleY,
                        isUpdate
                    )
                } else if (BuildFlavor.isAppTool || (textItem.textStyle as CaptionTextStyle).captionSticker == CaptionSticker.EMPTY || (textItem.textStyle as CaptionTextStyle).captionSticker.useTextEffect()) {
                    // Reached for the tool flavor, the EMPTY sticker, or stickers with a text
                    // effect: CaptionTextView draws them without transform delegation.
                    findViewById<CaptionTextView>(ViewIds.tv_caption).show()
                    findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setGone()
                    childTransform = null
                    findViewById<CaptionTextView>(ViewIds.tv_caption).setCaptionText(
                        textItem.text,
                        textItem.textStyle,
                        textItem.textStyle.pixelFontSize,
                    )
                } else {
                    // The remaining plain captions are drawn by the renderer view, which also
                    // receives the whole item.
                    findViewById<CaptionTextView>(ViewIds.tv_caption).setGone()
                    findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).show()
                    childTransform = null
                    findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setCaption(
                        textItem,
                        textItem.text,
                        textItem.textStyle,
                        textItem.textStyle.pixelFontSize
                    )
                }
            }
            is CustomTextStyle -> {
                childTransform = null
                findViewById<CustomTextView>(ViewIds.tv_custom).show()
                findViewById<SnowTextView>(ViewIds.tv_snowText).setGone()
                findViewById<CaptionTextView>(ViewIds.tv_caption).setGone()
                findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setGone()
                findViewById<CustomTextView>(ViewIds.tv_custom).showStyledText(
                    textItem.text,
                    textItem.textStyle,
                    textItem.textStyle.pixelFontSize
                )
            }
            is CollageTextStyle -> {
                // All four children are hidden, so a collage text item draws nothing through this
                // view.
                childTransform = null
                findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setGone()
                findViewById<SnowTextView>(ViewIds.tv_snowText).setGone()
                findViewById<CaptionTextView>(ViewIds.tv_caption).setGone()
                findViewById<CustomTextView>(ViewIds.tv_custom).setGone()
            }
            else -> {
                // Any style not matched above is drawn by the snow text view.
                childTransform = null
                findViewById<CaptionRendererView>(ViewIds.tv_caption_renderer).setGone()
                findViewById<SnowTextView>(ViewIds.tv_snowText).show()
                findViewById<CaptionTextView>(ViewIds.tv_caption).setGone()
                findViewById<CustomTextView>(ViewIds.tv_custom).setGone()
                findViewById<SnowTextView>(ViewIds.tv_snowText).updateText(textItem.text, textItem.textStyle)
            }
        }
    }

    override fun setChildScale(scale: Float) {
        // Drops NaN and infinite values, such as a scale from dividing by a zero width, before
        // they reach the child.
        if (!scale.isInfinite() && scale.isNaN().not()) {
            childTransform?.setChildScale(scale)
        }
    }
}
