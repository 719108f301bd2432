/*
 * Describes one timeline thumbnail. fitScale always divides the smaller height by the larger, so a
 * viewHeight of 100 gives 0.5 for a height of both 200 and 50.
 */
package unnamed

class ThumbnailItem(
    val filePath: String,
    val thumbnailPresentationTimeUs: Long,
    val viewWidth: Int,
    private val viewHeight: Int,
    private val index: Int
) {

    val timelineKey = thumbnailPresentationTimeUs + index

    fun fitScale(width: Int, height: Int): Float = if (height > viewHeight) {
        viewHeight.toFloat() / height
    } else {
        height.toFloat() / viewHeight
    }
}
