/*
 * Binds CustomFilterItem rows, takes stable ids from each item's own id, and merges every holder's
 * selection events into one clickSubject.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class SimpleItemAdapter : BaseListAdapter<CustomFilterItem, CustomFilterViewHolder>() {

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: CustomFilterViewHolder, position: Int) {
        if (position < 0) return

        currentList?.let {
            holder.bind(it[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFilterViewHolder {
        val viewHolder = CustomFilterViewHolder.create(parent)
        // Each new holder's selectSubject is forwarded into clickSubject for as long as the holder
        // emits.
        viewHolder.selectSubject.subscribe(clickSubject)
        return viewHolder
    }

    override fun getItemId(position: Int): Long {
        if (position < 0) {
            return RecyclerView.NO_ID
        }

        return currentList?.let {
            // Negative positions and a null list return NO_ID.
            it[position].id
        } ?: RecyclerView.NO_ID
    }
}
