/*
 * Row holder that shows a horizontal list of CategoryModel items in a nested RecyclerView. Clicks
 * travel from each CategoryItemViewHolder's clickSubject into the adapter's eventSubject and then
 * into this holder's eventSubject, which outer code observes.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.vh_audio_categorylist.view.rc_audio

class CategoryListViewHolder(itemView: View, private val requestManager: RequestManager) : RecyclerView.ViewHolder(itemView) {
    val eventSubject: Subject<CategoryModel> = PublishSubject.create()
    private val adapter = CategoryAdapter(requestManager)

    init {
        itemView.rc_audio.adapter = adapter
        itemView.rc_audio.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

        // The spacing values are given in dp and converted to pixels for the current screen
        // density.
        itemView.rc_audio.addItemDecoration(
            EdgeSpacingDecoration(
                10.dpToPxFloat(itemView.context).toInt(),
                20.dpToPxFloat(itemView.context).toInt()
            )
        )

        // Subscribing the outer subject forwards every model emitted by the adapter to this
        // holder's subscribers.
        adapter.eventSubject.subscribe(eventSubject)
    }

    /**
     * Only TrackItem data is bound. Any other type leaves the previously submitted list on screen.
     */
    fun bind(viewData: TimedSelectableItem) {
        if (viewData is TrackItem) {
            adapter.submitList(viewData.getTracks())
        }
    }

    companion object {
        fun create(parent: ViewGroup, requestManager: RequestManager): CategoryListViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val itemView = layoutInflater.inflate(R.layout.vh_audio_categorylist, parent, false)

            return CategoryListViewHolder(itemView, requestManager)
        }
    }

    class CategoryAdapter(private val requestManager: RequestManager) :
        BaseListAdapter<CategoryModel, CategoryItemViewHolder>() {
        val eventSubject: Subject<CategoryModel> = PublishSubject.create()

        init {
            // Stable ids require getItemId to return a consistent id per item.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: CategoryItemViewHolder, position: Int) {
            currentList?.let { musicList ->
                holder.bind(musicList[position], requestManager)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
            return CategoryItemViewHolder.create(parent).apply {
                // Each new item holder's clicks are piped into the shared adapter subject once, at
                // creation.
                clickSubject.subscribe(eventSubject)
            }
        }

        /**
         * The id comes from the model's hashCode, so equal models share an id. A null list yields
         * NO_ID.
         */
        override fun getItemId(position: Int): Long {
            return currentList?.get(position)?.hashCode()?.toLong() ?: RecyclerView.NO_ID
        }
    }
}
