/*
 * String helpers: grapheme-aware truncation, null and empty checks, a case-insensitive prefix
 * test, and converting milliseconds to whole seconds for the time formatting extensions.
 */
package unnamed

import java.text.BreakIterator
import com.quavetia.stuckyi.extension.formatHundredths
import com.quavetia.stuckyi.extension.formatMinutes
import com.quavetia.stuckyi.extension.formatTime
import kotlin.jvm.JvmStatic

class StringUtils2 {

    companion object {

        var sharedText: String = ""

        /**
         * 개행(\n)은 글자수에 포함하지 않는다.
         */
        @JvmStatic
        fun truncateToGraphemes(text: String, limit: Int): String {
            // Walks user-perceived characters and cuts right after the limit-th counted one. For
            // example, "a\nbc" with limit 2 counts a, skips the newline, counts b, and returns
            // "a\nb". Text with fewer graphemes comes back whole.
            val iterator = BreakIterator.getCharacterInstance()
            iterator.setText(text)
            var start = 0
            var graphemeCount = 0

            while (iterator.next() != BreakIterator.DONE) {
                val end = iterator.current()
                val grapheme = text.substring(start, end)

                if (grapheme != "\n") {
                    graphemeCount++
                }
                // The count is raised before this check, so a limit of 0 or less never matches,
                // and the whole text is returned.
                if (graphemeCount == limit) {
                    return text.substring(0, end)
                }
                start = end
            }
            return text
        }

        @JvmStatic
        fun isNullOrEmpty(text: String?): Boolean {
            return text.isNullOrEmpty()
        }

        @JvmStatic
        fun isNotEmpty(text: String): Boolean {
            return !isNullOrEmpty(text)
        }

        /**
         * Callers must keep both regions in range, because out-of-range indexes throw in the
         * per-character path.
         */
        private fun regionMatches(
            first: CharSequence,
            ignoreCase: Boolean,
            firstOffset: Int,
            second: CharSequence,
            secondOffset: Int,
            length: Int
        ): Boolean {
            if (first is String && second is String) {
                return first.regionMatches(firstOffset, second, secondOffset, length, ignoreCase)
            } else {
                var index1 = firstOffset
                var index2 = secondOffset
                var remainLength: Int = length

                while (remainLength-- > 0) {
                    val char1 = first[index1++]
                    val char2 = second[index2++]

                    if (char1 == char2) continue

                    if (!ignoreCase) {
                        return false
                    }
                    // When ignoring case, two characters match if either their uppercase or their
                    // lowercase forms are equal.
                    if (char1.uppercaseChar() != char2.uppercaseChar() &&
                        char1.lowercaseChar() != char2.lowercaseChar()
                    ) {
                        return false
                    }
                }
                return true
            }
        }

        private fun startsWithRegion(
            left: CharSequence?,
            right: CharSequence?,
            ignoreCase: Boolean
        ): Boolean {
            // Two nulls count as a match, and a single null does not. A prefix longer than left
            // fails before any characters are compared.
            return if (left != null && right != null) {
                if (right.length <= left.length) {
                    regionMatches(left, ignoreCase, 0, right, 0, right.length)
                } else {
                    false
                }
            } else {
                left == null && right == null
            }
        }

        fun startsWithIgnoreCase(left: CharSequence, right: CharSequence): Boolean {
            return startsWithRegion(left, right, true)
        }

        fun formatSecondsShort(millis: Long): String {
            // Integer division truncates, so 1999 ms becomes 1 second before formatting.
            return (millis / 1000L).formatMinutes()
        }

        @JvmStatic
        fun formatSecondsFull(millis: Long): String {
            return (millis / 1000L).formatTime()
        }

        @JvmStatic
        fun formatSecondsLong(millis: Long): String {
            return (millis / 1000L).formatHundredths()
        }
    }
}
