/*
 * Binds one filter-tab row and exposes its taps as a stream. Each click on the row's root view is
 * mapped to this holder and pushed into clicks, so a subscriber learns which holder was tapped and
 * can read its position. bind switches between a store-icon layout and a text-tab layout. Inside
 * the text layout, the expanded flag sets the label's opacity and its underline, and the new flag
 * shows or hides a marker. The factory inflates the row layout without attaching it to the parent.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class FilterCategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * The subject is fed from construction on, but a PublishSubject replays nothing, so a
     * subscriber sees only taps made after it subscribes.
     */
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject
        .create<RecyclerView.ViewHolder>()
        .apply {
            v
                .clicks()
                .map { passHolder(this@FilterCategoryViewHolder, it) }
                .subscribe(this)
        }

    fun bind(item: FilterViewModel.FilterListItem) {
        // Store rows show only the store image and hide both the text layout and the underline.
        if (item.itemType == FilterViewModel.FilterGroupType.STORE) {
            itemView.findViewById<ImageView>(ViewIds.image_btn).show()
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).setGone()
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
            itemView.findViewById<ImageView>(ViewIds.image_btn)
                .setImageResource(R.drawable.btn_common_tab_store_s)
        } else {
            itemView.findViewById<ImageView>(ViewIds.image_btn).setGone()
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).show()
            // A null category name shows as an empty label.
            itemView.findViewById<TextView>(ViewIds.textView).text = item.category.name ?: ""
            // Expanded tabs draw the label at full opacity with the underline shown; collapsed
            // tabs fade the label to 0.4 and hide the underline.
            if (item.isExpanded) {
                itemView.findViewById<TextView>(ViewIds.textView).alpha = 1f

                itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()

            } else {
                itemView.findViewById<TextView>(ViewIds.textView).alpha = 0.4f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()

            }

            // The new marker is hidden, not removed, when the category is not new.
            if (item.isNew) {
                itemView.findViewById<View>(ViewIds.newView).show()
            } else {
                itemView.findViewById<View>(ViewIds.newView).setInvisible()
            }

        }

    }

    companion object FilterCategoryViewHolderFactory {
        fun create(parent: ViewGroup): FilterCategoryViewHolder {
            return FilterCategoryViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.vh_filter_category, parent, false)
            )
        }
    }

    /**
     * Drops the click's Unit so the stream emits the holder itself.
     */
    private fun passHolder(
        holder: FilterCategoryViewHolder,
        @Suppress("UNUSED_PARAMETER") unit: Unit
    ): FilterCategoryViewHolder {
        return holder
    }
}
