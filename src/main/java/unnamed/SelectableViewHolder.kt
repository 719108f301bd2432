package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SelectableViewHolder(itemView: View, itemViewWidth: Int, selectColor: Int) :
    RecyclerView.ViewHolder(itemView) {
    val clickSubject: zs5<RecyclerView.ViewHolder> = ys5.W0()
    private var callback: SelectableItem? = null

    init {
        // Every click on the item view emits this holder
        fo.a(itemView).g0 { this }.c(clickSubject)
        // Needs layout params to exist already, as they do when inflated with a parent; otherwise
        // this throws.
        itemView.layoutParams.width = itemViewWidth
        itemView.requestLayout()
    }

    protected fun setCallback(item: SelectableItem?) {
        this.callback = item
    }

    abstract fun bindItem(item: SelectableItem)
}
