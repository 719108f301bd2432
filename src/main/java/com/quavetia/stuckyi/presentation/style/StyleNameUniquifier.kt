/*
 * Builds names for copies of a style in the form "name X (n)", where X is the style_btn text. When
 * the object is first used, it loads X for six locales and makes one matcher per locale for an "X
 * (n)" suffix at the end of a name. toFirstCopyName adds "X (1)" in the current locale when no
 * locale's suffix is present. toNextCopyName raises the number of the first matching suffix, or
 * falls back to adding "(1)".
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.extension.LocaleResources
import com.fendezo.vitacn.R
import java.util.Locale
import java.util.regex.Pattern

object StyleNameUniquifier {

    private val localizedFormatters: MutableList<LocalizedCopyMatcher> = mutableListOf()

    /**
     * Runs on first access of the object and needs the application context by then. A locale whose
     * string fails to load is skipped.
     */
    init {
        val locales = listOf(
            Locale("en"), // English
            Locale("ko"), // Korean
            Locale("zh"), // Chinese
            Locale("ja"), // Japanese
            Locale("pt"), // Portuguese
            Locale("es")  // Spanish
        )

        for (locale in locales) {
            val localizedStyleName = loadLocalizedName(locale)
            if (localizedStyleName != null) localizedFormatters += LocalizedCopyMatcher(localizedStyleName)
        }
    }

    private fun loadLocalizedName(locale: Locale): String? {
        return try {
            LocaleResources.getLocaleString(StuckyiApplication.getContext(), R.string.style_btn, locale)
        } catch (e: Exception) {
            null
        }
    }

    fun toFirstCopyName(original: String): String? {
        // A name that already ends in a copy suffix of any locale gets null, so the caller goes on
        // to toNextCopyName. Any other name gets the first copy name in the current locale.
        if (localizedFormatters.any { runCatching { it.createFirstCopy(original) }.getOrNull() == null }) {
            return null
        }
        return LocalizedCopyMatcher.formatCopyName(
            original, StuckyiApplication.getContext().getString(R.string.style_btn), 1
        )
    }

    fun toNextCopyName(original: String): String? {
        // Matchers are tried in the order of the locale list, and the first one that yields a name
        // wins.
        for (matcher in localizedFormatters) {
            val copyName = runCatching { matcher.incrementCopy(original) }.getOrNull()
            if (copyName != null) {
                return copyName
            }
        }
        // Fallback to the default formatter if no localized match is found
        val defaultStyleName = StuckyiApplication.getContext().getString(R.string.style_btn)
        // No locale suffix matched, so the name is treated as an original and gets "(1)" in the
        // current locale.
        return LocalizedCopyMatcher.formatCopyName(original, defaultStyleName, 1)
    }

    private class LocalizedCopyMatcher(private val localizedName: String) {
        /**
         * Matches X, one whitespace character and a parenthesized number, anchored at the end of
         * the input.
         */
        private val suffixPattern = Pattern.compile("$localizedName\\s\\(\\d+\\)$")
        private val digitsRegex =  Regex("[^0-9]")

        private fun findSuffix(input: String): String? {
            val matcher = suffixPattern.matcher(input)
            // Because of the end anchor, a successful find always returns the suffix that ends the
            // name.
            return if (matcher.find()) matcher.group() else null
        }

        private fun parseCopyNumber(input: String): Int? {
            val digits = findSuffix(input) ?: return null
            // Keeps only the digits of the suffix, e.g. "X (12)" gives "12". A number too large
            // for Int makes toInt throw, and the caller's runCatching treats that as no match.
            val stripNumberStr = digits.replace(digitsRegex, "")
            if (stripNumberStr.isEmpty()) return null
            return stripNumberStr.toInt()
        }

        fun createFirstCopy(original: String): String? {
            val suffix = findSuffix(original)
            if (suffix != null) return null
            return formatCopyName(original, localizedName, 1)
        }

        /**
         * Example: "Night X (2)" yields suffix "X (2)" at index 6 and prefix "Night ", so the
         * result is "Night X (3)". The prefix keeps its trailing space.
         */
        fun incrementCopy(original: String): String? {
            val suffix = findSuffix(original) ?: return null
            if (suffix.isEmpty()) return null
            val currentNumber = parseCopyNumber(original) ?: return null
            val idx = original.lastIndexOf(suffix)
            if (idx <= -1) return null
            val str = original.substring(0, idx)
            return "$str$localizedName (${currentNumber + 1})"
        }

        companion object {
            /**
             * Example: ("Night", "X", 1) gives "Night X (1)".
             */
            fun formatCopyName(prefix: String, localizedName: String, i: Int): String {
                return "$prefix $localizedName ($i)"
            }
        }
    }
}
