/*
 * Binds one selectable pack menu entry, shown either as a drawable or as a title in the small pack
 * menu layout. A selected entry is drawn fully opaque with its underline shown; an unselected one
 * is dimmed to half opacity and its underline hidden.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class PackMenuViewHolder2(
    itemView: View,
    viewType: Int,
    backgroundColor: Int,
    requestManager: RequestManager
) :
    SelectableViewHolder(itemView, viewType, backgroundColor) {
    init {
        // The underline takes the background colour once at construction; bindItem only toggles
        // its visibility.
        itemView.findViewById<View>(ViewIds.underLine).setBackgroundColor(backgroundColor)
    }

    override fun bindItem(selectableItem: SelectableItem) {
        val item = selectableItem

        setCallback(item)

        if (item.isSelected) {
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1.0f
            itemView.findViewById<View>(ViewIds.underLine).show()
        } else {
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.5f
            itemView.findViewById<View>(ViewIds.underLine).setInvisible()
        }

        // Without a title, item.index is used as a drawable resource id, so it must name an
        // existing drawable or getDrawable throws Resources.NotFoundException.
        if (item.title == null) {
            itemView.findViewById<ImageView>(ViewIds.imgView).setImageDrawable(
                itemView.resources.getDrawable(
                    item.index,
                    itemView.context.theme
                )
            )
            itemView.findViewById<ImageView>(ViewIds.imgView).show()
            itemView.findViewById<TextView>(ViewIds.textView).setInvisible()
        } else {
            itemView.findViewById<TextView>(ViewIds.textView).text = item.title
            itemView.findViewById<ImageView>(ViewIds.imgView).setInvisible()
            itemView.findViewById<TextView>(ViewIds.textView).show()
        }
    }

    companion object Factory2 {
        fun create(
            parent: ViewGroup,
            viewType: Int,
            backgroundColor: Int,
            requestManager: RequestManager
        ): PackMenuViewHolder2 {
            // Inflated with attachToRoot false so the parent's layout params apply without
            // attaching the view here.
            return PackMenuViewHolder2(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_pack_menu_small, parent, false),
                viewType,
                backgroundColor,
                requestManager
            )
        }
    }
}
