/*
 * Binds one RatioItem into a RecyclerView row, showing its image, name and selection state, and
 * emits the holder on clickSubject whenever the row is clicked.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_ratio.view.*

class RatioItemViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    // A PublishSubject emits only to observers already subscribed, so clicks that happen before
    // any subscription are lost.
    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun bind(item: RatioItem, requestManager: RequestManager, isSelected: Boolean) = with(itemView) {
        requestManager.load(item.imageResId).into(ratio_iv)
        name_tv.text = item.name
        // Selected rows show the check mark and the image at full opacity; other rows hide the
        // mark and dim the image to 0.4.
        if (isSelected) {
            select_iv.show()
            ratio_iv.alpha = 1f
        } else {
            select_iv.setGone()
            ratio_iv.alpha = 0.4f
        }
        name_tv.isSelected = isSelected
        // Clicks on the item are forwarded to clickSubject as this holder
        this.clicks().map { this@RatioItemViewHolder }.subscribe(clickSubject)
    }

    companion object FACTORY {
        /**
         * Inflates without attaching, because RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup): RatioItemViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return RatioItemViewHolder(inflater.inflate(R.layout.vh_ratio, parent, false))
        }
    }
}
