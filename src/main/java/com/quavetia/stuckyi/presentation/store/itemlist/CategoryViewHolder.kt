/*
 * Inflates one category row and binds it from a SelectableItem. The title goes into the text view,
 * and selection shows as text opacity plus underline visibility. The holder also turns each click
 * on its row into an emission of itself on a subject, which CategoryAdapter subscribes its own
 * subject to. The adapter can then find the tapped position from the holder.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import com.jakewharton.rxbinding3.view.clicks

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object CategoryViewHolderFactory {
        /**
         * The row is inflated with attachToRoot false because RecyclerView attaches item views
         * itself.
         */
        fun create(parent: ViewGroup): CategoryViewHolder {
            return CategoryViewHolder(
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_edit_favorite_category, parent, false)
            )
        }
    }

    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Each click on the item view emits this holder
        itemView.clicks()
            .map { this }
            .subscribe(clickSubject)
    }

    val clickSubjects: Subject<RecyclerView.ViewHolder>
        get() = clickSubject

    fun bind(item: SelectableItem) {

        itemView.findViewById<TextView>(ViewIds.textView).apply {
            // A null title becomes empty text.
            text = item.title ?: ""
        }

        // A selected row shows its text at alpha 1 with the underline shown, and an unselected row
        // drops to alpha 0.4 with the underline made invisible.
        if (item.isSelected) {
            itemView.findViewById<TextView>(ViewIds.textView)
                .alpha = 1f

            itemView.findViewById<View>(ViewIds.underLine)
                .show()
        } else {
            itemView.findViewById<TextView>(ViewIds.textView)
                .alpha = 0.4f

            itemView.findViewById<View>(ViewIds.underLine)
                .setInvisible()
        }
    }
}
