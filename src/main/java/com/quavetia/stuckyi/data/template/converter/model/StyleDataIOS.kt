/*
 * Holds a text style in a JSON-serialisable shape and converts it to and from the Android-side
 * style. fromAndroid builds an instance from a CustomTextStyle. alignGravity and isVerticalWriting
 * turn the stored align ordinal into layout values, and stickerId reads an id out of key. equals
 * and hashCode treat two styles as equal when their visible fields match. toJSON writes the
 * instance as pretty-printed JSON and skips whatever JsonExclusionStrategy excludes.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.Color
import android.view.Gravity
import androidx.annotation.Keep

import com.google.gson.GsonBuilder
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle

import unnamed.DensityUtils
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import unnamed.TemplateVersion

@Keep
data class StyleDataIOS (
    val key: String?,
    var text: String,
    val color: ColorIOS?,
    val textColor: CustomTextColor?,
    val align: Int = TextAlignIOS.CENTER.ordinal,
    var font: String? = null,
    var border: CustomTextBorderDataIOS? = null,
    var shadowColor: ColorIOS? = null,
    var shadow: CustomTextShadowData? = null,
    var box: CustomTextBoxDataIOS? = null,
    var space: CustomTextSpaceDataIOS? = null,
    var fontSize: Float? = null,
    val captionVersion: Int? = null,
    val boldItalic: CustomTextBoldItalicData? = null,
    val version: Int = TemplateVersion.currentVersion(),
    val useTextEffect: Int? = null,
) : JsonSerializable {

    /**
     * Compares the visible style only; key, shadow, captionVersion, boldItalic and version are ignored.
     */
    override fun equals(other: Any?): Boolean {
        // A non-StyleDataIOS or null argument falls through to false; inside run, bare names refer
        // to the other object and the labelled this to the receiver.
        return (other as? StyleDataIOS)?.run {
            text == this@StyleDataIOS.text &&
            color == this@StyleDataIOS.color &&
            textColor == this@StyleDataIOS.textColor &&
            align == this@StyleDataIOS.align &&
            font == this@StyleDataIOS.font &&
            border == this@StyleDataIOS.border &&
            shadowColor == this@StyleDataIOS.shadowColor &&
            box == this@StyleDataIOS.box &&
            space == this@StyleDataIOS.space &&
            fontSize == this@StyleDataIOS.fontSize
        } ?: false
    }

    /**
     * The vertical alignments reuse the horizontal gravities: TOP goes left, VERTICAL_CENTER goes
     * centre and BOTTOM goes right, and any unknown ordinal falls back to CENTER.
     */
    val alignGravity: Int get() = if (align == TextAlignIOS.LEFT.ordinal || align == TextAlignIOS.TOP.ordinal) {
        Gravity.LEFT or Gravity.CENTER_VERTICAL
    } else if (align == TextAlignIOS.CENTER.ordinal || align == TextAlignIOS.VERTICAL_CENTER.ordinal) {
        Gravity.CENTER
    } else if (align == TextAlignIOS.RIGHT.ordinal || align == TextAlignIOS.BOTTOM.ordinal) {
        Gravity.RIGHT or Gravity.CENTER_VERTICAL
    } else Gravity.CENTER

    /**
     * The second underscore-separated segment is read as the id, so "S_42_x" gives 42. An empty
     * key, "CustomText" or a key without an underscore gives null. toLong throws if that segment
     * is not numeric.
     */
    val stickerId: Long? get() = key?.let { key ->
        if (key.isEmpty() || key == "CustomText") return@let null
        val tags = key.split("_")
        if (tags.size < 2) return@let null
        tags[1].toLong()
    }

    override fun toJSON(): String = GsonBuilder()
        .setPrettyPrinting()
        .setExclusionStrategies(JsonExclusionStrategy())
        .create()
        .toJson(this)

    /**
     * Hashes exactly the ten fields that equals compares, so styles that are equal also get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + align
        result = 31 * result + (font?.hashCode() ?: 0)
        result = 31 * result + (border?.hashCode() ?: 0)
        result = 31 * result + (shadowColor?.hashCode() ?: 0)
        result = 31 * result + (box?.hashCode() ?: 0)
        result = 31 * result + (space?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        return result
    }

    /**
     * Only the three vertical enum values count as vertical writing, so LEFT, CENTER, RIGHT and
     * unknown ordinals stay horizontal.
     */
    val isVerticalWriting: Boolean
        get() = align == TextAlignIOS.TOP.ordinal || align == TextAlignIOS.VERTICAL_CENTER.ordinal || align == TextAlignIOS.BOTTOM.ordinal

    companion object {
        const val presetNoneKey = "PRESET_NONE"

        /**
         * The key is set to "CustomText", so stickerId returns null for these styles, and color is
         * always null. The system default font and a transparent shadow colour become null. The
         * font size is divided by preScaledValue and truncated before the dp conversion, so 90 px
         * at scale 1.5 becomes 60 px.
         */
        fun fromAndroid(style: CustomTextStyle, text: String): StyleDataIOS = StyleDataIOS(
            key = "CustomText",
            text = text,
            color = null,
            textColor = CustomTextColor.fromAndroid(style.mTextColor),
            align = TextAlignIOS.fromAndroid(style).ordinal,
            font = if (style.font == "system_default_font") null else style.font,
            border = CustomTextBorderDataIOS.fromAndroid(style),
            shadowColor = if (style.mShadowColor == Color.TRANSPARENT) null else ColorIOS.fromAndroid(style.mShadowColor),
            box = CustomTextBoxDataIOS.fromAndroid(style),
            space = CustomTextSpaceDataIOS.fromAndroid(style),
            fontSize = DensityUtils.pixelToDp((style.pixelFontSize / style.preScaledValue).toInt()).toFloat()
        )
    }
}
