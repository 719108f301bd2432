/*
 * Displays one tab of an audio menu row in a RecyclerView and reports taps on it. The FACTORY
 * companion inflates the row layout, bind styles the row from a TabItem, and clickSubject emits
 * this holder on every click on the row, so a listener can ask the holder for its position.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import androidx.core.content.res.ResourcesCompat

class AudioMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A PublishSubject, so only observers subscribed before a click receive it; earlier clicks are
     * not replayed.
     */
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // each click on the item emits this holder
        itemView.clicks().map { this }.subscribe(clickSubject)
    }

    fun bind(item: TabItem) {

        if(item.isSelected) {
            itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).show()
        } else {
            // Unselected tabs of type 0 stay fully opaque; every other unselected tab is dimmed to
            // 40 percent.
            if(item.type != 0) {
                itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 0.4f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
            } else {
                itemView.findViewById<ConstraintLayout>(ViewIds.baseLayout).alpha = 1f
                itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
            }
        }

        // An index other than -1 is used as a drawable resource id, and the tab shows that icon
        // instead of its title.
        if(item.index != -1) {
            itemView.findViewById<ImageView>(ViewIds.imgView).setImageDrawable(
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    item.index,
                    itemView.context.theme
                )
            )
            itemView.findViewById<ImageView>(ViewIds.imgView).show()
            itemView.findViewById<TextView>(ViewIds.textView).setInvisible()
            // Icon tabs hide the underline even when selected, overriding the show() call above.
            itemView.findViewById<RoundedConstraintLayout>(ViewIds.underLine).setInvisible()
        } else {
            itemView.findViewById<TextView>(ViewIds.textView).text = item.title
            itemView.findViewById<ImageView>(ViewIds.imgView).setGone()
            itemView.findViewById<TextView>(ViewIds.textView).show()
        }
    }
    companion object FACTORY {
        /**
         * attachToRoot is false because RecyclerView attaches the returned item view itself.
         */
        fun invoke(parent: ViewGroup): AudioMenuViewHolder =
            AudioMenuViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.vh_pack_audio_menu, parent, false)
            )
    }
}
