/*
 * Shows a scrollable "see all" list of store packages for one group, optionally headed by a
 * preview of the group and a section title. A ConcatAdapter joins a StoreGroupAdapter holding the
 * preview rows and a package adapter fed by storeSeeAllViewModel.packagesSubject, so package rows
 * come after preview rows in adapter positions. onCreateView inflates the binding, then
 * onViewCreated restores arguments, asks the view model to load packages and calls setupContent,
 * which builds the adapters, picks a layout manager and decorations by item type and subscribes to
 * clicks, deep-link actions and scroll requests. Video previews are probed off the main thread and
 * fall back to a downloaded thumbnail. onDestroyView cancels that work, clears every subscription
 * and drops the binding and adapters so the next view rebuilds them.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.graphics.Rect
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.stuckyi.common.component.DynamicSpacingDecoration
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.ListSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.data.api.model.store.isNullOrEmpty
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.store.detail.StoreItemDetailActivity
import com.quavetia.stuckyi.presentation.store.itemlist.StoreItemListActivity
import com.fendezo.vitacn.R
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import unnamed.DeviceUtils
import io.reactivex.disposables.Disposable
import unnamed.EventTracker
import unnamed.GridSpacingItemDecoration
import unnamed.HevcCapability
import kotlinx.coroutines.Job
import unnamed.EventBus
import unnamed.StoreSeeAllBinding
import unnamed.StoreSeeAllScrollRequest
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlin.math.ceil
import javax.inject.Inject

/**
 * The arguments-derived fields and injected objects live as long as the fragment instance, while
 * the binding, adapters and subscriptions exist only between onCreateView and onDestroyView.
 */
class StoreSeeAllFragment : BaseFragment() {
    /**
     * Non-null only from onCreateView until onDestroyView sets it back to null.
     */
    private var binding: StoreSeeAllBinding? = null

    /**
     * Throws a NullPointerException when no view exists, so callbacks that can run after
     * onDestroyView check binding first, as the scroll listener does.
     */
    private fun requireBinding() = binding!!

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var storeSeeAllViewModel: StoreSeeAllViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Built once per view in setupContent: StorePackageAdapter when itemType is null, otherwise
     * StoreMixedPackageAdapter.
     */
    private var packageAdapter: BasePackageAdapter? = null

    /**
     * Holds the preview and title rows. Its item count is the offset of the first package row
     * inside concatAdapter.
     */
    private var previewAdapter: StoreGroupAdapter? = null

    /**
     * Non-null only after setupContent has attached it to rcItem. Its null state also decides
     * whether the layout manager and decorations still need setting up.
     */
    private var concatAdapter: ConcatAdapter? = null

    /**
     * The fields from here to fromTtsMenuClick are filled by readArguments and written back by
     * onSaveInstanceState.
     */
    private var fromProject: Boolean = false

    private var groupId: Long = -1

    private var itemType: StoreItemType? = null

    private var fromTtsMenuClick = false
    /**
     * The latest thumbnail download. A new download disposes it first, so only the most recent
     * result updates the preview.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Coroutine that probes the preview video. It is cancelled before a new probe starts and in
     * onDestroyView.
     */
    private var videoJob: Job? = null

    /**
     * Only used for isHevcSupported() when the probed or defaulted MIME type is video/hevc.
     */
    private val dataScheduler = HevcCapability

    /**
     * Collects every Rx subscription made for the current view. It is cleared, not disposed, in
     * onDestroyView so the next view can add to it again.
     */
    private val disposables = CompositeDisposable()

    companion object {
        @Suppress("NAME_SHADOWING")
        fun newInstance(fromProject: Boolean, type: StoreItemType?, groupId: Long = -1, isFromTtsMenuClick: Boolean = false): StoreSeeAllFragment {
            return StoreSeeAllFragment().apply {
                val args = Bundle()

                args.putBoolean(PARAM_FROM_PROJECT, fromProject)

                // A null type is left out of the bundle, so getSerializable later returns null and
                // itemType stays null.
                if (type != null) {
                    args.putSerializable(PARAM_STORE_ITEM_TYPE, type)
                }

                args.putLong(PARAM_GROUP_ID, groupId)

                args.putBoolean(PARAM_IS_FROM_TTS_MENU_CLICK, isFromTtsMenuClick)

                arguments = args
            }
        }

        // Resizes the cutout view from the window's layoutInDisplayCutoutMode each time insets are
        // applied. It is registered only on API 28 and above, where that attribute exists.
        private fun windowInsetsListener(
            fragment: StoreSeeAllFragment,
            v: View?,
            insets: WindowInsets?
        ): WindowInsets? {
            fragment.requireBinding().cutoutView.updateCutoutHeight(
                fragment.requireActivity().window.attributes.layoutInDisplayCutoutMode
            )

            // Returns the insets unchanged so they are not consumed by this listener.
            return insets
        }

        private const val PARAM_FROM_PROJECT = "keyFromProject"
        private const val PARAM_GROUP_ID = "keyGroupId"
        private const val PARAM_STORE_ITEM_TYPE = "keyStoreItemType"
        // Key of the nested bundle that onSaveInstanceState writes and readArguments checks before
        // the fragment arguments.
        private const val PARAM_BUNDLE = "keyBundle"
        private const val PARAM_IS_FROM_TTS_MENU_CLICK = "keyIsFromTtsMenuClick"
    }

