/*
 * Shows one blur-strength option in a list. The factory inflates the row and sends each click into
 * attachSubject, with the holder itself as the value. bind then sets the selection styling and a
 * label taken from the blur value. It also loads a thumbnail blurred in proportion to that value,
 * or plain white when there is no bitmap.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.FontTextView
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class BackgroundViewHolder(itemView: View) : SubjectViewHolder2(itemView) {

    companion object {
        fun create(parent: ViewGroup): BackgroundViewHolder {
            val l = LayoutInflater.from(parent.context)
            return BackgroundViewHolder(l.inflate(R.layout.vh_background, parent, false))
                .apply {
                // Mapping to this tells subscribers of attachSubject which holder was clicked, not
                // merely that a click happened.
                itemView.clicks()
                    .map { this }
                    .subscribe(attachSubject)
            }
        }
    }

    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) {
        itemView.run {
            if (selected) {
                findViewById<ImageView>(ViewIds.selector_iv).show()
                findViewById<FontTextView>(ViewIds.textView).setTextColor(Color.WHITE)
            } else {
                findViewById<ImageView>(ViewIds.selector_iv).setInvisible()
                findViewById<FontTextView>(ViewIds.textView).setTextColor(ColorConstant.NOT_SELECTED_TEXT_COLOR)
            }
            val data = item.data as BackgroundBlur
            // A zero value shows the origin label; otherwise the fraction becomes a truncated
            // percentage, e.g. 0.256 gives 25%.
            val value = if (data.value == 0f) {
                context.getString(R.string.origin_btn)
            } else {
                ((data.value * 100).toInt()).toString() + "%"
            }
            findViewById<FontTextView>(ViewIds.textView).text = value
            val bitmap = item.bitmap
            bitmap
                ?.apply {
                    // The blur radius scales with the value: 0.4 gives (15 × 0.4).toInt() = 6.
                    requestManager.load(this)
                        .transform(BlurTransformation(item.id, (15f * data.value).toInt()))
                        .into(findViewById<ImageView>(ViewIds.iv))
                }
                ?: kotlin.run {
                    // With no bitmap, a white drawable still goes through Glide, replacing
                    // whatever image the recycled view last showed.
                    requestManager.load(ColorDrawable(Color.WHITE))
                        .into(findViewById<ImageView>(ViewIds.iv))
                }
        }
    }
}
