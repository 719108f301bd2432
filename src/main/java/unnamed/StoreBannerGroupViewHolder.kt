/*
 * Shows a store group as a horizontal, snapping list inside one outer row. The first bind builds
 * the inner adapter, layout manager, spacing, touch handling and snap helper. Later binds only
 * replace the items and reapply any saved scroll state. Taps on inner items leave through
 * eventSubject as this holder plus the inner position. Each time scrolling settles, the layout
 * manager's state goes to restoreCallback so the row can be restored after recycling.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.NestedScrollTouchListener
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreListViewClickEvent
import com.quavetia.stuckyi.presentation.store.StoreViewItem

class StoreBannerGroupViewHolder(
    private val binding: ItemStoreGroupBinding
) : StoreItemViewHolder<StoreViewItem.Group>(binding.root) {
    companion object Factory2 {
        /**
         * Computed once from 10dp when the companion is first used, which needs
         * StuckyiApplication.instance to be available at that point.
         */
        private val spacing = 10f.dpToPx(StuckyiApplication.instance).toInt()

        /**
         * Half the gap on the left of every item but the first. With 10dp spacing, neighbours get
         * 5dp each, which sums to 10dp between them, and the first item gets none.
         */
        private val startSpacing: (Int, Int) -> Int = { index, _ ->
            when {
                index > 0 -> spacing / 2
                else -> 0
            }
        }

        /**
         * The mirror of startSpacing: half the gap on the right of every item but the last, so the
         * outer ends have no padding.
         */
        private val endSpacing: (Int, Int) -> Int = { index, itemCount ->
            when (index) {
                itemCount - 1 -> 0
                else -> spacing / 2
            }
        }

        fun create(parent: ViewGroup): StoreBannerGroupViewHolder {
            val viewBinding = ItemStoreGroupBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return StoreBannerGroupViewHolder(
                viewBinding
            )
        }
    }

    private var adapter: BridgeGroupAdapter? = null
    /**
     * Being a PublishSubject, it gives each subscriber only the clicks that happen after it
     * subscribes.
     */
    val eventSubject: Subject<StoreListViewClickEvent> = PublishSubject.create()

    /**
     * bindingAdapterPosition is RecyclerView.NO_POSITION (-1) if the inner holder is no longer
     * bound when tapped.
     */
    private val onItemClick: (RecyclerView.ViewHolder) -> Unit = { handler ->
        eventSubject.onNext(StoreListViewClickEvent(this@StoreBannerGroupViewHolder, handler.bindingAdapterPosition))
    }

    override fun bind(group: StoreViewItem.Group, requestManager: RequestManager) {
        // The setup runs once per holder. Repeating it on rebinds would stack decorations and
        // listeners on the same RecyclerView.
        if (adapter == null) {
            // group.type is captured only here, so a later group bound to this holder keeps the
            // first group's type.
            adapter = BridgeGroupAdapter(requestManager, group.type, onItemClick)
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            binding.recyclerView.addItemDecoration(
                LambdaSpacingDecoration(
                    leftSpace = startSpacing,
                    rightSpace = endSpacing
                )
            )
            binding.recyclerView.addOnItemTouchListener(NestedScrollTouchListener())
            // attachToRecyclerView throws IllegalStateException if the RecyclerView already has a
            // fling listener, which is one more reason this stays inside the once-only block.
            PagerSnapHelper().attachToRecyclerView(binding.recyclerView)

            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    when (newState) {
                        // Saving only when scrolling goes idle records the settled page, not a
                        // mid-fling position.
                        RecyclerView.SCROLL_STATE_IDLE ->
                            restoreCallback(this@StoreBannerGroupViewHolder, recyclerView.layoutManager?.onSaveInstanceState())
                    }
                }
            })
        }

        // The items are replaced on every bind, and the adapter is safe to dereference because the
        // block above sets it on the first bind.
        adapter!!.items = group.packages
        // When savedState is null, the list keeps whatever scroll position the layout manager
        // currently has.
        savedState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }
}
