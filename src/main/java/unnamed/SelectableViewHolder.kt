/*
 * Base holder for fixed-width selectable items. It publishes itself on clickSubject whenever its
 * item view is clicked, and subclasses bind their content through bindItem.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class SelectableViewHolder(itemView: View, itemViewWidth: Int, selectColor: Int) :
    RecyclerView.ViewHolder(itemView) {
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private var callback: SelectableItem? = null

    init {
        // Every click on the item view emits this holder
        itemView.clicks().map { this }.subscribe(clickSubject)
        // The width passed to the constructor overrides the layout's width, and requestLayout
        // applies the change.
        itemView.layoutParams.width = itemViewWidth
        itemView.requestLayout()
    }

    protected fun setCallback(item: SelectableItem?) {
        this.callback = item
    }

    abstract fun bindItem(item: SelectableItem)
}
