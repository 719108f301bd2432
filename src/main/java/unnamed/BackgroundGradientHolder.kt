/*
 * Renders one gradient background choice in a list. bind shows or hides the selector icon and
 * switches the label colour by selection, sets the item's name, and loads its thumbnail with
 * Glide. The create factory inflates the row and pushes every click on it into attachSubject,
 * which comes from the superclass.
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
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.fendezo.vitacn.R

class BackgroundGradientHolder(itemView: View) : SubjectViewHolder2(itemView) {

    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) = with(itemView) {
        // A selected row gets a visible selector and white text. Otherwise the selector is hidden
        // and the text uses the not-selected colour.
        if (selected) {
            findViewById<ImageView>(ViewIds.selector_iv).show()
            findViewById<FontTextView>(ViewIds.textView).setTextColor(Color.WHITE)
        } else {
            findViewById<ImageView>(ViewIds.selector_iv).setInvisible()
            findViewById<FontTextView>(ViewIds.textView).setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
        }

        findViewById<FontTextView>(ViewIds.textView).text = item.name

        // item.data must be a BackgroundGradientColor, because any other type makes this cast
        // throw.
        requestManager
                .load((item.data as BackgroundGradientColor).thumbnailResId)
                .into(findViewById<ImageView>(ViewIds.iv))

        // Makes the with block, and so bind, return Unit.
        Unit
    }

    companion object {
        fun create(parent: ViewGroup): BackgroundGradientHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_background_gradient, parent, false)
            return BackgroundGradientHolder(view).apply {
                // Each click emits this holder, so a subscriber knows which row was tapped.
                itemView.clicks()
                    .map { this }
                    .subscribe(attachSubject)
            }
        }
    }
}
