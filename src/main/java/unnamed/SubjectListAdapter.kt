/*
 * Adapter for ExpressionGroup items with stable ids taken from categoryId. It merges every
 * holder's subject into one shared relay that outside code subscribes to.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SubjectListAdapter : BaseListAdapter<ExpressionGroup, SubjectViewHolder>() {
    val relay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        return SubjectViewHolder.create(parent).apply {
            // Subscribing happens only at creation, so recycled holders are not subscribed twice.
            subject.subscribe(relay)
        }
    }

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position])
        }
    }

    override fun getItemId(position: Int): Long {
        // A null item list yields -1, which is RecyclerView.NO_ID, and duplicate categoryIds
        // produce duplicate stable ids.
        return items?.get(position)?.categoryId?.toLong() ?: -1L
    }
}
