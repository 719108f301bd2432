/*
 * A list row for a text alignment option. It shows the option's icon and dims the option when it
 * is not checked. Each click on the row emits the holder itself on a subject, so an adapter can
 * find the clicked position.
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
import com.quavetia.stuckyi.presentation.editor.text.data.TextOptionItem
import com.fendezo.vitacn.R

class TextAlignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A PublishSubject, so clicks made before anyone subscribes are not replayed.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Maps each click to this holder, so subscribers receive the holder instead of Unit.
        itemView.clicks().map { this }.subscribeWith(clickSubject)
    }

    fun bind(item: TextOptionItem) {
        // Only alignment items set the icon; other item kinds keep whatever image the view already
        // shows.
        if (item is TextOptionItem.AlignOptionItem) {
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).setImageResource(item.resId)
        }
        // Checked options are drawn fully opaque and unchecked ones at 40% opacity.
        if (item.checked) {
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).alpha = 1.0f
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).alpha = 0.4f
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): TextAlignViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return TextAlignViewHolder(
                inflater.inflate(
                    R.layout.vh_text_align,
                    parent,
                    false
                )
            )
        }
    }
}
