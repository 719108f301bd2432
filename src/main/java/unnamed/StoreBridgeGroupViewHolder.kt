/*
 * Binds a store row that lays out bridge packages as variable-height tiles in a horizontally
 * scrolling grid. bind sizes the inner RecyclerView to the tallest tile. SpanLayoutHelper then
 * turns each package into a SpanInfo holding its column, its row and its vertical bounds. On the
 * first bind the holder builds an adapter, a 60-span GridLayoutManager, spacing decoration and
 * touch handling. All of these read the shared bridgeItems field, so that field is reassigned
 * before the adapter receives new items. Clicks on the see-all text and taps on tiles both reach
 * observers as StoreListViewClickEvent through seeAllClick.
 */
package unnamed

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.NestedScrollTouchListener
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreListViewClickEvent
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.fendezo.vitacn.R
import kotlin.math.abs
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import com.jakewharton.rxbinding3.view.clicks

class StoreBridgeGroupViewHolder(
    private val binding: StoreBridgeGroupBinding
) : StoreItemViewHolder<StoreViewItem.Group>(binding.root) {

    private var bridgeGroupAdapter: BridgeGroupAdapter? = null

    val seeAllClick: Subject<StoreListViewClickEvent> = PublishSubject.create()
    /**
     * Handed to the adapter, and emits an event carrying the tapped sub-holder's adapter position.
     */
    private val subHolderClick: (subHolder: RecyclerView.ViewHolder) -> Unit = {
        seeAllClick.onNext(
            StoreListViewClickEvent(
                this,
                subListPosition = it.adapterPosition
            )
        )
    }

    /**
     * Reassigned on every bind. The span lookup, the decoration and the touch listener are created
     * only once, and they read this field at call time, so they always see the current group's
     * layout.
     */
    private var bridgeItems: List<SpanInfo> = emptyList()

    /**
     * outRect carries only top and bottom in pixels, with left and right left at zero.
     * parentListHeight is the usable height after vertical padding.
     */
    data class SpanInfo(
        val columnIndex: Int,
        val rowIndex: Int,
        val outRect: Rect,
        val parentListHeight: Int
    )

    /**
     * createSeeAllEvent takes the Unit that clicks() emits, so it can be passed as a method
     * reference.
     */
    init {
        binding.seeAllText.clicks()
            .map(::createSeeAllEvent)
            .subscribe(seeAllClick)
    }

    override fun bind(data: StoreViewItem.Group, requestManager: RequestManager) {
        binding.title.text = data.view.title

        // The height is the larger of the default group height and the tallest bridge tile plus
        // padding.
        val calculatedGroupHeight = SpanLayoutHelper.calculateGroupHeight(
            items = data.packages.filterIsInstance<StoreViewItem.Package.Bridge>(),
            vPadding = (binding.recyclerView.paddingBottom + binding.recyclerView.paddingTop).toFloat()
        )
        (binding.recyclerView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            if (this.height != calculatedGroupHeight) {
                this.height = calculatedGroupHeight
            }
        }

        bridgeItems = SpanLayoutHelper.buildBridgeItems(
            items = data.packages.filterIsInstance<StoreViewItem.Package.Bridge>(),
            itemSpacing = SpanLayoutHelper.itemSpacing,
            writableHeight = calculatedGroupHeight,
            vPadding = (binding.recyclerView.paddingBottom + binding.recyclerView.paddingTop).toFloat()
        )

        // These parts are built once per holder and reused on later binds.
        if (bridgeGroupAdapter == null) {
            bridgeGroupAdapter = BridgeGroupAdapter(
                requestManager = requestManager,
                parentViewType = data.type,
                clickEvent = subHolderClick
            )
            binding.recyclerView.adapter = bridgeGroupAdapter
            binding.recyclerView.layoutManager =
                GridLayoutManager(binding.root.context, 60, GridLayoutManager.HORIZONTAL, false)
                    .apply {
                        // Each tile gets 60 divided by the number of tiles in its column. A column
                        // of 3 tiles gives each one 20 spans. The tiles of a column then fill the
                        // 60 spans together, so the grid starts a new column exactly where
                        // buildBridgeItems did.
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                val rowCount =
                                    bridgeItems[position].columnIndex.let { column -> bridgeItems.filter { it.columnIndex == column } }.count()
                                return 60 / rowCount
                            }
                        }
                    }
            binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val spacing = 9f.dpToPx(binding.root.context).toInt()

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }
                    // This is the highest column index, meaning the last column. With a single
                    // column the 0 branch matches first, so no horizontal offset is added on
                    // either side.
                    val spanSize = bridgeItems.maxOf { it.columnIndex }
                    bridgeItems.getOrNull(position)?.run {
                        // The edge columns get spacing only on their inner side, and inner columns
                        // get half the spacing on each side. With 27px spacing, each side gets
                        // 27/2 = 13px, so adjacent columns sit 26px apart.
                        when (columnIndex) {
                            0 -> {
                                outRect.left = 0
                                outRect.right = spacing / 2
                            }

                            spanSize -> {
                                outRect.left = spacing / 2
                                outRect.right = 0
                            }

                            else -> {
                                outRect.left = spacing / 2
                                outRect.right = spacing / 2
                            }
                        }
                        outRect.top = 0
                        outRect.bottom = 0
                    }
                }
            })
            // Handles taps that land on no child, such as taps in the gaps between tiles. The
            // listener only triggers a click and always returns false, so the RecyclerView keeps
            // its normal scrolling and click handling. Any exception during the lookup ends it
            // without a click.
            binding.recyclerView.addOnItemTouchListener(object :
                RecyclerView.OnItemTouchListener {
                private val touchSlop =
                    ViewConfiguration.get(itemView.context).scaledTouchSlop
                private var x = 0f

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    try {
                        if (e.action == MotionEvent.ACTION_DOWN) {
                            x = e.x
                        } else if (e.action == MotionEvent.ACTION_UP) {
                            // Only horizontal travel since ACTION_DOWN is compared with the touch
                            // slop; vertical movement is not checked.
                            if (abs(e.x - x) < touchSlop) {
                                val viewHolder = rv.findChildViewUnder(e.x, e.y)
                                    ?.let(rv::getChildLayoutPosition)

                                // A tap that hits a real child is left to that child's own click
                                // handling.
                                if (viewHolder == null) {
                                    // Probes the same x at a tenth of the list height to find a
                                    // tile in the column under the finger.
                                    val page =
                                        rv.findChildViewUnder(e.x, rv.height / 10f)
                                            ?.let { rv.getChildLayoutPosition(it) }
                                            ?.let { bridgeItems.getOrNull(it) }

                                    if (page != null) {
                                        val columnIndex = page.columnIndex

                                        var top = 0f

                                        // Walks the column's tiles, stacking their outRect heights
                                        // without the item spacing. With heights 100 and 150 the
                                        // bands are 0..100 and 100..250, so a tap at y=120 clicks
                                        // whatever lies at y=175.
                                        bridgeItems.filter { it.columnIndex == columnIndex }
                                            .forEach {
                                                if (top <= e.y && e.y <= top + it.outRect.height()) {
                                                    val clickedItemHolder =
                                                        rv.findChildViewUnder(
                                                            e.x,
                                                            (top + top + it.outRect.height()) / 2f
                                                        )
                                                            ?.let { view -> rv.getChildViewHolder(view) }
                                                    if (clickedItemHolder != null) {
                                                        clickedItemHolder.itemView.callOnClick()
                                                        return false
                                                    }
                                                }
                                                top += it.outRect.height().toFloat()
                                            }
                                    }
                                }
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })
            binding.recyclerView.addOnItemTouchListener(NestedScrollTouchListener())
            // Each time scrolling comes to rest, this passes the holder and the layout manager's
            // saved state to restoreCallback.
            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        restoreCallback(this@StoreBridgeGroupViewHolder, recyclerView.layoutManager?.onSaveInstanceState())
                    }
                }
            })
        }

        bridgeGroupAdapter!!.setBridgeItems(bridgeItems)
        bridgeGroupAdapter!!.setItems(data.packages)
        // The saved state is restored after the new items reach the adapter, so the stored scroll
        // position applies to this content.
        savedState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }

    private fun createSeeAllEvent(unit: Unit): StoreListViewClickEvent {
        return StoreListViewClickEvent(this, seeAllClick = true)
    }

    /**
     * Reads dimensions from the application's resources when the class is loaded, so the
     * application instance must already exist.
     */
    companion object SpanLayoutHelper {

        /**
         * The same 9dp as the decoration's spacing, in pixels.
         */
        private val itemSpacing = 9f.dpToPx(StuckyiApplication.getInstance())
        val groupHeight = StuckyiApplication.getInstance().resources.getDimension(R.dimen.store_main_bridge_group_height)

        /**
         * Each tile's height is the bridge width divided by thumbnailRatio, truncated, plus
         * vPadding, and the result is the largest of these or groupHeight. For width 300, ratio
         * 0.75 and padding 20, a tile needs 420, which beats a groupHeight of 380. An empty list
         * returns groupHeight.
         */
        fun calculateGroupHeight(
            items: List<StoreViewItem.Package.Bridge>,
            vPadding: Float
        ) = StuckyiApplication.getInstance().resources.getDimension(R.dimen.store_main_bridge_width).let { width ->
             items.fold(groupHeight.toInt()) { acc, item ->
                 val currentHeight = vPadding + (width * (1f / item.thumbnailRatio)).toInt()
                 // Compared as a float, then truncated only when it wins.
                 if (currentHeight > acc) {
                     currentHeight.toInt()
                 } else {
                     acc
                 }
            }
         }

        /**
         * Stacks tiles top to bottom within the usable height and opens a new column when the next
         * tile would overflow. For a usable height of 400, tile height 150 and spacing 27, the
         * first two tiles take 0..150 and 177..327 in column 0. The third would end at 504, so it
         * goes to row 0 of column 1.
         */
        fun buildBridgeItems(
            items: List<StoreViewItem.Package.Bridge>,
            itemSpacing: Float,
            writableHeight: Int,
            vPadding: Float
        ): List<SpanInfo> {
            val result = mutableListOf<SpanInfo>()
            StuckyiApplication.getInstance().resources.getDimension(R.dimen.store_main_bridge_width).let { width ->
                var top = 0
                // The row starts at -1 so the first tile that fits lands in row 0. A first tile
                // taller than the usable height instead starts at column 1.
                var row = -1
                var column = 0
                // This shadows the parameter with the height left after padding.
                val writableHeight = (writableHeight - vPadding).toInt()
                for (item in items) {
                    item.items.firstOrNull()?.let {
                        val packageHeight = (width * (1f / item.thumbnailRatio)).toInt()
                        val heightSum = top + packageHeight
                        if (heightSum > writableHeight) {
                            column += 1
                            row = 0
                            // The next tile starts below this one plus the spacing, truncated to
                            // an integer.
                            top = (packageHeight + itemSpacing).toInt()
                            result.add(SpanInfo(column, row, Rect(0, 0, 0, packageHeight), writableHeight))
                        } else {
                            row += 1
                            result.add(SpanInfo(column, row, Rect(0, top, 0, heightSum), writableHeight))
                            top += (packageHeight + itemSpacing).toInt()
                        }
                    } ?: result.add(SpanInfo(column, row, Rect(), writableHeight))
                }
            }
            return result
        }

        /**
         * The view is inflated without being attached, because the RecyclerView attaches it
         * itself.
         */
        fun create(parent: ViewGroup): StoreBridgeGroupViewHolder {
            return StoreBridgeGroupViewHolder(
                StoreBridgeGroupBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }
}
