/*
 * Renders one style category as a row showing its title, full or half opacity, and an underline
 * that appears only when the category is selected. Holders come from create, then bind is called
 * for each item that RecyclerView assigns to them. A click on the row emits the holder itself on
 * clicks, so a subscriber can read its current adapter position.
 */
package com.quavetia.stuckyi.presentation.style

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class CategoryViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    // Emits this holder every time its item view is clicked.
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * This runs once per holder, so rebinding the holder to other items adds no further
     * subscriptions.
     */
    init {
        itemView
                .clicks()
                .map { this }
                .subscribe(clicks)
    }

    fun bind(item: StyleCategoryViewItem): Unit =
            itemView.run {
                findViewById<TextView>(ViewIds.textView).run {
                    // A null title is shown as an empty string, not the text "null".
                    text = item.category.title ?: ""
                }
                // Both branches set opacity and underline visibility because holders are recycled.
                // Without the else branch, a row that was once bound to a selected item would stay
                // at alpha 1 with its underline showing.
                if (item.isSelected) {
                    findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                    findViewById<View>(ViewIds.underLine).show()
                } else {
                    findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.5f
                    findViewById<View>(ViewIds.underLine).setInvisible()
                }
            }

    companion object {
        fun create(parent: ViewGroup): CategoryViewHolder {
            // Inflating against parent without attaching lets the row's layout params resolve,
            // while RecyclerView does the attaching itself.
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.vh_style_category, parent, false)

            return CategoryViewHolder(view)
        }
    }
}
