/*
 * Shows a divider row in a background picker list, drawing only its inflated layout and binding no
 * data.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R

class ColorDividerViewHolder(itemView: View) : SubjectViewHolder2(itemView) {
    override fun bind(item: BackgroundViewData, requestManager: RequestManager, isSelected: Boolean) {
        // A divider has no content to bind.
    }

    companion object {
        /**
         * Inflates with attachToRoot false because the RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup) = ColorDividerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_color_divider, parent, false)
        )
    }

}