    /**
     * Restores the launch options, preferring the saved-state bundle over the fragment arguments.
     */
    private fun readArguments(bundle: Bundle?) {
        val savedState = bundle?.getBundle(PARAM_BUNDLE)

        // When the saved bundle exists, getBoolean and getLong never return null, so its values
        // win and the arguments are only read for a fresh start.
        fromProject = savedState?.getBoolean(PARAM_FROM_PROJECT)
            ?: this.arguments?.getBoolean(PARAM_FROM_PROJECT, false) ?: false

        groupId = savedState?.getLong(PARAM_GROUP_ID)
            ?: this.arguments?.getLong(PARAM_GROUP_ID, -1) ?: -1

        // getSerializable returns null for a missing key, so a type absent from both bundles
        // leaves itemType null, and a value that is not a StoreItemType also yields null.
        itemType = (savedState?.getSerializable(PARAM_STORE_ITEM_TYPE)
            ?: this.arguments?.getSerializable(PARAM_STORE_ITEM_TYPE)) as? StoreItemType

        fromTtsMenuClick = savedState?.getBoolean(PARAM_IS_FROM_TTS_MENU_CLICK)
            ?: this.arguments?.getBoolean(PARAM_IS_FROM_TTS_MENU_CLICK) ?: false
    }

    /**
     * Layout used when there are no preview rows. The list has padded sides and the decoration
     * supplies spacing between cells, so no edge logic depends on row kinds.
     */
    private fun setupRecyclerLayout() {
        // Types not listed, such as SFX, reach the empty branch and get no layout manager or
        // decoration from this method.
        when (itemType) {
            // A null type (all packages) lays out like effects, text, stickers and filters: a
            // fixed two-column grid.
            null, StoreItemType.EFFECT, StoreItemType.TEXT,
            StoreItemType.STICKER, StoreItemType.FILTER -> {
                requireBinding().rcItem.apply {
                    layoutManager = GridLayoutManager(this@StoreSeeAllFragment.context, 2, GridLayoutManager.VERTICAL, false)

                    setPadding(
                        16.0f.dpToPx(requireContext()).toInt(),
                        8.0f.dpToPx(requireContext()).toInt(),
                        16.0f.dpToPx(requireContext()).toInt(),
                        74.0f.dpToPx(requireContext()).toInt()
                    )
                }
                requireBinding().rcItem.addItemDecoration(
                    GridSpacingDecoration(10, 19, false, false)
                )
            }
            // Bridge items use a two-column staggered grid, so cells of different heights pack
            // without aligned rows.
            StoreItemType.BRIDGE -> {
                requireBinding().rcItem.apply {
                    layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

                    setPadding(
                        6.0f.dpToPx(requireContext()).toInt(),
                        8.0f.dpToPx(requireContext()).toInt(),
                        6.0f.dpToPx(requireContext()).toInt(),
                        76.0f.dpToPx(requireContext()).toInt()
                    )
                }
                requireBinding().rcItem.addItemDecoration(
                    GridSpacingItemDecoration(2, 10f, 12f, true)
                )
            }
            // Sound packages are a single vertical list with 20dp between rows.
            StoreItemType.SOUND -> {
                requireBinding().rcItem.apply {
                    layoutManager = LinearLayoutManager(this@StoreSeeAllFragment.context, RecyclerView.VERTICAL, false)

                    setPadding(
                        16.0f.dpToPx(requireContext()).toInt(),
                        10.0f.dpToPx(requireContext()).toInt(),
                        16.0f.dpToPx(requireContext()).toInt(),
                        76.0f.dpToPx(requireContext()).toInt()
                    )
                }
                requireBinding().rcItem.addItemDecoration(
                    ListSpacingDecoration(
                        betweenSpace = 20.dpToPxFloat(requireContext()).toInt()
                    )
                )
            }
            else -> {
            }
        }
    }

