/*
 * Adapter for the list of BackgroundItem rows, bound with a shared Glide RequestManager. Each
 * holder created here forwards its itemClicks into viewHolderSubject and its muteClicks into
 * selectSubject, so one subscription on the adapter receives events from every row. Item ids come
 * from each item's stableId.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

class ItemListAdapter(private val requestManager: RequestManager) :
    BaseListAdapter<BackgroundItem, TemplateMakerMenuHolder>() {
    init {
        // Stable ids rely on getItemId below returning a consistent id per item.
        setHasStableIds(true)
    }

    val viewHolderSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val selectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun onBindViewHolder(holder: TemplateMakerMenuHolder, position: Int) {
        // While items is null, holders are left unbound.
        items?.let {
            val item = it[position]
            holder.bind(item, requestManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateMakerMenuHolder {
        return TemplateMakerMenuHolder.create(parent).also {
            it.itemClicks.subscribe(viewHolderSubject)
            it.muteClicks.subscribe(selectSubject)
        }
    }

    override fun getItemId(position: Int): Long {
        // A null list or a null item maps to RecyclerView.NO_ID.
        return items?.get(position)?.stableId() ?: RecyclerView.NO_ID
    }
}
