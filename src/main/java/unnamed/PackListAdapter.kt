/*
 * Turns a list of ThumbnailItem into TimelineViewHolder rows whose images load through the
 * injected Glide RequestManager. Clicks from every created holder are merged into one
 * adapter-level subject. Each row's stable id is its item's timelineKey.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PackListAdapter(private val requestManager: RequestManager) :
    BaseListAdapter<ThumbnailItem, TimelineViewHolder>() {

    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        return TimelineViewHolder.create(parent).apply {
            // Subscribing the adapter's subject to the holder's own subject forwards that holder's
            // clicks to the adapter for the holder's lifetime.
            this.clickSubject.subscribe(this@PackListAdapter.clickSubject)
        }
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        currentList?.let {
            holder.bind(it[position], requestManager)
        }
    }

    override fun getItemId(position: Int): Long {
        // With no list yet submitted, the row reports RecyclerView.NO_ID instead of a key.
        return currentList?.let { it[position].timelineKey } ?: RecyclerView.NO_ID
    }
}
