/*
 * RecyclerView adapter for text menu items with stable ids and a single selected item. Clicks from
 * every holder flow into one shared subject, and setSelectedPosition moves the isSelected flag
 * between items and refreshes both rows.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.editor.text.data.TextMenuItem
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class TextMenuAdapter : BaseListAdapter<TextMenuItem, TextMenuViewHolder>() {

    /**
     * Every created holder's clickSubject is subscribed here, so one subscriber hears clicks from
     * all rows.
     */
    val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    /**
     * Starts at 0, so the first selection also clears item 0's flag.
     */
    private var selectedPosition = 0

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: TextMenuViewHolder, position: Int) {
        items?.get(position)?.let { item ->
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextMenuViewHolder {
        val holder = TextMenuViewHolder.create(parent)
        holder.clickSubject.subscribe(subject)
        return holder
    }


    fun setSelectedPosition(pos: Int) {
        val lastPos = selectedPosition
        selectedPosition = pos
        // A previous position of -1 or below skips clearing, so negative values can stand for
        // having nothing selected.
        if (lastPos > -1) {
            items?.get(lastPos)?.isSelected = false
            notifyItemChanged(lastPos)
        }
        items?.get(selectedPosition)?.isSelected = true
        notifyItemChanged(pos)
    }

    /**
     * The stable id comes from the item, with -1 when there is no list.
     */
    override fun getItemId(position: Int): Long = items?.get(position)?.id ?: -1L

    /** The menu items shown, in order (empty before a list is set). */
    fun menuItems(): List<TextMenuItem> = items ?: emptyList()
}
