/*
 * Binds one store group row: a title, a See all link and a horizontal nested list of packages.
 * Clicks from the link and from each package go into one PublishSubject, which callers reach
 * through clickEvent. The nested list is set up on the first bind only, and later binds just
 * replace its items. Its scroll state is reported whenever scrolling stops and is restored from
 * savedState on each bind.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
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

class StoreGroupViewHolder(private val binding: GroupBinding) :
    StoreItemViewHolder<StoreViewItem.Group>(binding.root) {

    companion object Factory {
        /**
         * Converted from 9 dp once, using the application context, when the companion is first
         * used.
         */
        private val SPACING = 9f.dpToPx(StuckyiApplication.getInstance()).toInt()

        fun getSpacing() = SPACING

        fun create(parent: ViewGroup): StoreGroupViewHolder =
            StoreGroupViewHolder(
                GroupBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
    }

    private var adapter: BridgeGroupAdapter? = null
    private val clickSubject: Subject<StoreListViewClickEvent> = PublishSubject.create()
    /**
     * A PublishSubject delivers only events emitted after a subscriber attaches; earlier clicks
     * are not replayed.
     */
    val clickEvent: Subject<StoreListViewClickEvent> get() = clickSubject

    /**
     * Sends this row holder together with the adapter position of the tapped package inside the
     * nested list.
     */
    private val onSubHolderClick = { subHolder: RecyclerView.ViewHolder ->
        clickSubject.onNext(
            StoreListViewClickEvent(
                this,
                subHolder.adapterPosition
            )
        )
    }

    init {
        // Maps each See all tap to an event flagged seeAllClick and forwards it into the same
        // subject as package clicks.
        binding.seeAllText.clicks().map { StoreListViewClickEvent(viewHolder = this, seeAllClick = true) }
            .subscribe(clickSubject)
    }

    override fun bind(data: StoreViewItem.Group, requestManager: RequestManager) {
        binding.titleText.text = data.view.title
        // Setup runs only on the first bind. A recycled holder keeps the adapter, requestManager
        // and parentViewType from that first group, and decorations and listeners are not added
        // twice.
        if (adapter == null) {
            adapter = BridgeGroupAdapter(
                requestManager = requestManager,
                parentViewType = data.type,
                clickEvent = onSubHolderClick
            )
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Each inner gap gets half the spacing on each side, so neighbours end up one full
            // spacing apart and the outer edges get none. For SPACING 18 px and three items, the
            // left spaces are 0, 9, 9 and the right spaces are 9, 9, 0. A single item gets 0 on
            // both sides.
            binding.recyclerView.addItemDecoration(
                LambdaSpacingDecoration(
                    leftSpace = { index, _ ->
                        if (index > 0) getSpacing() / 2 else 0
                    },
                    rightSpace = { index, itemCount ->
                        if (index == itemCount - 1) 0 else getSpacing() / 2
                    }
                )
            )
            binding.recyclerView.addOnItemTouchListener(
                NestedScrollTouchListener()
            )

            binding.recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Saves only when scrolling settles, so restoreCallback is not called on
                        // every drag or fling step.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            restoreCallback.invoke(
                                this@StoreGroupViewHolder,
                                recyclerView.layoutManager?.onSaveInstanceState()
                            )
                        }
                    }
                }
            )
        }
        // adapter is non-null here because the block above assigns it on the first bind.
        adapter!!.items = data.packages
        // Applied after the items are set, so the layout manager restores its state against the
        // new package list; with no saved state, nothing is restored.
        savedState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }
}