    /**
     * Layout used when preview rows exist. Spacing depends on whether an adapter position is the
     * preview, the title or a package, and the header fades in as the preview scrolls away. Called
     * at most once per view, from setupContent.
     */
    private fun setupRecyclerDecorations(items: List<SeeAllItem>) {
        val previewIndex = items.indexOfFirst {
            it.type == SeeAllItem.ItemType.PREVIEW
        }
        val titleIndex = items.indexOfFirst {
            it.type == SeeAllItem.ItemType.TITLE
        }
        // Preview rows occupy positions 0 until items.size in the ConcatAdapter, so this is the
        // position of the first package row. For a preview plus a title it is 2.
        val packageIndex = items.size

        (requireBinding().rcItem.layoutParams as ConstraintLayout.LayoutParams).apply {
            // -1 is ConstraintLayout's UNSET and 0 its PARENT_ID: the list drops its constraint
            // below another view and starts at the parent's top edge.
            topToBottom = -1
            topToTop = 0
        }

        // The header starts fully transparent and only the scroll listener below raises its alpha.
        requireBinding().tvTypeName.alpha = 0f
        requireBinding().topBgView.alpha = 0f

        requireBinding().rcItem.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                // Scroll distance in pixels over which the header fades from 0 to 1. It stays 0
                // until the preview's ratio is known, then stays fixed for this listener.
                private var milestone = 0
                // Reused buffer for StaggeredGridLayoutManager's per-span first positions, resized
                // if the span count changes.
                private var lastSpanIndices = IntArray(2)

                // Computes the milestone lazily on scroll, because the preview ratio may only be
                // set later by launchVideoPreview.
                private fun checkForMilestoneAndCalculateOffset() {
                    if (milestone > 0) {
                        return
                    }

                    val adapter = previewAdapter

                    milestone = if (adapter == null) {
                        0
                    } else {
                        val previewItem = adapter.items?.firstOrNull {
                            it is SeeAllItem.PreviewItem
                        } as? SeeAllItem.PreviewItem

                        val ratio = previewItem?.ratio

                        if (ratio == null || ratio <= 0) {
                            0
                        } else {
                            ((DisplayUtil.getScreenSize().x / ratio).toInt()) / 2
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Scroll callbacks can still arrive after onDestroyView cleared the binding,
                    // and requireBinding would then throw.
                    if (binding == null) return

                    checkForMilestoneAndCalculateOffset()

                    // Without a usable ratio the header is left at whatever alpha it has, which is
                    // 0 at first.
                    if (milestone == 0) return

                    // GridLayoutManager extends LinearLayoutManager, so the first cast covers both
                    // grid and list layouts, and only the staggered case needs the per-span
                    // lookup.
                    val firstVisibleItemPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: run {
                        (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.run {
                            if (lastSpanIndices.size != spanCount) {
                                lastSpanIndices = IntArray(spanCount)
                            }

                            // initialize to be able to detect no result
                            lastSpanIndices.indices.forEach { index ->
                                lastSpanIndices[index] = RecyclerView.NO_POSITION
                            }

                            // Fills one slot per span. The first span's value stands for the top
                            // of the list, and it stays NO_POSITION if nothing is found.
                            findFirstVisibleItemPositions(lastSpanIndices)
                            lastSpanIndices.firstOrNull()
                        }
                    } ?: return

                    // NO_POSITION (-1) or an empty list leaves the header alpha untouched.
                    if (firstVisibleItemPosition < 0) return

                    // The total distance scrolled from the top, not this callback's dy, so the
                    // alpha depends only on position and not on scroll speed.
                    val scrollYDist: Int = recyclerView.computeVerticalScrollOffset()

                    // While the preview is still the first visible row, alpha is distance over
                    // milestone. With a milestone of 360 and 180 scrolled, both views get 0.5.
                    // Past 360 it is clamped to 1.
                    if (firstVisibleItemPosition == 0) {
                        val value = scrollYDist.toFloat() / milestone
                        requireBinding().tvTypeName.alpha = value.coerceIn(0f, 1f)
                        requireBinding().topBgView.alpha = value.coerceIn(0f, 1f)
                    } else {
                        requireBinding().tvTypeName.alpha = 1f
                        requireBinding().topBgView.alpha = 1f
                    }
                }
            }
        )

        // set layout manager and decorator
        when (itemType) {
            null, StoreItemType.EFFECT, StoreItemType.TEXT,
            StoreItemType.STICKER, StoreItemType.FILTER -> {
                // Every package takes one of these two columns, while each preview row takes both.
                val defaultSpanCount = 2

                requireBinding().rcItem.apply {
                    layoutManager = GridLayoutManager(this@StoreSeeAllFragment.context, defaultSpanCount, GridLayoutManager.VERTICAL, false).apply {
                        // This lookup is also read by the decoration below to derive span indexes,
                        // so both must agree on which positions are full width.
                        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                val previewItemCount = previewAdapter?.items?.size ?: 0

                                return if (previewItemCount > 0) {
                                    // With two preview rows, positions 0 and 1 return 2 (full
                                    // width) and each later package returns 1. If the preview
                                    // adapter is empty, every position returns 1.
                                    if (position < previewItemCount) defaultSpanCount else defaultSpanCount / 2
                                } else {
                                    defaultSpanCount / 2
                                }
                            }
                        }
                    }

                    // Side padding is zero because the decoration adds the outer 16dp per cell,
                    // which lets the preview run edge to edge.
                    setPadding(
                        0,
                        0,
                        0,
                        26.0f.dpToPx(requireContext()).toInt()
                    )
                }
                // Per-position offsets. Preview rows get none, the title gets 17dp on top, and
                // packages get an outer margin of maxOffset plus half of a 10dp gap toward their
                // neighbour.
                requireBinding().rcItem.addItemDecoration(
                    object : RecyclerView.ItemDecoration() {
                        private val previewInsets = intArrayOf(
                            0,
                            0,
                            0
                        )
                        private val titleInsets = intArrayOf(
                            0,
                            17.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        private val effectInsets = intArrayOf(
                            10.0f.dpToPx(requireContext()).toInt(),
                            14.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        private val liveStickerInsets = intArrayOf(
                            10.0f.dpToPx(requireContext()).toInt(),
                            16.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        // Outer side margin for package cells, applied on the screen edge side of
                        // each column.
                        private val maxOffset = 16.0f.dpToPx(requireContext()).toInt()

                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            val adapterPosition = parent.getChildAdapterPosition(view)
                            // Views being removed or animated can report NO_POSITION. They keep
                            // zero offsets.
                            if (adapterPosition == RecyclerView.NO_POSITION) return

                            val gridLayoutManager = parent.layoutManager as GridLayoutManager
                            val spanCount = gridLayoutManager.spanCount
                            val spanSize = gridLayoutManager.spanSizeLookup.getSpanSize(adapterPosition)
                            // Dividing by the span size makes a full-width row's index 0. For
                            // single-span items it stays the column, 0 or 1.
                            val spanIndex = gridLayoutManager.spanSizeLookup.getSpanIndex(adapterPosition, spanCount) / spanSize

                            // horizontal gap, top offset and outer side offset
                            val decorationValues = when (adapterPosition) {
                                // previewIndex and titleIndex come from the list passed to
                                // setupRecyclerDecorations. Positions inside the ConcatAdapter
                                // match them because the preview adapter comes first.
                                previewIndex -> {
                                    intArrayOf(
                                        previewInsets[0],
                                        previewInsets[1],
                                        0
                                    )
                                }
                                titleIndex -> {
                                    intArrayOf(
                                        titleInsets[0],
                                        titleInsets[1],
                                        0
                                    )
                                }
                                // The first two package positions form the first grid row and get
                                // 14dp on top instead of 16dp. With a preview and a title, these
                                // are positions 2 and 3.
                                packageIndex, packageIndex + 1 -> {
                                    intArrayOf(
                                        effectInsets[0],
                                        effectInsets[1],
                                        maxOffset
                                    )
                                }
                                else -> {
                                    intArrayOf(
                                        liveStickerInsets[0],
                                        liveStickerInsets[1],
                                        maxOffset
                                    )
                                }
                            }

                            outRect.apply {
                                // For a package with 16dp outer and 10dp gap: column 0 gets left
                                // 16 and right 5, and column 1 gets left 5 and right 16, so the
                                // edges get 16dp and the gap between columns totals 10dp.
                                // Full-width rows with a zero inset array get 0 on both sides.
                                left =
                                    (decorationValues[2] * (spanSize - spanIndex) / spanSize) + (decorationValues[0] / 2 * spanIndex / spanSize)
                                right =
                                    (decorationValues[2] * spanIndex / spanSize) + (decorationValues[0] / 2 * (spanSize - spanIndex))
                                top = decorationValues[1]
                            }
                        }
                    }
                )
            }
            StoreItemType.BRIDGE -> {
                requireBinding().rcItem.apply {
                    // Staggered layout for bridge items. The decoration below rebuilds column and
                    // row indexes itself, since positions do not map to columns directly.
                    layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

                    setPadding(
                        0,
                        0,
                        0,
                        28.0f.dpToPx(requireContext()).toInt()
                    )
                }
                requireBinding().rcItem.addItemDecoration(
                    object : RecyclerView.ItemDecoration() {
                        // Adapter positions whose views have reported full span. A position is
                        // only counted after its own offsets have been computed once.
                        private val fullSpanTypeIndex = LinkedHashSet<Int>()

                        private val previewInsets = intArrayOf(
                            0,
                            0,
                            0
                        )
                        private val titleInsets = intArrayOf(
                            0,
                            17.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        private val effectInsets = intArrayOf(
                            10.0f.dpToPx(requireContext()).toInt(),
                            14.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        private val liveStickerInsets = intArrayOf(
                            10.0f.dpToPx(requireContext()).toInt(),
                            12.0f.dpToPx(requireContext()).toInt(),
                            0
                        )
                        private val maxOffset = 6.0f.dpToPx(requireContext()).toInt()
                        private val spanCount = 2

                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            parent.adapter!!.itemCount

                            val adapterPosition = parent.getChildAdapterPosition(view)

                            // Number of recorded full-span positions before this one. They are
                            // skipped when turning a position into a column and a row.
                            val fullSpanAdditionalCount = fullSpanTypeIndex.count {
                                adapterPosition > it
                            }

                            val spanSize = spanCount
                            val includedInFullSpanIndexDivider = 1

                            // Position among the two-column items only. Its parity gives the
                            // column.
                            val linearTypeRacePosition = (adapterPosition - fullSpanAdditionalCount)
                            val spanIndex = linearTypeRacePosition % spanSize

                            val interval = 0
                            val interval2 = 1

                            val lp = view.layoutParams

                            val ll = lp as StaggeredGridLayoutManager.LayoutParams

                            val fullSpan = ll.isFullSpan

                            // Full-span rows count as one row each and two-column items as half a
                            // row each. If positions 0 and 1 were recorded as full span, position
                            // 2 gives 0/2+2 = 2 (packageIndex), position 3 gives 1/2+2 = 2, and
                            // position 4 gives 2/2+2 = 3.
                            val typeIndexPosition = (adapterPosition - fullSpanAdditionalCount) / spanSize + fullSpanAdditionalCount

                            // Recorded after the count above, which uses a strict comparison, so a
                            // position never counts itself.
                            if (fullSpan) {
                                fullSpanTypeIndex.add(adapterPosition)
                            }

                            // horizontal gap, top offset and outer side offset
                            val decorationValues = when (typeIndexPosition) {
                                previewIndex -> {
                                    intArrayOf(
                                        previewInsets[0],
                                        previewInsets[1],
                                        0
                                    )
                                }
                                titleIndex -> {
                                    intArrayOf(
                                        titleInsets[0],
                                        titleInsets[1],
                                        interval
                                    )
                                }
                                packageIndex -> {
                                    intArrayOf(
                                        effectInsets[0],
                                        effectInsets[1],
                                        maxOffset
                                    )
                                }
                                else -> {
                                    intArrayOf(
                                        liveStickerInsets[0],
                                        liveStickerInsets[1],
                                        maxOffset
                                    )
                                }
                            }

                            // Column 0 gets the outer margin on the left and half the gap on the
                            // right, and column 1 mirrors that. For packages, left is 6dp and
                            // right 5dp, then left 5dp and right 6dp. Preview rows with zero
                            // insets get 0 on both sides.
                            when (spanIndex) {
                                0 -> {
                                    outRect.run {
                                        left = decorationValues[2]
                                        right = decorationValues[0] / (includedInFullSpanIndexDivider + interval2)
                                    }
                                }
                                (spanSize - 1) -> {
                                    outRect.run {
                                        left = decorationValues[0] / (includedInFullSpanIndexDivider + interval2)
                                        right = decorationValues[2]
                                    }
                                }
                                else -> {
                                    outRect.run {
                                        right = decorationValues[0] / (includedInFullSpanIndexDivider + interval2)
                                        left = decorationValues[0] / (includedInFullSpanIndexDivider + interval2)
                                    }
                                }
                            }

                            // 17dp for the title, 14dp for the first package row, 12dp for later
                            // rows and 0 for the preview.
                            outRect.top = decorationValues[1]
                        }
                    }
                )
            }
            StoreItemType.SOUND -> {
                requireBinding().rcItem.apply {
                    // Sound packages form a single list. Spacing per index comes from the
                    // decoration below, with the preview and title exempt from side margins.
                    layoutManager = LinearLayoutManager(this@StoreSeeAllFragment.context, RecyclerView.VERTICAL, false)

                    setPadding(
                        0,
                        0,
                        0,
                        28.0f.dpToPx(requireContext()).toInt()
                    )
                }
                // Each lambda maps an adapter index to a spacing in pixels. The first gives 0 for
                // the preview, 17dp for the title and 20dp otherwise. The second always gives 0.
                // The last two give 16dp except for the preview and title rows.
                requireBinding().rcItem.addItemDecoration(
                    DynamicSpacingDecoration(
                        { index, itemCount ->
                            when (index) {
                                previewIndex -> 0
                                titleIndex -> 17.0f.dpToPx(requireContext()).toInt()
                                else -> 20.0f.dpToPx(requireContext()).toInt()
                            }
                        },
                        { index, itemCount -> 0 },
                        { index, itemCount ->
                            if (index == previewIndex || index == titleIndex) 0 else 16.0f.dpToPx(requireContext()).toInt()
                        },
                        { index, itemCount ->
                            if (index == previewIndex || index == titleIndex) 0 else 16.0f.dpToPx(requireContext()).toInt()
                        }
                    )
                )
            }
            else -> {
            }
        }
    }

    /**
     * Builds everything that belongs to one view: the header state, both adapters and the
     * ConcatAdapter, the layout and decorations, and all subscriptions. Each subscription goes
     * into disposables so onDestroyView can end it.
     */
    private fun setupContent(
        fromProject: Boolean,
        groupId: Long,
        itemType: StoreItemType?
    ) = with(requireBinding()) {
        // layoutInDisplayCutoutMode, read by windowInsetsListener, only exists from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requireBinding().cutoutView.setOnApplyWindowInsetsListener { v, insets ->
                windowInsetsListener(
                    this@StoreSeeAllFragment,
                    v,
                    insets
                )
            }
        }

        // Opened from a project, the screen closes instead of going back, hides favorites and
        // shows a fixed title for its type. Otherwise the title and favorite badge come from the
        // view model.
        if (fromProject) {
            btnBack.setImageResource(R.drawable.btn_common_top_close)
            btnFavorite.setGone()
            favoriteNewBadge.setGone()
            // Any type not listed, including null, shows the effect title.
            tvTypeName.setText(
                when (itemType) {
                    StoreItemType.BRIDGE -> {
                        R.string.stock_btn
                    }
                    StoreItemType.TEXT -> {
                        R.string.text_btn
                    }
                    StoreItemType.STICKER -> {
                        R.string.sticker_btn
                    }
                    StoreItemType.SOUND -> {
                        R.string.sound_btn
                    }
                    StoreItemType.FILTER -> {
                        R.string.filter_btn
                    }
                    else -> {
                        R.string.effect_btn
                    }
                }
            )
        } else {
            btnBack.setImageResource(R.drawable.btn_common_top_back)
            btnFavorite.show()
            // Titles may arrive from another thread, so they are moved to the main thread before
            // touching the view.
            storeSeeAllViewModel.titleSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        requireBinding().tvTypeName.text = it
                    },
                    {
                        it.printStackTrace()
                    }
                ).addTo(disposables)

