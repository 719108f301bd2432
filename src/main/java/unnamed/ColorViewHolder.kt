/*
 * Each swatch pushes its own holder rather than an item, so subscribers read the position from it.
 * bind only sets the selector's visibility and, for colour items, the swatch background.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.fendezo.vitacn.R
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A colour swatch of the text colour list. A tap emits the holder on primaryClicks, a long press
 * on secondaryClicks; the checked swatch shows its selector.
 */
class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val primaryClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val secondaryClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Both streams are wired once per holder at construction and keep working across rebinds.
        itemView.clicks().map { this }.subscribe(primaryClicks)
        itemView.longClicks().map { this }.subscribe(secondaryClicks)
    }

    fun bind(item: TextOptionItem) {
        if (item.checked) {
            itemView.findViewById<ImageView>(R.id.selector_iv).show()
        } else {
            itemView.findViewById<ImageView>(R.id.selector_iv).setInvisible()
        }
        (item as? TextOptionItem.ColorOptionItem)?.let {
            itemView.findViewById<ImageView>(R.id.iv).setBackgroundColor(it.color)
        }
    }

    /**
     * Inflates vh_background_color with attachToRoot false, since RecyclerView adds the view
     * itself.
     */
    companion object FACTORY {
        fun create(parent: ViewGroup): ColorViewHolder =
            ColorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_background_color, parent, false))
    }
}
