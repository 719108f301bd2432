/*
 * Describes a background as optional blur, color array, gradation, pattern, imported asset or
 * built-in key. equals and hashCode are written by hand so the color array is compared and hashed
 * by content rather than by identity.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class BackgroundIOS(
    val version: Int,
    val blur: Float?,
    val color: IntArray?,
    val gradation: String?,
    val pattern: String?,
    // direct import
    val loadAsset: BackgroundImportIOS?,
    // 내장배경
    val backgroundKey: String?,
) {
    /**
     * Parses the text after the last underscore, so "x_12" gives 12; a key without an underscore
     * parses whole, and a non-numeric tail throws NumberFormatException.
     */
    val backgroundId: Long?
        get() = backgroundKey?.split("_")?.last()?.toLong()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackgroundIOS) return false

        if (version != other.version) return false
        if (blur != other.blur) return false
        // contentEquals treats two null arrays as equal and a null array as unequal to a non-null
        // one.
        if (!color.contentEquals(other.color)) return false
        if (gradation != other.gradation) return false
        if (pattern != other.pattern) return false
        if (loadAsset != other.loadAsset) return false
        if (backgroundKey != other.backgroundKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version
        result = 31 * result + (blur?.hashCode() ?: 0)
        result = 31 * result + (color?.contentHashCode() ?: 0)
        result = 31 * result + (gradation?.hashCode() ?: 0)
        result = 31 * result + (pattern?.hashCode() ?: 0)
        result = 31 * result + (loadAsset?.hashCode() ?: 0)
        result = 31 * result + (backgroundKey?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Uses version -1 with every other field null.
         */
        val EMPTY = BackgroundIOS(-1, null, null, null, null, null, null)
    }
}
