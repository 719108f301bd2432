/*
 * Event value whose equality, hash and text form depend only on its viewType.
 */
package unnamed

import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity

/**
 * [StoreItemListActivity]를 종료하는 event
 */
class EventFinishStoreItemList(
    val viewType: StoreItemListActivity.Companion.ViewType
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventFinishStoreItemList) return false
        // Two events with the same viewType are equal even when they are different instances.
        return viewType == other.viewType
    }

    override fun hashCode(): Int = viewType.hashCode()

    override fun toString(): String = "EventFinishStoreItemListActivity(viewType=$viewType)"
}
