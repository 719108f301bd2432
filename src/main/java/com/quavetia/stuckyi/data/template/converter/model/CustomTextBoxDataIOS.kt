/*
 * Holds a text box's background look in the iOS template form: color, corner radius, four padding
 * values, outline width and spacing. fromAndroid builds it from the first background rect of an
 * Android CustomTextStyle and stores the extra margin minus DecorationConstants.MIN_ANGLE.
 * androidSpace adds that constant back, so a round trip restores the margin. Equality and hashing
 * leave version out.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import unnamed.TemplateVersion

@Keep
data class CustomTextBoxDataIOS(
    val color: ColorIOS,
    val radius: Float,
    val padding: List<Float>,
    val outline: Float? = null,
    val space: Float? = null,
    val version: Int = TemplateVersion.currentVersion()
) {
    override fun equals(other: Any?): Boolean {
        // Padding matches only when both lists hold the same values in the same order; version is
        // never compared.
        val data = other as? CustomTextBoxDataIOS ?: return false
        return data.color == color &&
                data.radius == radius &&
                data.padding == padding &&
                data.outline == outline &&
                data.space == space
    }

    /**
     * Folds the same five fields as equals, multiplying by 31, so equal objects share a hash; a
     * null outline or space adds 0.
     */
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + radius.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + (outline?.hashCode() ?: 0)
        result = 31 * result + (space?.hashCode() ?: 0)
        return result
    }

    /**
     * A null space stays null rather than becoming MIN_ANGLE.
     */
    val androidSpace: Float? get() {
        return space?.plus(DecorationConstants.MIN_ANGLE)
    }

    companion object {
        fun fromAndroid(style: CustomTextStyle): CustomTextBoxDataIOS? {
            // Returns null if the style has no background source, no rect list, or an empty list;
            // any rects after the first are ignored.
            val shapeInfo = style.bgSource?.rectList?.getOrNull(0) ?: return null
            return CustomTextBoxDataIOS(
                color = ColorIOS.fromAndroid(shapeInfo.fillColor),
                radius = shapeInfo._radius,
                padding = shapeInfo.rect.let {
                    // The padding order is left, top, right, bottom.
                    listOf(
                        it.left, it.top, it.right, it.bottom
                    )
                },
                outline = style.labelOutlineWidth,
                space = style.labelExtraMargin?.minus(DecorationConstants.MIN_ANGLE)
            )
        }
    }
}
