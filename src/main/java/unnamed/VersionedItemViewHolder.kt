/*
 * Base view holder for versioned items that exposes an event subject and routes binding through
 * bindContent.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

abstract class VersionedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected val internalViewHolderEvents = PublishSubject.create<RecyclerView.ViewHolder>()
    /**
     * Public view of the same subject: subclasses emit on internalViewHolderEvents, and observers
     * subscribe here.
     */
    val viewHolderEvents: Subject<RecyclerView.ViewHolder> = internalViewHolderEvents
    protected val internalViewHolderEvents2 = PublishSubject.create<RecyclerView.ViewHolder>()

    /**
     * The default implementation ignores dontUse and forwards the rest to bindContent; subclasses
     * can override it.
     */
    open fun bindItem(
        item: VersionedItem<Any?>,
        requestManager: RequestManager,
        selectable: Boolean,
        dontUse: Boolean,
    ) {
        bindContent(item, requestManager, selectable)
    }

    abstract fun bindContent(
        item: VersionedItem<Any?>,
        requestManager: RequestManager,
        selectable: Boolean,
    )
}
