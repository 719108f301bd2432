/*
 * Enumerates the two targets, MEDIA and TIMELINE, that callers choose between.
 */
package unnamed

enum class MediaTarget {
    MEDIA,
    TIMELINE,
}
