/*
 * bind sets the selection look and the label and clears the image on every call, since each row is
 * reused for different items. create inflates vh_background and pushes each click on the whole
 * cell, as this holder, into attachSubject from SubjectViewHolder2.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.FontTextView
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

/**
 * The "no background" cell of BackgroundListAdapter (BackgroundType.NONE, and the fallback for
 * unknown types): the label and the selector of the other background cells, with no image.
 */
class BackgroundNoneViewHolder(itemView: View) : SubjectViewHolder2(itemView) {

    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) {
        if (selected) {
            itemView.findViewById<ImageView>(ViewIds.selector_iv).show()
            itemView.findViewById<FontTextView>(ViewIds.textView).setTextColor(Color.WHITE)
        } else {
            itemView.findViewById<ImageView>(ViewIds.selector_iv).setInvisible()
            itemView.findViewById<FontTextView>(ViewIds.textView).setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
        }
        itemView.findViewById<FontTextView>(ViewIds.textView).text = item.name
        // Clearing the drawable on every bind keeps this cell imageless, whatever the iv view
        // showed before.
        itemView.findViewById<ImageView>(ViewIds.iv).setImageDrawable(null)
    }

    companion object {
        fun create(parent: ViewGroup): BackgroundNoneViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return BackgroundNoneViewHolder(inflater.inflate(R.layout.vh_background, parent, false)).apply {
                // clicks emits a Unit per tap, and map replaces it with the holder so subscribers
                // of attachSubject know which row was tapped. This is subscribed once at creation,
                // so rebinding adds no further subscriptions.
                itemView.clicks()
                    .map { this }
                    .subscribe(attachSubject)
            }
        }
    }
}