            // Observed with the view lifecycle, so the observer is removed when the view is
            // destroyed and never sees a null binding.
            storeSeeAllViewModel.favoriteNewBadge.observe(viewLifecycleOwner) { isBadgeShow ->
                if (isBadgeShow) {
                    requireBinding().favoriteNewBadge.show()
                } else {
                    requireBinding().favoriteNewBadge.setGone()
                }
            }
        }

        // init representative image
        if (previewAdapter == null) {
            // Adapters are fields that onDestroyView clears, so this block runs on each view
            // creation.
            val glideRequestManager = requestManager
            // Without a group, or with a group that has no preview, the preview adapter stays
            // empty, and the grid layout without preview rows is chosen below.
            val group = storeSeeAllViewModel.storeRepository.findGroup(groupId)
            val previewItems = if (group != null && !group.view.preview.isNullOrEmpty()) {
                // Sound lists get the preview alone, which is why the sound decoration's
                // titleIndex can be -1.
                if (itemType == StoreItemType.SOUND) {
                    listOf(SeeAllItem.PreviewItem(group))
                } else {
                    listOf(
                        SeeAllItem.PreviewItem(group),
                        SeeAllItem.TitleItem(getString(R.string.store_item_list_title))
                    )
                }
            } else {
                emptyList<SeeAllItem>()
            }
            val groupAdapter = StoreGroupAdapter(glideRequestManager).apply {
                submitList(previewItems)
            }
            // Only the first row is checked. It is the preview whenever the list is non-empty.
            val firstPreviewItem = groupAdapter.items?.firstOrNull() as? SeeAllItem.PreviewItem
            if (firstPreviewItem != null) {
                launchVideoPreview(firstPreviewItem)
            }

            // When the preview adapter reports a failed video, the same thumbnail fallback as in
            // launchVideoPreview runs, keyed on that preview's previewUrl.
            val ei = groupAdapter.videoError.subscribe(
                { preview ->
                    preview.previewUrl?.let { previewUrl ->
                        loadDisposable?.dispose()
                        storeSeeAllViewModel.downloadSticker(previewUrl, storeSeeAllViewModel.buildThumbnailPath(previewUrl))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                {
                                    // On success the downloaded result becomes the subtitle and
                                    // prefetched is false. On error the subtitle is cleared and
                                    // prefetched is true. Both hide the title and redraw the
                                    // preview rows.
                                    preview.subtitle = it
                                    preview.showTitle = false
                                    preview.prefetched = false
                                    previewAdapter?.notifyDataSetChanged()
                                },
                                {
                                    preview.subtitle = null
                                    preview.showTitle = false
                                    preview.prefetched = true
                                    previewAdapter?.notifyDataSetChanged()
                                }
                            ).also {
                                it.addTo(disposables)
                                loadDisposable = it
                            }
                    }
                },
                {
                    it.printStackTrace()
                }
            )

            ei.addTo(disposables)

            // Stored only after its subscriptions exist, so the null check above builds it exactly
            // once per view.
            previewAdapter = groupAdapter
        }

        if (packageAdapter == null) {
            val glideRequestManager = requestManager

            // The adapter class follows itemType, so it is fixed for the fragment's life.
            packageAdapter = if (itemType == null) {
                StorePackageAdapter(glideRequestManager)
            } else {
                StoreMixedPackageAdapter(glideRequestManager)
            }
        }

        if (concatAdapter == null) {
            // Both adapters were created just above. The checks make a broken order fail
            // immediately instead of showing an empty list.
            check(packageAdapter != null)
            check(previewAdapter != null)
            // Isolated view types keep the two adapters' view type numbers from colliding.
            // Isolated stable IDs keep their item IDs apart.
            val config =
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(true)
                    .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                    .build()

            concatAdapter = ConcatAdapter(
                config,
                previewAdapter!!,
                packageAdapter!!
            )

            requireBinding().rcItem.adapter = concatAdapter

            // The layout choice is made once, right after the adapter is attached, and depends
            // only on whether preview rows exist.
            if (previewAdapter!!.items.isNullOrEmpty()) {
                // preview 아이템 없으면 기존 레이아웃으로 구성
                setupRecyclerLayout()
            } else {
                // preview 아이템 있으면 이에 맞게 아이템 데코레이션 직접 설정
                setupRecyclerDecorations(previewAdapter!!.items!!)
            }
        }

        // Empty lists are dropped. With a type set, a list whose first package is of another type
        // is also dropped, so a list meant for another screen cannot replace this one. For
        // example, with itemType TEXT, a list starting with a STICKER package is ignored.
        var ei = storeSeeAllViewModel.packagesSubject
            .filter {
                it.isNotEmpty()
            }
            .filter {
                itemType == null || it[0].type == itemType
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The package adapter is nulled in onDestroyView, and then the update is
                    // skipped.
                    packageAdapter?.apply {
                        submitList(it)
                    }
                },
                {
                    it.printStackTrace()
                }
            )

        ei.addTo(disposables)

        val clickAdapter = packageAdapter
        if (clickAdapter != null) {
            // Package taps are logged for analytics and open the package's detail screen.
            ei = clickAdapter.clicks.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // bindingAdapterPosition is the position inside the package adapter, not the
                    // ConcatAdapter, so it indexes the adapter's items directly. NO_POSITION
                    // yields null and the tap is ignored.
                    clickAdapter.items?.getOrNull(it.bindingAdapterPosition)?.run {
                        // Names the screen for analytics and the detail screen: the item type's
                        // name when opened from a project, otherwise "seeAll". SOUND and SFX both
                        // map to "music".
                        val prefixName = when {
                            fromProject -> {
                                when (itemType) {
                                    StoreItemType.STICKER -> {
                                        "sticker"
                                    }

                                    StoreItemType.TEXT -> {
                                        "text"
                                    }

                                    StoreItemType.EFFECT -> {
                                        "effect"
                                    }

                                    StoreItemType.SOUND, StoreItemType.SFX -> {
                                        "music"
                                    }

                                    StoreItemType.BRIDGE -> {
                                        "stock"
                                    }

                                    StoreItemType.FILTER -> {
                                        "filter"
                                    }

                                    else -> {
                                        "seeAll"
                                    }
                                }
                            }

                            else -> {
                                "seeAll"
                            }
                        }

                        analyticsExecutor.logEvent(
                            EventTracker.EventType.STORE_MAIN_PACKAGE_TAP,
                            AnalyticsParam(
                                contentId = id,
                                type = prefixName,
                                groupId = groupId
                            )
                        )
                        // The tapped package's id and type are passed along with this screen's
                        // launch options.
                        StoreItemDetailActivity.start(
                            context = requireContext(),
                            fromProject = fromProject,
                            groupId = groupId,
                            id = id,
                            itemType = type,
                            isFromTtsMenuClick = fromTtsMenuClick,
                            fromScreen = prefixName
                        )
                        // Marks the preview as expanded once another screen has been opened.
                        enableVideoPreview()
                    }
                },
                {
                    it.printStackTrace()
                }
            )

            ei.addTo(disposables)
        }

        // The back button closes the screen.
        ei =
            btnBack.clicks()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // From a project the fragment sits on a back stack and pops itself.
                        // Otherwise it owns its activity and finishes it.
                        if (fromProject) {
                            parentFragmentManager.popBackStack()
                        } else {
                            requireActivity().finish()
                        }
                    },
                    {
                        it.printStackTrace()
                    }
                )

        ei.addTo(disposables)

        // Favorite taps open the favorites list, call clearFavorites on the view model and log the
        // tap.
        btnFavorite.clicks()
            .subscribe {
                openItemList()
                storeSeeAllViewModel.clearFavorites()
                analyticsExecutor.logEvent(
                    EventTracker.EventType.STORE_FAVORITE_LIST_TAP,
                    AnalyticsParam(
                        type = "seeAll"
                    )
                )
            }.addTo(disposables)

        // Deep links that move to a store package open its detail screen, if the package is in the
        // current list. Other scheme actions are filtered out.
        ei = schemeDispatcher.observableConsumable
            .filter { (_, schemeAction) ->
                schemeAction is SchemeAction.MoveStore
            }
            .flatMapSingle { result ->
                storeSeeAllViewModel.packagesSubject
                    .firstOrError()
                    .map {
                        // pair of (result callback, scheme action) and the current packages
                        Pair(result, it)
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val (result, currentPackages) = it
                    val schemeAction = result.second
                    // The callback receives the action and a handler that opens the matching
                    // package's detail screen.
                    result.first(schemeAction) {
                        val targetPackage = currentPackages.firstOrNull {
                            // A non-MoveStore action would give a null id. The filter above only
                            // lets MoveStore through.
                            val packageId = (schemeAction as? SchemeAction.MoveStore)?.packId
                            it.id == packageId
                        }

                        if (targetPackage != null) {
                            StoreItemDetailActivity.start(
                                context = requireContext(),
                                fromProject = fromProject,
                                groupId = groupId,
                                id = targetPackage.id,
                                itemType = targetPackage.type,
                                fromScreen = "seeAll"
                            )

                            enableVideoPreview()
                        }

                        // The handler returns true whether or not a matching package was found.
                        true
                    }
                },
                Throwable::printStackTrace
            )

        ei.addTo(disposables)

        // Scroll requests from elsewhere in the app name a package id, and the list scrolls to
        // that package's row.
        ei = EventBus.observe(StoreSeeAllScrollRequest::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                packageAdapter?.items?.run {
                    val position = indexOfFirst {
                        it.view.id == event.id
                    }

                    if (position != -1) {
                        // Package indexes are shifted by the preview row count to get
                        // ConcatAdapter positions. With a preview and a title, the package at
                        // index 3 is scrolled to position 5.
                        requireBinding().rcItem.scrollToPosition(
                            (previewAdapter?.itemCount ?: 0) + position
                        )
                    }
                }
            }

        ei.addTo(disposables)
    }

    /**
     * For video previews only: checks off the main thread whether the video can be played here,
     * then either refreshes the preview as a playable video or downloads a thumbnail into
     * loadDisposable.
     */
    private fun launchVideoPreview(previewItem: SeeAllItem.PreviewItem) {
        val preview = previewItem.group.view.preview ?: return
        if (preview.isVideo()) {
            // Stops any earlier thumbnail download and probe, so results for an earlier preview
            // cannot overwrite this one.
            loadDisposable?.dispose()
            videoJob?.cancel()
            videoJob = CoroutineScope(Dispatchers.Main).launch {
                val thumbnailUrl = previewItem.group.view.getThumbnailUrl(
                    previewItem.group.storeCdnPrefix,
                    previewItem.group.view.preview!!.url
                )
                // Media probing runs on the IO dispatcher. The Main-dispatched job resumes on the
                // main thread to update the preview rows.
                val result = CoroutineScope(Dispatchers.IO).async {
                    val mimeTypeDuration = MediaCodecHelper.getVideoMimeAndRatio(thumbnailUrl)

                    // When the probe returns nothing, the MIME type defaults to HEVC, so playback
                    // then depends on HEVC support.
                    val mimeType = mimeTypeDuration?.first ?: "video/hevc"

                    // Only HEVC needs a capability check. Any other MIME type counts as supported.
                    val hevcSupport = if (mimeType == "video/hevc") {
                        dataScheduler.isHevcSupported()
                    } else {
                        true
                    }

                    hevcSupport to mimeTypeDuration?.second
                }.await()

                val (supported, duration) = result
                if (supported && DeviceUtils.isVideoPreviewSupported()) {
                    previewItem.showTitle = false
                    val ratio = previewItem.ratio
                    // Both ratios are rounded up to hundredths before comparing. A stored 1.777
                    // and a probed 1.7778 both become 1.78, so the stored ratio is kept.
                    val from = (ceil((ratio ?: 0.0) * 100).toInt()) / 100.0
                    val current = (ceil((duration ?: 0f) * 100).toInt()) / 100.0
                    // The probed value replaces the ratio when none was stored or when it differs
                    // after rounding. This also changes the scroll milestone if it has not been
                    // computed yet.
                    if (previewItem.ratio == null || (duration != null && from != current.toDouble())) {
                        previewItem.ratio = duration?.toDouble()
                    }

                    previewAdapter?.notifyDataSetChanged()
                } else {
                    // Unsupported video falls back to downloading a thumbnail. The success and
                    // error branches set the same fields as the videoError fallback in
                    // setupContent.
                    loadDisposable = storeSeeAllViewModel.downloadSticker(thumbnailUrl, storeSeeAllViewModel.buildThumbnailPath(thumbnailUrl))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                previewItem.subtitle = it
                                previewItem.showTitle = false
                                previewItem.prefetched = false
                                previewAdapter?.notifyDataSetChanged()
                            },
                            {
                                previewItem.subtitle = null
                                previewItem.showTitle = false
                                previewItem.prefetched = true
                                previewAdapter?.notifyDataSetChanged()
                            }
                        ).also {
                            it.addTo(disposables)
                        }
                }
            }
        }
    }

    /**
     * Sets expanded on the first preview row if it is a video, then redraws. Non-video previews
     * are left unchanged.
     */
    private fun enableVideoPreview() {
        val firstPreviewItem = previewAdapter?.items?.firstOrNull { it is SeeAllItem.PreviewItem } as? SeeAllItem.PreviewItem
        if (firstPreviewItem != null) {
            if (firstPreviewItem.group.view.preview?.isVideo() == true) {
                firstPreviewItem.expanded = true
                previewAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The preview is marked expanded before the favorites list opens, as it is for the detail
     * screen.
     */
    private fun openItemList() {
        enableVideoPreview()
        StoreItemListActivity.start(requireContext(), false)
    }

    /**
     * The binding created here lives until onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = StoreSeeAllBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * The job is cancelled and the subscriptions are ended before the binding and adapters are
     * released, so no late callback finds them half torn down. The nulled adapters make
     * setupContent rebuild everything for the next view.
     */
    override fun onDestroyView() {
        videoJob?.cancel()
        // clear() ends the current subscriptions but leaves the CompositeDisposable usable.
        // dispose() would make it end every later addition immediately.
        disposables.clear()
        loadDisposable?.dispose()
        concatAdapter = null
        previewAdapter = null
        packageAdapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Saves the launch options under PARAM_BUNDLE, where readArguments looks first. A null
     * itemType is left out, so it restores as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(
            PARAM_BUNDLE,
            Bundle().apply {
                putBoolean(PARAM_FROM_PROJECT, fromProject)
                putLong(PARAM_GROUP_ID, groupId)
                putBoolean(PARAM_IS_FROM_TTS_MENU_CLICK, fromTtsMenuClick)
                if (itemType != null) {
                    putSerializable(PARAM_STORE_ITEM_TYPE, itemType!!)
                }
            }
        )
    }

    /**
     * The order matters: readArguments fills the fields that loadPackages and setupContent both
     * read. The view model is asked to load before setupContent subscribes to packagesSubject.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readArguments(savedInstanceState)

        // init view model with the group id and item type
        storeSeeAllViewModel.loadPackages(fromProject, groupId, itemType)

        setupContent(fromProject, groupId, itemType)
    }
}
