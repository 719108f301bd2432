/*
 * RxJava mapping function that keeps only the VideoItemEntry items of a list, in their original
 * order.
 */
package unnamed

import com.quavetia.stuckyi.presentation.loader.LoaderItem
import io.reactivex.functions.Function

object LoaderItemFilter : Function<List<LoaderItem>, List<LoaderItem.VideoItemEntry>> {
override fun apply(
items: List<LoaderItem>
): List<LoaderItem.VideoItemEntry> =
items.filterIsInstance<LoaderItem.VideoItemEntry>()
}
