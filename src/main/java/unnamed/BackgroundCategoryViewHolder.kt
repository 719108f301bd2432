/*
 * Shows one background category as a tab in a RecyclerView list and reports taps on it. create
 * inflates the row layout. The init block turns every click into an emission of the holder itself
 * on subject. bind then sets the title, the selection look and the new badge.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import com.quavetia.stuckyi.extension.setGone
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.R as StuckyiR
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel.CategoryItem
import com.fendezo.vitacn.R

class BackgroundCategoryViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * PublishSubject passes on only clicks made after a subscriber attaches; earlier taps are
     * dropped.
     */
    val subject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Every click on the item emits this holder
        itemView.clicks()
            .map { this }
            .subscribe(subject)
    }

    fun bind(item: CategoryItem) {
        // A null title is shown as empty text.
        itemView.findViewById<TextView>(StuckyiR.id.textView).text = item.category.title ?: ""

        // Both branches set every view because recycled holders keep whatever the previous item
        // left. For example, a selected row set to alpha 1.0 with its underline shown falls back
        // to 0.4 with the underline gone when reused for an unselected one.
        if (item.isSelected) {
            itemView.findViewById<TextView>(StuckyiR.id.textView).alpha = 1.0f

            itemView.findViewById<View>(StuckyiR.id.underLine).show()
        } else {
            itemView.findViewById<TextView>(StuckyiR.id.textView).alpha = 0.4f

            itemView.findViewById<View>(StuckyiR.id.underLine).setGone()
        }

        // Setting the badge gone, not just hidden, frees its space in the layout.
        if (item.category.isNew) {
            itemView.findViewById<View>(StuckyiR.id.newView).show()
        } else {
            itemView.findViewById<View>(StuckyiR.id.newView).setGone()
        }
    }

    companion object {
        fun create(parent: ViewGroup): BackgroundCategoryViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            return BackgroundCategoryViewHolder(
                inflater.inflate(R.layout.vh_background_category, parent, false)
            )
        }
    }
}
