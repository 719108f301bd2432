/*
 * A RecyclerView holder for one background color swatch. bind shows or hides the selection marker,
 * then paints the swatch, with a thin translucent gray border only when the color is black. It
 * remembers the last color it painted so that rebinding the same color skips the repaint.
 * Factory2.create inflates the layout and pipes the holder itself into attachSubject on click and
 * into detachSubject on long click; both subjects come from SubjectViewHolder2.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

class BackgroundColorViewHolder(itemView: View) : SubjectViewHolder2(itemView) {
    /**
     * Last painted color. It starts at Int.MAX_VALUE, so the first bind paints unless the item's
     * color equals that exact value.
     */
    private var boundColor = Int.MAX_VALUE
    /**
     * toInt truncates the converted value, so any result below 1 pixel gives a border of width
     * zero.
     */
    private val borderWidth: Int = DisplayUtil.dipToPx(0.5f).toInt()
    private val borderColor: Int = Color.parseColor("#80666666")

    override fun bind(item: BackgroundViewData, requestManager: RequestManager, selected: Boolean) {
        // The marker is updated before the same-color early return, so a change in selection still
        // shows on a swatch whose color is unchanged.
        if (selected) {
            itemView.findViewById<ImageView>(R.id.selector_iv).show()
        } else {
            itemView.findViewById<ImageView>(R.id.selector_iv).setInvisible()
        }

        val data = item.data as BackgroundColor

        // Skip redrawing when the same color is already shown
        if (data.value == boundColor) return

        boundColor = data.value
        itemView.findViewById<ImageView>(R.id.iv).setBackgroundColor(data.value)

        // Black swatches get a border so they stay visible on a dark background
        if (data.value == Color.BLACK) {
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).setBorderWidth(borderWidth)
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).borderColor = borderColor
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).postInvalidate()
        } else {
            // Holders are recycled, so the border is cleared explicitly; otherwise a holder that
            // last showed black would keep its border for another color.
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).setBorderWidth(0)
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).borderColor = 0
            itemView.findViewById<RoundedConstraintLayout>(R.id.bg_roundedLayout).postInvalidate()
        }
    }

    companion object Factory2 {

        fun create(parent: ViewGroup): BackgroundColorViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.vh_background_color, parent, false)
            return BackgroundColorViewHolder(v).apply {
                // Clicks and long clicks emit this holder
                itemView.clicks().map {
                    this
                }.subscribe(attachSubject)
                itemView.longClicks().map {
                    this
                }.subscribe(detachSubject)
            }
        }
    }
}
