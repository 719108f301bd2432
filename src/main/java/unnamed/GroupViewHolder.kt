package unnamed

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.StickySoundClickItemAnimator
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreListViewClickEvent
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class GroupViewHolder(
    private val binding: StoreGroupSoundBinding
) : StoreItemViewHolder<StoreViewItem.Group>(binding.root) {

    /**
     * Item clicks and the see-all chain below both end in events.
     */
    val events: Subject<StoreListViewClickEvent> = PublishSubject.create()

    private val onItemClick: (RecyclerView.ViewHolder) -> Unit = {
        events.onNext(StoreListViewClickEvent(this, it.adapterPosition))
    }

    private var groupAdapter: BridgeGroupAdapter? = null

    companion object {
        fun create60(parent: ViewGroup): GroupViewHolder {
            val binding = StoreGroupSoundBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            return GroupViewHolder(binding)
        }
    }

    init {
        binding.seeAllText.clicks()
            .map { StoreListViewClickEvent(this, seeAllClick = true) }
            .subscribe(events)
    }

    fun bind(data: StoreViewItem.Group, requestManager: RequestManager) {
        binding.titleText.text = data.view.title

        // Setup runs only on the first bind. A recycled holder only swaps packages, so the
        // decoration and listeners are never added twice.
        if (groupAdapter == null) {
            groupAdapter = BridgeGroupAdapter(requestManager, data.type, onItemClick)
            binding.itemList.adapter = groupAdapter
            // In a horizontal grid the 3 spans are rows. So position / spanCount is the column and
            // position % spanCount is the row.
            binding.itemList.layoutManager = GridLayoutManager(itemView.context, 3, GridLayoutManager.HORIZONTAL, false)
            binding.itemList.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    private val horizontalGap = 20f.dpToPx(binding.root.context).toInt()
                    private val verticalGap = 17f.dpToPx(binding.root.context).toInt()
                    // Extra right offset for the last column. For example, screen 1080, width 300,
                    // 16dp as 48 and paddingEnd 42 give 690. Negative results become 0.
                    private val lastItemRightPadding = (
                        DisplayUtil.getScreenSize().x.toFloat() -
                            StuckyiApplication.instance().resources.getDimension(R.dimen.store_main_sound_width) -
                            16f.dpToPx(StuckyiApplication.instance()) -
                            binding.itemList.paddingEnd
                        ).toInt().coerceAtLeast(0)

                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        val position = parent.getChildAdapterPosition(view)
                        // Leaves outRect untouched when the view has no adapter position.
                        if (position == RecyclerView.NO_POSITION) return

                        val layoutManager = (parent.layoutManager as GridLayoutManager)
                        val spanCount = layoutManager.spanCount
                        val isLeft = position / spanCount == 0
                        val isRight = position / spanCount == (layoutManager.itemCount - 1) / spanCount

                        // With a single column isLeft wins, so lastItemRightPadding is not
                        // applied.
                        if (isLeft) {
                            outRect.left = 0
                            outRect.right = horizontalGap / 2
                        } else if (isRight) {
                            outRect.left = horizontalGap / 2
                            outRect.right = lastItemRightPadding
                        } else {
                            outRect.left = horizontalGap / 2
                            outRect.right = horizontalGap / 2
                        }

                        // The bottom row (positions 2, 5, 8 with 3 spans) gets no vertical gap;
                        // other rows get verticalGap below them.
                        if (position % spanCount == spanCount - 1) {
                            outRect.top = 0
                            outRect.bottom = 0
                        } else {
                            outRect.top = 0
                            outRect.bottom = verticalGap
                        }
                    }
                }
            )
            binding.itemList.setItemAnimator(
                StickySoundClickItemAnimator()
            )

            binding.itemList.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Only at idle, so restoreCallback runs once when scrolling stops rather
                        // than on every state change.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            restoreCallback(this@GroupViewHolder, recyclerView.layoutManager?.onSaveInstanceState())
                        }
                    }
                }

            )
        }

        // groupAdapter was set on the first bind above, so it is non-null here.
        groupAdapter!!.setItems(data.packages)
        // Saved layout state, when present, is applied after the new packages are set.
        savedState?.let { state ->
            binding.itemList.layoutManager?.onRestoreInstanceState(state)
        }
    }
}
