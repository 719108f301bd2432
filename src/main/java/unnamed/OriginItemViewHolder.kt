/*
 * Binds the fixed origin entry of a list row. create inflates the row and forwards every click on
 * it, mapped to the holder, into viewHolderEvents. bindContent first resets all row views to a
 * neutral state, then applies the selected or unselected look.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks

class OriginItemViewHolder(itemView: View) : VersionedItemViewHolder(itemView) {
    companion object {
        fun create(parent: ViewGroup): OriginItemViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_b612_sticker, parent, false)
                .let { OriginItemViewHolder(it) }
                .also { holder ->
                    holder.itemView.clicks()
                        .map { holder }
                        .subscribe(holder.viewHolderEvents)
                }
        }
    }

    private val dimTextColor = Color.parseColor("#66FFFFFF")

    override fun bindContent(item: VersionedItem<Any?>, requestManager: RequestManager, isSelected: Boolean) {
        // The reset steps run on every bind because nothing here remembers the previous state.
        // They show the no-thumbnail layout, hide loading, clear the thumbnail and set the fixed
        // label.
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).show()
        itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).setInvisible()
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_loading).setGone()
        // The animation is cleared before hiding, so any running animation on the view stops
        // rather than continuing while hidden.
        itemView.findViewById<ImageView>(ViewIds.loadingView).clearAnimation()
        itemView.findViewById<ImageView>(ViewIds.loadingView).setGone()
        itemView.findViewById<ImageView>(ViewIds.thumb_iv).setImageDrawable(null)
        itemView.findViewById<TextView>(ViewIds.name_tv).text = StuckyiApplication.current().getString(R.string.origin_btn)

        // Selected rows get white text, a visible selector and full iv_none opacity. Unselected
        // rows get dimTextColor, a hidden selector and half opacity.
        if (isSelected) {
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(Color.WHITE)
            itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).show()
            itemView.findViewById<ImageView>(ViewIds.iv_none).alpha = 1f
        } else {
            itemView.findViewById<TextView>(ViewIds.name_tv).setTextColor(dimTextColor)
            itemView.findViewById<ConstraintLayout>(ViewIds.selector_iv).setInvisible()
            itemView.findViewById<ImageView>(ViewIds.iv_none).alpha = 0.5f
        }
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_download).setGone()
        itemView.findViewById<RoundedConstraintLayout>(ViewIds.layout_none).invalidate()
    }
}
