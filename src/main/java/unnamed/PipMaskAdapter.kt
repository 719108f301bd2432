/*
 * Binds MaskListItem rows into PipMaskViewHolder rows, loading images through the given
 * RequestManager. Each holder's click events feed the one shared clicks subject, so a listener
 * subscribes once for all rows, and setSelectedPosition keeps a single item flagged isSelected,
 * rebinding only the rows that changed.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PipMaskAdapter(private val requestManager: RequestManager) : BaseListAdapter<MaskListItem, PipMaskViewHolder>() {

    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Ids come from the row position, so every row reports a distinct id.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: PipMaskViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position], requestManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PipMaskViewHolder {
        return PipMaskViewHolder.FACTORY.create(parent).apply {
            clickEvents.subscribe(clicks)
        }
    }

    fun setSelectedPosition(position: Int) {
        val items = items
        if (items.isNullOrEmpty()) return

        val item = this.items!!
        val previous = item.indexOfFirst { it.isSelected }
        if (previous == position) return

        // Position must be a valid index. Example: with row 2 selected, position 5 clears and
        // rebinds row 2, then flags and rebinds row 5; with nothing selected, previous is -1 and
        // only row 5 changes.
        if (previous >= 0) {
            this.items!![previous].isSelected = false
            notifyItemChanged(previous)
        }
        this.items!![position].isSelected = true
        notifyItemChanged(position)
    }

    override fun getItemId(position: Int): Long =
        position.toLong()

    /**
     * Falls back to -1 when no list is set.
     */
    override fun getItemViewType(position: Int): Int =
        items?.get(position)?.viewType ?: -1
}
