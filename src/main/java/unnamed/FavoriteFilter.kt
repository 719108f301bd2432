/*
 * True when an id is in ids or matches a favorite's stickerId; each call bumps the shared call
 * counter, but only the ids scan is timed into elapsedNanos.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.itemFavorite.ItemFavorite
import kotlin.jvm.internal.Ref

private class FavoriteFilter(
    private val callCount: Ref.IntRef,
    private val ids: List<Long>,
    private val favorites: List<ItemFavorite>,
    private val elapsedNanos: Ref.LongRef,
) : (Long) -> Boolean {
    fun matchesFilter(id: Long): Boolean {
        callCount.element++
        val startNanos = System.nanoTime()
        val containsId = ids.any { it == id }
        elapsedNanos.element += System.nanoTime() - startNanos
        return containsId || favorites.any { it.stickerId == id }
    }

    override fun invoke(id: Long): Boolean {
        return matchesFilter(id)
    }
}
