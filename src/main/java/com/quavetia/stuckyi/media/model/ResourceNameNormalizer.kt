package com.quavetia.stuckyi.media.model

import java.util.regex.Pattern

object ResourceNameNormalizer {

    private val trailingDigitPattern = Pattern.compile(
        ".*\\d$" // Regex to match if the resName (String) ends with a digit
    )

    private val numberPattern = Pattern.compile(
        "(\\d+)(?!.*\\d)" // Regex to match the last group of numbers in the string
    )

    /**
     * Pads only a single trailing digit: "ard_font_1" becomes "ard_font_01", while "font_12" and
     * "font" come back unchanged.
     */
    fun padResName(resName: String): String {
        val trailingDigitMatcher = trailingDigitPattern.matcher(resName)
        if (!trailingDigitMatcher.find()) { // name does not end with a digit
            return resName
        }

        // The lookahead rejects any digit run followed by another digit, so this finds the final
        // run.
        val numberMatcher = numberPattern.matcher(resName)
        var lastNumberText = ""
        if (numberMatcher.find()) {
            lastNumberText = numberMatcher.group()
        }

        if (lastNumberText.length != 1) { // only single-digit numbers are padded
            return resName
        }

        lastNumberText = "0$lastNumberText" // add leading zero
        return resName.replaceRange(numberMatcher.start(), numberMatcher.end(), lastNumberText) // example: ard_font_1 => ard_font_01
    }
}
