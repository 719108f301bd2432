/*
 * Converts text letter and line spacing between an iOS-style scale with adjustable bounds and
 * Android's scale. The getters normalize a stored value to 0..1 within its bounds, falling back to
 * the companion constants for any missing bound. They then map letter spacing onto -0.3..1.5 and
 * line spacing onto -10..30, truncated to one decimal. fromAndroid runs the inverse mapping with
 * the default bounds.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import unnamed.TemplateVersion

@Keep
data class CustomTextSpaceDataIOS(
    val letter: Float,
    val line: Float,
    private val minLetter: Float?,
    private val maxLetter: Float?,
    private val minLine: Float?,
    private val maxLine: Float?,
    val version: Int? = TemplateVersion.currentVersion()
) {
    val validMinLetter: Float
        get() = minLetter ?: MIN_LETTER_VALUE

    val validMaxLetter: Float
        get() = maxLetter ?: MAX_LETTER_VALUE

    val validMinLine: Float
        get() = minLine ?: MIN_LINE_VALUE

    val validMaxLine: Float
        get() = maxLine ?: MAX_LINE_VALUE

    val androidLetter: Float
        get() {
            val initialValue = (letter - validMinLetter) / (validMaxLetter - validMinLetter)
            val mapInitialValueDouble = initialValue * 1.8F - 0.3F
            // toInt truncates toward zero, so -1.27 becomes -1.2, not -1.3.
            return ((mapInitialValueDouble * 10).toInt()) / 10F
        }

    val androidLine: Float
        get() {
            val initialValue =
                ((40 * ((line - validMinLine) / (validMaxLine - validMinLine))) - 10)
            return ((initialValue * 10).toInt()) / 10F
        }

    companion object {
        const val MIN_LETTER_VALUE = -10.0F
        const val MAX_LETTER_VALUE = 36.0F
        const val MIN_LINE_VALUE = 0.0F
        const val MAX_LINE_VALUE = 20.0F

        /**
         * Returns null when both Android spacings are 0; otherwise a zero spacing takes the
         * fallback value below.
         */
        fun fromAndroid(style: CustomTextStyle): CustomTextSpaceDataIOS? {
            // -0.3 - 1.5
            return CustomTextSpaceDataIOS(
                letter = if (style.letterSpacing != 0.0F) {
                    (((style.letterSpacing - -0.3F) / 1.8F * 46) + -10)
                } else {
                    0.0F
                },
                line = if (style.lineSpacing != 0.0F) {
                    (((style.lineSpacing - -10) / 40 * 20) + 0)
                } else {
                    // This fallback maps back through androidLine to 0.
                    5.0F
                },
                minLetter = MIN_LETTER_VALUE,
                maxLetter = MAX_LETTER_VALUE,
                minLine = MIN_LINE_VALUE,
                maxLine = MAX_LINE_VALUE,
                version = TemplateVersion.currentVersion()
            ).takeUnless { style.letterSpacing == 0.0F && style.lineSpacing == 0.0F }
        }
    }

    override fun equals(other: Any?): Boolean {
        val obj = other as? CustomTextSpaceDataIOS ?: return false
        return obj.letter == letter && obj.line == line
    }

    /**
     * Adding 0.0f turns -0.0 into 0.0, so values that equals treats as equal also hash alike.
     */
    override fun hashCode() = 31 * (letter + 0.0f).hashCode() + (line + 0.0f).hashCode()
}
