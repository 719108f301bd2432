/*
 * Shows one text option in a RecyclerView row and reports taps on it. Each tap on the item view is
 * mapped to this holder and pushed into clicks, a PublishSubject, so subscribers see only taps
 * made after they subscribe. bind sets the thumbnail for text-type items and shows or hides the
 * selection mark from checked.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.fendezo.vitacn.R

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject
        .create()

    init {
        itemView.clicks()
            .map { this@ItemViewHolder }
            .subscribe(clicks)
    }

    fun bind(item: TextOptionItem) {

        if (item is TextOptionItem.TextTypeOptionItem) {
            // Other item kinds keep whatever image the recycled view last showed.
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageResource(item.resId)
        }

        if (item.checked) {
            itemView.findViewById<ImageView>(ViewIds.iv_select).show()
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_select).setInvisible()
        }
    }

    companion object ViewHolderFactory {
        fun create(parent: ViewGroup): ItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view: View = layoutInflater
                .inflate(R.layout.vh_text_style, parent, false)
            return ItemViewHolder(view)
        }
    }
}
