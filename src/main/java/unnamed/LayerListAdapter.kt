package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The row of layers in the effect layer chooser: one holder a layer, the selected one marked.
 * Taps on a holder come out of [clicksPublisher].
 */
class LayerListAdapter(private val requestManager: RequestManager) : RecyclerView.Adapter<RefreshCoordinator>() {
    private var items: List<LayerItem> = emptyList()

    private var selected = RecyclerView.NO_POSITION

    private val clicks = PublishSubject.create<RecyclerView.ViewHolder>()

    fun submitItems(newItems: List<LayerItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun currentItems(): List<LayerItem> = items

    fun selectedPosition(): Int = selected

    /** Marks the layer at [position] (a position outside the list marks none). */
    fun selectPosition(position: Int) {
        val previous = selected
        selected = position
        if (previous in items.indices) notifyItemChanged(previous)
        if (position in items.indices) notifyItemChanged(position)
    }

    /** The holders tapped, in order. */
    fun clicksPublisher(): Observable<RecyclerView.ViewHolder> = clicks

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RefreshCoordinator =
        RefreshCoordinator.create(parent).also { it.subject.subscribe(clicks) }

    override fun onBindViewHolder(holder: RefreshCoordinator, position: Int) {
        holder.bind(items[position], requestManager, position == selected)
    }
}
