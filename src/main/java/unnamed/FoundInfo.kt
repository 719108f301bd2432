/*
 * Holds whether a search succeeded, together with a presentationTimeUs value.
 */
package unnamed

data class FoundInfo(
    val found: Boolean,
    val presentationTimeUs: Long
)
