/*
 * A RecyclerView adapter with stable ids that binds TabItem rows into AudioMenuViewHolder
 * instances. It merges every holder's clicks into one shared subject, so a single subscriber hears
 * clicks from all rows.
 */
package unnamed

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class ContentItemAdapter : BaseListAdapter<TabItem, AudioMenuViewHolder>() {

    val holderClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioMenuViewHolder {
        // Each new holder's click subject feeds holderClicks, which relays its events to
        // subscribers.
        return AudioMenuViewHolder.FACTORY.invoke(parent).also { holder ->
            holder.clickSubject.subscribe(holderClicks)
        }
    }

    override fun onBindViewHolder(holder: AudioMenuViewHolder, position: Int) {
        items?.let { holder.bind(it[position]) }
    }
    override fun getItemId(position: Int): Long {
        // Falls back to RecyclerView.NO_ID (-1) while no list is set.
        return items?.let { it[position].id } ?: -1L
    }
}
