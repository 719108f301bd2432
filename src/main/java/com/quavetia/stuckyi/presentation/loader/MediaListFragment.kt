/*
 * Shows one page of the media picker as a three-column grid, filled from the shared
 * MediaPickerViewModel. onViewCreated reads the loader mode, filter and bottom padding, then
 * builds the adapter once per view. It sends taps to selectItem and long presses to a preview
 * dialog that selects the item when dismissed. It joins the filter's items, the current selection
 * and the banner state into one list, with the banner leading. Scrolling near the end calls
 * applyFilter again. onDestroyView drops the subscriptions, Glide requests and adapter, and
 * remembers the folder for this filter.
 */
package com.quavetia.stuckyi.presentation.loader

import android.content.ContentResolver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.presentation.share.MediaPreviewFragment
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * One page of the media grid for a single filterType. filterType is set through create() and
 * kept in the arguments, so a re-created page keeps it.
 */
class MediaListFragment : DaggerFragment() {
    /**
     * Set to null in onDestroyView, so the next onViewCreated builds a fresh adapter and attaches
     * the click subscriptions to it only once.
     */
    private var adapter: VideoItemAdapter? = null

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel
    @Inject
    lateinit var contentResolver: ContentResolver
    /**
     * Assigned in onViewCreated, so onDestroyView's call to it relies on onViewCreated having run
     * first.
     */
    lateinit var requestManager: RequestManager
    /**
     * ALL is only the starting value; onViewCreated replaces it with the ordinal stored in the
     * arguments.
     */
    private var filterType: MediaPickerViewModel.FilterType2 = MediaPickerViewModel.FilterType2.ALL
    private var mediaLoaderMode: MediaLoaderMode = MediaLoaderMode.createDefault()
    private var paddingBottom = 0

    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take new
     * subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        requestManager.onDestroy()
        adapter = null
        // Stores the folder for this filter; the currentFolder observer compares against it to
        // decide whether to jump back to the top.
        videoLoaderViewModel.rememberFolder(filterType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("paddingBottom", paddingBottom)
        outState.putParcelable("mediaLoaderMode", mediaLoaderMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestManager = Glide.with(this)
        // A saved state wins over the arguments, and the default is used only when neither has a
        // mode.
        mediaLoaderMode = savedInstanceState?.getParcelable<MediaLoaderMode>("mediaLoaderMode") ?: (arguments?.getParcelable<MediaLoaderMode>(
            "mediaLoaderMode") ?: MediaLoaderMode.createDefault())
        // Bundle.getInt returns 0 for a missing key, so the current filterType is kept only when
        // there are no arguments at all.
        filterType = MediaPickerViewModel.FilterType2.of(arguments?.getInt("filterType") ?: filterType.ordinal)

        val mediaList = requireView().findViewById<RecyclerView>(ViewIds.media_list)
        val layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        mediaList.layoutManager = layoutManager
        mediaList.addItemDecoration(GridSpacingDecoration(3, 3, false, false))

        applyBottomPadding(savedInstanceState)

        // The adapter survives only while the view lives, so this branch runs once per created
        // view.
        if (adapter == null) {
            val videoAdapter = VideoItemAdapter(
                requestManager,
                mediaLoaderMode.isDefaultNotReplace,
                mediaLoaderMode
            )
            adapter = videoAdapter

            // A layoutPosition below zero means the holder has no position in the current layout;
            // such clicks are dropped before indexing into the items.
            videoAdapter.click
                .filter { adapter?.getItems() != null }
                .filter { it.layoutPosition >= 0 }
                .map { adapter?.getItems()!![it.layoutPosition] }
                .subscribe({ videoLoaderViewModel.selectItem(it, requestManager) }, { it.printStackTrace() })
                .addTo(disposables)

            // A long press opens a preview for videos and images and ignores other types. Any
            // preview already open under the same tag is dismissed first, and
            // executePendingTransactions makes the new one findable by tag at once. Dismissing the
            // preview selects the item.
            videoAdapter.longClick
                .filter { adapter?.getItems() != null }
                .filter { it.layoutPosition >= 0 }
                .map { adapter?.getItems()!![it.layoutPosition] }
                .doOnNext { video ->
                    when (video.videoItem.type) {
                        MediaItemType.VIDEO -> {
                            (childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment") as? MediaPreviewFragment)
                                ?.dismissAllowingStateLoss()

                            MediaPreviewFragment.newInstance().apply {
                                val transaction = this@MediaListFragment.childFragmentManager.beginTransaction()
                                setVideoViewItem(video.item)
                                setDismissCallback {
                                    videoLoaderViewModel.selectItem(video)
                                }
                                show(transaction, "MediaPreviewDialogFragment")
                            }
                            childFragmentManager.executePendingTransactions()
                        }
                        MediaItemType.IMAGE -> {
                            (childFragmentManager.findFragmentByTag("ImagePreviewDialogFragment") as? PreviewImageDialog)
                                ?.dismissAllowingStateLoss()

                            PreviewImageDialog.newInstance().apply {
                                val transaction = this@MediaListFragment.childFragmentManager.beginTransaction()
                                setVideoItem(video.item)
                                setCallback {
                                    videoLoaderViewModel.selectItem(video)
                                }
                                show(transaction, "ImagePreviewDialogFragment")
                            }
                            childFragmentManager.executePendingTransactions()
                        }
                        else -> {}
                    }
                }
                .subscribe({}, { it.printStackTrace() })
                .addTo(disposables)

            mediaList.adapter = videoAdapter
        }

        var preBannerCount = 0

        // combineLatest waits for each source to emit once, then rebuilds the list whenever the
        // items, the selection or the banner's show flag changes; other banner changes are
        // filtered out by distinctUntilChanged.
        Flowables.combineLatest(
            videoLoaderViewModel.loadVideoItems(filterType, mediaLoaderMode.getSpecialVideoType()),
            videoLoaderViewModel.selectedItemsFlow,
            videoLoaderViewModel.banner
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged { older, newer ->
                    older.show == newer.show
                }
        )
            .map {
                // indexOfVideoItem gives the item's place in the selection, or -1. progress is
                // therefore 1-based and 0 when unselected: the third selected item has index 2 and
                // shows 3.
                var selected = false
                it.first.forEach {
                    val index = videoLoaderViewModel.indexOfVideoItem(it.itemId)
                    selected = index != -1
                    it.playing = selected
                    it.progress = index + 1
                }
                val newList = mutableListOf<LoaderItem.VideoItemEntry>()
                val isShow = it.third.show
                // The banner goes in as an ordinary entry at position 0. The pair's second value
                // counts the leading banner entries, either 1 or 0.
                if (isShow) {
                    val bannerViewItem = VideoViewItem.create()
                    bannerViewItem.state = VideoViewItem.ViewState.BannerState(it.third)
                    newList += LoaderItem.VideoItemEntry(bannerViewItem)
                }
                newList.addAll(it.first)
                newList to if (isShow) 1 else 0
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val newList = it.first
                // The span lookup is replaced only when the banner count changes. For example,
                // when the banner appears the count goes from 0 to 1 and position 0 takes a full
                // row.
                if (preBannerCount != it.second) {
                    applySpanSizeLookup(it.second)
                }
                preBannerCount = it.second
                adapter?.setItems(newList)
            }, { it.printStackTrace() })
            .addTo(disposables)

        // A different folder than the one stored for this filter scrolls to the top and stores the
        // new one. The list is redrawn in every case.
        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) { folder ->
            if (videoLoaderViewModel.getStoredFolder(filterType) != folder.item) {
                requireView().findViewById<RecyclerView>(ViewIds.media_list).scrollToPosition(0)
                videoLoaderViewModel.rememberFolder(filterType)
            }
            adapter?.notifyDataSetChanged()
        }

        videoLoaderViewModel.lastAddedItem.observe(viewLifecycleOwner) { item ->
            val items = adapter?.getItems() ?: return@observe
            val index = items.indexOfFirst { item.itemId == it.itemId }
            // The list scrolls only when the added item sits in the last row. With 10 items the
            // last row is 9/3 = 3, so index 9 scrolls and index 4 (row 1) does not.
            if ((items.size - 1) / 3 <= index / 3) {
                requireView().findViewById<RecyclerView>(ViewIds.media_list).scrollToPosition(index)
            }
        }

        mediaList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val gridLayoutManager =
                    requireView().findViewById<RecyclerView>(ViewIds.media_list).layoutManager as GridLayoutManager
                val lastVisibleItem: Int = gridLayoutManager.findLastVisibleItemPosition()
                val adapter = requireView().findViewById<RecyclerView>(ViewIds.media_list).adapter
                // Fewer than 12 items past the last visible one, about four rows of three,
                // triggers applyFilter. This repeats on every scroll event while the list stays
                // near its end.
                if (adapter != null && (adapter.itemCount - lastVisibleItem) < 12) {
                    videoLoaderViewModel.applyFilter(filterType)
                }
            }
        })
    }

    private fun applyBottomPadding(savedInstanceState: Bundle?) {
        // A saved state wins over the arguments. A value of zero or less leaves the list's own
        // padding untouched.
        paddingBottom = savedInstanceState?.getInt("paddingBottom", 0) ?: (arguments?.getInt("paddingBottom", 0) ?: 0)
        if (paddingBottom > 0) {
            requireView().findViewById<RecyclerView>(ViewIds.media_list).apply {
                setPadding(paddingLeft, paddingTop, paddingRight, this@MediaListFragment.paddingBottom)
                // With clipping off, items scroll through the padded area instead of stopping
                // above it.
                clipToPadding = false
            }
        }
    }

    // leading banner items take the full row
    private fun applySpanSizeLookup(firstNormalItemPosition: Int) {
        (requireView().findViewById<RecyclerView>(ViewIds.media_list).layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // firstNormalItemPosition is the banner count, so each position before it spans all
            // three columns and every item after it takes one.
            override fun getSpanSize(position: Int): Int {
                val spanSize = if (position < firstNormalItemPosition) { 3 } else { 1 }
                return spanSize
            }
        }
    }

    /**
     * The keys must match those read in onViewCreated and applyBottomPadding.
     */
    companion object Factory {
        /**
         * The filter is stored by ordinal, and onViewCreated turns it back into a value with
         * FilterType2.of.
         */
        fun create(filterType: MediaPickerViewModel.FilterType2, paddingBottom: Int, mediaLoaderMode: MediaLoaderMode): MediaListFragment {
            return MediaListFragment().apply {
                arguments = Bundle().apply {
                    putInt("paddingBottom", paddingBottom)
                    putParcelable("mediaLoaderMode", mediaLoaderMode)
                    putInt("filterType", filterType.ordinal)
                }
                this.filterType = filterType
            }
        }
    }
}
