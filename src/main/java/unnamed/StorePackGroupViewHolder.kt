/*
 * Shows one store group as a title, a see-all text and a horizontal list of its packages, and
 * turns clicks into StoreListViewClickEvent values on clickSubject. The first bind sets up the
 * inner RecyclerView once: its adapter, spacing, touch handling and scroll listener. Later binds
 * only submit a new package list. Whenever scrolling becomes idle, the layout manager's saved
 * state goes to restoreCallback, and each bind reapplies savedState when it is non-null.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.NestedScrollTouchListener
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreListViewClickEvent
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class StorePackGroupViewHolder(private val binding: GroupBinding) :
    StoreItemViewHolder<StoreViewItem.Group>(binding.root) {
    companion object {
        /**
         * 9dp converted to pixels once, using the application instance. Leading and trailing
         * spacing each take half, so neighbouring items are a full spacing apart; e.g. 18px splits
         * into 9px on each side of the gap.
         */
        private val ITEM_SPACING = 9f.dpToPx(StuckyiApplication.instance).toInt()
        fun getItemSpacing() = ITEM_SPACING
        /**
         * The first item gets no leading space and the last gets no trailing space, so the list
         * edges stay flush.
         */
        private fun LeadingSpacing(position: Int, count: Int): Int = if (position > 0) getItemSpacing() / 2 else 0
        private fun TrailingSpacing(position: Int, count: Int): Int =
            if (position == count - 1) 0 else getItemSpacing() / 2

        fun create(parent: ViewGroup): StorePackGroupViewHolder {
            val binding = GroupBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return StorePackGroupViewHolder(binding)
        }
    }

    /**
     * Created on the first bind with that bind's requestManager and item.type; later binds keep
     * both.
     */
    private var adapter: BridgeGroupAdapter? = null
    val clickSubject: Subject<StoreListViewClickEvent> = PublishSubject.create()
    /**
     * Passed to the adapter, which calls it with an inner holder; the event carries that holder's
     * adapterPosition.
     */
    private val onSeeAllClick: (holder: RecyclerView.ViewHolder) -> Unit =
        { holder -> clickSubject.onNext(StoreListViewClickEvent(this, holder.adapterPosition)) }

    init {
        // Clicks on seeAllText emit an event with seeAllClick set to true.
        binding.seeAllText.clicks().map { StoreListViewClickEvent(this, seeAllClick = true) }.subscribe(clickSubject)
    }

    override fun bind(item: StoreViewItem.Group, requestManager: RequestManager) {
        binding.title.text = item.view.title
        if (adapter == null) {
            adapter = BridgeGroupAdapter(requestManager, item.type, onSeeAllClick)
            with(binding.recycler) {
                // The qualified this is needed because inside with the plain name refers to the
                // RecyclerView's own adapter property.
                adapter = this@StorePackGroupViewHolder.adapter
                layoutManager = LinearLayoutManager(
                    itemView.context,
                    RecyclerView.HORIZONTAL,
                    false
                )
                addItemDecoration(
                    LambdaSpacingDecoration(
                        ::LeadingSpacing,
                        ::TrailingSpacing
                    )
                )
                addOnItemTouchListener(NestedScrollTouchListener())

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // State is saved only when scrolling stops, so a scroll still in progress
                        // is not recorded.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            restoreCallback(
                                this@StorePackGroupViewHolder,
                                recyclerView.layoutManager?.onSaveInstanceState()
                            )
                        }
                    }
                })
            }
        }
        // The !! holds because the block above creates the adapter whenever it is null.
        adapter!!.submitList(item.packages)
        savedState?.let { binding.recycler.layoutManager?.onRestoreInstanceState(it) }
    }
}
