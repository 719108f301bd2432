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

    private val subject: Subject<RecyclerView.d0> = PublishSubject.create()

    init {
        C(true)
    }

    fun getSubject(): Subject<RecyclerView.d0> = subject

    override fun t(holder: FontOptionViewHolder, position: Int) {
        currentList?.let {
            // When the list is null, nothing is bound.
            holder.bindItem(it[position])
        }
    }

    override fun v(parent: ViewGroup, viewType: Int): FontOptionViewHolder {
        val viewHolder = FontOptionViewHolder.create(parent)
        viewHolder.getClicks()
            .subscribe(subject)
        return viewHolder
    }

    override fun h(position: Int): Long {
        currentList?.let {
            return it[position].getId()
        }
        // Returns -1 when there is no current list.
        return -1
    }
}
