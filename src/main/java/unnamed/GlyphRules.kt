package unnamed

/**
 * Tells which grapheme clusters are drawn as one picture-like glyph (emoji and emoji sequences):
 * such a cluster is neither split, letter-spaced nor rotated with vertical text.
 */
class GlyphRules private constructor() {

    /** True when the cluster holds an emoji code point or a joiner, flag, keycap or modifier part. */
    fun isSpecialGlyph(text: CharSequence): Boolean {
        var i = 0
        while (i < text.length) {
            val codePoint = Character.codePointAt(text, i)
            if (isEmoji(codePoint) || isSequencePart(codePoint)) {
                return true
            }
            i += Character.charCount(codePoint)
        }
        return false
    }

    private fun isEmoji(codePoint: Int): Boolean {
        if (Character.getType(codePoint) != Character.OTHER_SYMBOL.toInt()) {
            return false
        }
        return codePoint >= 0x1F000 || codePoint in 0x2600..0x27BF || codePoint in 0x2B00..0x2BFF
    }

    private fun isSequencePart(codePoint: Int): Boolean =
        codePoint == ZERO_WIDTH_JOINER ||
            codePoint == EMOJI_VARIATION_SELECTOR ||
            codePoint == COMBINING_KEYCAP ||
            codePoint in REGIONAL_INDICATORS ||
            codePoint in SKIN_TONE_MODIFIERS

    companion object {
        private const val ZERO_WIDTH_JOINER = 0x200D
        private const val EMOJI_VARIATION_SELECTOR = 0xFE0F
        private const val COMBINING_KEYCAP = 0x20E3
        private val REGIONAL_INDICATORS = 0x1F1E6..0x1F1FF
        private val SKIN_TONE_MODIFIERS = 0x1F3FB..0x1F3FF

        private val INSTANCE = GlyphRules()

        @JvmStatic
        fun getInstance(): GlyphRules = INSTANCE
    }
}
