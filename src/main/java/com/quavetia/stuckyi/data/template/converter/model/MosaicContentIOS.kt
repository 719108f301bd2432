/*
 * Maps the string codes of a parsed iOS mosaic entry onto Android's mosaic and shape enums, and
 * carries the other fields unchanged for other code to read. Both mappings compare exact,
 * case-sensitive strings and never fail, because an unknown code falls back to a default.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem

@Keep
data class MosaicContentIOS(
    val anchor: TemplateAnchorIOS,
    val order: Int,
    val duration: CMTime,
    val version: Int,
    val transform: TransformModelIOS,
    val strength: Float,
    val style: String,
    val type: String,
    val keyFrameList: List<KeyFrameIOS>?,
    val scale: DoubleArray?,
    val anchorSource: ProjectAnchorSourceModelIOS?,
    val identifier: String
) {
    /**
     * Only "blur" selects BLUR. "pixel" and every other value, such as "Blur", give MOSAIC.
     */
    val androidMosaicType: DecorationMosaicItem.MosaicType get() {
        return if (type == "pixel") {
            DecorationMosaicItem.MosaicType.MOSAIC
        } else if (type == "blur") {
            DecorationMosaicItem.MosaicType.BLUR
        } else {
            DecorationMosaicItem.MosaicType.MOSAIC
        }
    }

    /**
     * Six style names map one to one onto shape types. Any other style, including a differently
     * cased name like "Circle", becomes RECTANGLE.
     */
    val androidShapeType: DecorationMosaicItem.ShapeType get() {
        return when (style) {
            "rectangle" -> {
                DecorationMosaicItem.ShapeType.RECTANGLE
            }

            "circle" -> {
                DecorationMosaicItem.ShapeType.CIRCLE
            }

            "triangle" -> {
                DecorationMosaicItem.ShapeType.TRIANGLE
            }

            "star" -> {
                DecorationMosaicItem.ShapeType.STAR
            }

            "heart" -> {
                DecorationMosaicItem.ShapeType.HEART
            }

            "hexagon" -> {
                DecorationMosaicItem.ShapeType.HEXAGON
            }

            else -> {
                DecorationMosaicItem.ShapeType.RECTANGLE
            }
        }
    }
}
