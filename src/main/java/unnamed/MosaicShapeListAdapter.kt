/*
 * Binds mosaic shape items to holders and forwards each holder's clicks into viewHolderRelay, so
 * one relay carries clicks from all rows. Stable ids come from each item's id.
 */
package unnamed

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class MosaicShapeListAdapter :
    BaseListAdapter<MosaicShapeViewItem, MosaicShapeViewHolder>() {

    val viewHolderRelay: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: MosaicShapeViewHolder, position: Int) {
        items?.get(position)?.run {
            holder.bind(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MosaicShapeViewHolder {
        return MosaicShapeViewHolder.create(parent).apply {
            clickSubject.subscribe(viewHolderRelay)
        }
    }

    override fun getItemId(position: Int): Long {
        // A null list or a null id gives -1.
        return items?.get(position)?.id?.toLong() ?: -1L
    }
}
