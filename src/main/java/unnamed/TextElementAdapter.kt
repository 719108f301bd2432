/*
 * Lists toolbar items with stable ids and sends each view holder's clicks into one PublishSubject,
 * exposed as clickEvents.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavetia.stuckyi.presentation.editor.text.data.ToolbarItem

/**
 * 元素adapter
 */
class TextElementAdapter : BaseListAdapter<ToolbarItem, FontOptionViewHolder>() {

    private val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    val clickEvents: Subject<RecyclerView.ViewHolder> get() = subject

    override fun onBindViewHolder(holder: FontOptionViewHolder, position: Int) {
        currentList?.let {
            holder.bindItem(it[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontOptionViewHolder {
        val viewHolder = FontOptionViewHolder.create(parent)
        // Every new holder feeds the shared subject, and PublishSubject delivers a click only to
        // subscribers present when it happens.
        viewHolder.clicks
            .subscribe(subject)
        return viewHolder
    }

    /**
     * Ids come from each item's id, so stable ids follow items across list changes; with no list
     * set, the id is -1.
     */
    override fun getItemId(position: Int): Long {
        currentList?.let {
            return it[position].id
        }
        return -1
    }
}
