/*
 * Maps an Android text decoration to its StyleDataIOS export record, paired with a size for the
 * text area. Custom, caption and snow styles each fill a different subset of fields, and any other
 * style type yields null. computeTextSize takes the style's container size, subtracts a
 * font-dependent adjustment and DecorationItemView.paddingDelta from each side, and scales the
 * result by the display object's scaleX and scaleY. Snow styles skip the subtraction and scale the
 * view size directly.
 */
package unnamed

import android.util.SizeF
import com.quavetia.stuckyi.data.template.converter.model.ColorIOS
import com.quavetia.stuckyi.data.template.converter.model.CustomTextBorderDataIOS
import com.quavetia.stuckyi.data.template.converter.model.CustomTextBoxDataIOS
import com.quavetia.stuckyi.data.template.converter.model.CustomTextColor
import com.quavetia.stuckyi.data.template.converter.model.CustomTextSpaceDataIOS
import com.quavetia.stuckyi.data.template.converter.model.StyleDataIOS
import com.quavetia.stuckyi.data.template.converter.model.TextAlignIOS
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView

object DecorationTextConverter {
    fun convert(
        decorationTextItem: DecorationTextItem,
        textStyle: DecorationTextStyle,
        glDisplayObject: GLDisplayObject
    ): Pair<StyleDataIOS, SizeF>? {
        return when {
            // Custom text uses a fixed key and fills textColor rather than color, falling back to
            // CustomTextColor.Basic when fromAndroid returns null. The pixel font size is
            // truncated to an Int before conversion to dp.
            textStyle is CustomTextStyle -> {
                StyleDataIOS(
                    key = "CustomText",
                    text = decorationTextItem.text,
                    color = null,
                    textColor = CustomTextColor.fromAndroid(textStyle.mTextColor) ?: CustomTextColor.Basic(),
                    align = TextAlignIOS.fromAndroid(textStyle).ordinal,
                    // The default system font is exported without a font name
                    font = textStyle.font.takeIf { it != "system_default_font" },
                    border = CustomTextBorderDataIOS.fromAndroid(textStyle),
                    shadowColor = ColorIOS.fromAndroid((textStyle).mShadowColor),
                    box = CustomTextBoxDataIOS.fromAndroid(textStyle),
                    space = CustomTextSpaceDataIOS.fromAndroid(textStyle),
                    fontSize = DensityUtils.pxToDp(textStyle.pixelFontSize.toInt()),
                    useTextEffect = null
                ) to computeTextSize(decorationTextItem, textStyle, glDisplayObject.scaleX, glDisplayObject.scaleY)
            }
            // Caption keys are built from the sticker id, for example stickerId 12 gives
            // "Text_12". Only color is filled, and useTextEffect is written as 1 or 0.
            textStyle is CaptionTextStyle -> {
                StyleDataIOS(
                    key = "Text_" + decorationTextItem.stickerId,
                    text = decorationTextItem.text,
                    color = ColorIOS.fromAndroid(textStyle.mTextColor),
                    textColor = null,
                    align = TextAlignIOS.fromAndroid(textStyle).ordinal,
                    useTextEffect = if (textStyle.captionSticker.useTextEffect()) 1 else 0
                ) to computeTextSize(decorationTextItem, textStyle, glDisplayObject.scaleX, glDisplayObject.scaleY)
            }
            // Snow text shares the caption key format but exports only key, text and alignment.
            textStyle is SnowTextStyle -> {
                StyleDataIOS(
                    key = "Text_" + decorationTextItem.stickerId,
                    text = decorationTextItem.text,
                    color = null,
                    textColor = null,
                    align = TextAlignIOS.fromAndroid(textStyle).ordinal,
                    useTextEffect = null
                ) to computeTextSize(decorationTextItem, textStyle, glDisplayObject.scaleX, glDisplayObject.scaleY)
            }
            else -> null
        }
    }

    fun computeTextSize(
        decorationTextItem: DecorationTextItem,
        textStyle: DecorationTextStyle,
        scaleX: Float,
        scaleY: Float
    ): SizeF {
        // Each branch reads the container from a different owner; any other style type gets a zero
        // size.
        return if (textStyle is CustomTextStyle) {
            val fontName = textStyle.font
            // The line count is the number of newline-separated pieces: "a\nb" gives 2, a trailing
            // newline adds an empty piece ("a\n" gives 2), and empty text gives 1.
            val line = decorationTextItem.text.split("\n").size
            // Worked case: container 300 by 100, height bonus 10, font padding 20, paddingDelta 8
            // and scale 2 give width (300-10-8)*2 = 564 and height (100-20-8)*2 = 144. The width
            // subtracts the height bonus, and only the height depends on the line count.
            val bounds = SizeF(
                (textStyle.decorationHelper.containerSize.width - (CaptionTextMeasurer.getFontHeightBonus(fontName)) - DecorationItemView.paddingDelta) * scaleX,
                (textStyle.decorationHelper.containerSize.height - (CaptionTextMeasurer.getFontPadding(
                    fontName,
                    line
                )) - DecorationItemView.paddingDelta) * scaleY
            )
            bounds
        } else if (textStyle is CaptionTextStyle) {
            // Same formula as the custom branch, but the container comes from the caption
            // sticker's owner.
            val fontName = textStyle.font
            val line = decorationTextItem.text.split("\n").size
            SizeF(
                (textStyle.captionSticker.owner.decorationHelper.containerSize.width - (CaptionTextMeasurer.getFontHeightBonus(fontName)) - DecorationItemView.paddingDelta) * scaleX,
                (textStyle.captionSticker.owner.decorationHelper.containerSize.height - (CaptionTextMeasurer.getFontPadding(
                    fontName,
                    line
                )) - DecorationItemView.paddingDelta) * scaleY
            )
        } else if (textStyle is SnowTextStyle) {
            // Snow stickers use the full view size, scaled, with no font or padding deduction.
            val bounds = SizeF(
                textStyle.textSticker.owner.decorationHelper.viewSize.width * scaleX,
                textStyle.textSticker.owner.decorationHelper.viewSize.height * scaleY
            )
            return bounds
        } else SizeF(0f, 0f)
    }
}
