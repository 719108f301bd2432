/*
 * Shows one background-pattern entry in a list and reports taps on it. create inflates the row and
 * sends every click of the row view into attachSubject, emitting the holder itself so the receiver
 * can read its position. bind then fills the row for an item: it toggles the selection marker and
 * label colour and loads the pattern thumbnail through the Glide RequestManager that is passed in.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_background_pattern.view.*

class BackgroundPatternViewHolder(itemView: View) : SubjectViewHolder2(itemView) {
    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) {
        if (selected) {
            itemView.selector_iv.show()
            itemView.textView.setTextColor(Color.WHITE)
        } else {
            // setInvisible is used here, while the selected branch calls show.
            itemView.selector_iv.setInvisible()
            itemView.textView.setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
        }
        itemView.textView.text = item.name
        // The cast requires item.data to be a BackgroundPattern; any other data type throws
        // ClassCastException while binding.
        requestManager.load((item.data as BackgroundPattern).thumbnailResId)
            .into(itemView.iv)
    }

    companion object {
        fun create(parent: ViewGroup): BackgroundPatternViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return BackgroundPatternViewHolder(
                layoutInflater.inflate(
                    R.layout.vh_background_pattern,
                    parent,
                    false
                )
            ).apply {
                // item clicks are forwarded as this view holder
                itemView.clicks()
                    .map { this }
                    .subscribe(attachSubject)
            }
        }
    }
}
