/*
 * Holds one text item of a template in its iOS-side form: anchor, style, timing, transform,
 * animation and keyframes. Equality and hashing read only the first nine constructor fields, and
 * equalContentSize separately checks whether two view sizes match relative to their render base
 * sizes.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

@Keep
data class TextContentsIOS(
    val anchor: TemplateAnchorIOS,
    val style: String,
    val styleData: StyleDataIOS,
    val order: Int,
    val duration: CMTime,
    val generateType: Int,
    val transform: TransformModelIOS,
    val fixedType: Int,
    val animation: AnimationModelIOS? = null,
    val textViewSize: FloatArray? = null,
    val keyFrameList: List<KeyFrameIOS>?,
    val anchorSource: ProjectAnchorSourceModelIOS?,
    val identifier: String,
    val version: Int = TemplateVersion.currentVersion(),
    val isStyleContent: Boolean = false,
) {
    fun equalContentSize(
        renderBaseSizeA: DoubleArray,
        renderBaseSizeB: DoubleArray,
        viewSizeB: FloatArray?
    ): Boolean {
        // A null size on either side returns false, even when both are null.
        val sizeA = textViewSize ?: return false
        val sizeB = viewSizeB ?: return false
        // Each axis compares size divided by base size with exact Double equality; widths 200 over
        // 1000 and 100 over 500 both give 0.2 and match.
        return sizeA[0] / renderBaseSizeA[0] == sizeB[0] / renderBaseSizeB[0]
                && sizeA[1] / renderBaseSizeA[1] == sizeB[1] / renderBaseSizeB[1]
    }

    /**
     * textViewSize, keyFrameList, anchorSource, identifier, version and isStyleContent are ignored
     * here, so items that differ only in those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        val otherContent = other as? TextContentsIOS ?: return false

        return otherContent.anchor == anchor
                && otherContent.style == style
                && otherContent.styleData == styleData
                && otherContent.order == order
                && otherContent.duration == duration
                && otherContent.generateType == generateType
                && otherContent.transform == transform
                && otherContent.fixedType == fixedType
                && otherContent.animation == animation
    }

    override fun hashCode(): Int {
        var result = anchor.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + styleData.hashCode()
        result = 31 * result + order
        result = 31 * result + duration.hashCode()
        result = 31 * result + generateType
        result = 31 * result + transform.hashCode()
        result = 31 * result + fixedType
        result = 31 * result + (animation?.hashCode() ?: 0)
        return result
    }
}
