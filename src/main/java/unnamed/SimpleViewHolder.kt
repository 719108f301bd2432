/*
 * Wraps the inflated vh_text_font_more layout in a view holder whose clicks relay emits the holder
 * itself for each click on its item view.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fendezo.vitacn.R
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val clicks: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    init {
        // PublishRelay delivers only to current subscribers, so a click is lost if nothing is
        // subscribed to the clicks relay at that moment.
        itemView.clicks()
            .map { this }
            .subscribe(clicks)
    }

    companion object Creator {
        fun create(parent: ViewGroup): SimpleViewHolder {
            return SimpleViewHolder(
                LayoutInflater.from(parent.context).run {
                    // The view is not attached to the parent because RecyclerView adds item views
                    // itself.
                    inflate(R.layout.vh_text_font_more, parent, false)
                })
        }
    }
}
