/*
 * Lists filter items in a RecyclerView with stable ids. Each view holder's click events flow into
 * one shared subject, so a single subscriber sees clicks from every row.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FilterCategoryAdapter : BaseListAdapter<FilterViewModel.FilterListItem, FilterCategoryViewHolder>() {
    /**
     * A PublishSubject emits only events that happen after a subscriber attaches.
     */
    private val viewHolderSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Stable ids require getItemId to return each item's own id.
        setHasStableIds(true)
    }

    fun getViewHolderSubject(): Subject<RecyclerView.ViewHolder> = viewHolderSubject

    override fun onBindViewHolder(holder: FilterCategoryViewHolder, position: Int) {
        // Positions outside the current list, or a null list, leave the holder unbound.
        getItems()?.getOrNull(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterCategoryViewHolder {
        return FilterCategoryViewHolder.create(parent).apply {
            // Subscribes once per created holder, not per bind, so recycled holders are not
            // subscribed again.
            this.clicks.subscribe(viewHolderSubject)
        }
    }

    override fun getItemId(position: Int): Long {
        // Missing items map to NO_ID, not to an invalid id.
        return getItems()?.getOrNull(position)?.id ?: RecyclerView.NO_ID
    }
}
