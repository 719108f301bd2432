/*
 * Inflates and binds one mosaic shape row. The name and thumbnail come from the item. A selected
 * row shows a marker and keeps full opacity, while an unselected row hides the marker and fades
 * text and thumbnail to 0.4. Clicks on the row emit this holder on its own subject.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class MosaicShapeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    companion object {
        fun create(parent: ViewGroup): MosaicShapeViewHolder =
            MosaicShapeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_mosaic_shape, parent, false)
            )
    }

    init {
        // Each click is mapped to this holder, so subscribers receive the ViewHolder itself
        // instead of a Unit.
        itemView.clicks()
            .map { _ -> this }
            .subscribe(clickSubject)
    }

    /**
     * Both branches set the marker and both alphas, so a recycled holder keeps no selection look
     * from its previous item.
     */
    fun bind(item: MosaicShapeViewItem) {
        itemView.findViewById<TextView>(ViewIds.tv_name).text = item.name
        itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageResource(item.resId)

        if (item.isSelected) {
            itemView.findViewById<ImageView>(ViewIds.iv_selected).show()
            itemView.findViewById<TextView>(ViewIds.tv_name).alpha = 1f
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).alpha = 1f
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_selected).setInvisible()
            itemView.findViewById<TextView>(ViewIds.tv_name).alpha = 0.4f
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).alpha = 0.4f
        }
    }
}
