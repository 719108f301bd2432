package unnamed

import com.quavetia.stuckyi.presentation.loader.LoaderItem

/**
 * Keeps only the video entries, in their original order. An empty input or one with no video
 * entries gives an empty list.
 */
object LoaderItemFilter : bj5<List<LoaderItem>, List<LoaderItem.VideoItemEntry>> {
override fun apply(
items: List<LoaderItem>
): List<LoaderItem.VideoItemEntry> =
items.filterIsInstance<LoaderItem.VideoItemEntry>()
}
