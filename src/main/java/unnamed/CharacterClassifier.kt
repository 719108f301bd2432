package unnamed

/**
 * Tells emoji and other characters that text layout must keep whole or measure on their own.
 * Callers pass one user-perceived character (a BreakIterator piece) or a short window of text.
 */
object CharacterClassifier {

    private const val ZERO_WIDTH_JOINER = 0x200D
    private const val VARIATION_SELECTOR_EMOJI = 0xFE0F
    private const val COMBINING_KEYCAP = 0x20E3

    /** True when the text holds at least one emoji code point (or an emoji-forming mark). */
    @JvmStatic
    fun isEmoji(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            if (isEmojiCodePoint(cp)) return true
            i += Character.charCount(cp)
        }
        return false
    }

    /**
     * True for two chars that form one code point (a surrogate pair), which a line break must not
     * split.
     */
    @JvmStatic
    fun isJoinedPair(text: String?): Boolean {
        if (text == null || text.length != 2) return false
        return Character.isSurrogatePair(text[0], text[1])
    }

    /**
     * True for a character whose width cannot be taken from the running text: an emoji, or a
     * piece made of more than one code point (combining marks, joined sequences).
     */
    @JvmStatic
    fun isSpecialCharacter(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        return isEmoji(text) || text.codePointCount(0, text.length) > 1
    }

    private fun isEmojiCodePoint(cp: Int): Boolean = when (cp) {
        ZERO_WIDTH_JOINER, VARIATION_SELECTOR_EMOJI, COMBINING_KEYCAP -> true
        0x00A9, 0x00AE, 0x203C, 0x2049, 0x2122, 0x2139, 0x3030, 0x303D, 0x3297, 0x3299 -> true
        in 0x2194..0x21AA, in 0x231A..0x23FF, in 0x24C2..0x24C2, in 0x25AA..0x25FE -> true
        in 0x2600..0x27BF, in 0x2934..0x2935, in 0x2B05..0x2B55 -> true
        in 0x1F000..0x1FAFF -> true
        else -> false
    }
}
