/*
 * Holds whether the video loader is shown and an optional timeline.
 */
package unnamed

data class VideoLoaderDisplay(
    val show: Boolean = false,
    val timeline: Long? = null
)
