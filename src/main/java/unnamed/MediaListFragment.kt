/*
 * Shows media items from MediaPickerViewModel in a three-column grid and routes taps to selection,
 * preview dialogs or a warning toast. Its arguments and saved state are read in onViewCreated, so
 * newInstance must set them before the view is created. Three sources feed one list: the loaded
 * items, the current selection and an optional text banner. They are combined and mapped into
 * adapter entries plus a count of full-row positions. Every Rx subscription goes into one
 * CompositeDisposable that is cleared in onDestroyView. The adapter is dropped there as well, so
 * each new view builds and subscribes a fresh adapter.
 */
package unnamed

import io.reactivex.rxkotlin.Flowables
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import android.content.ContentResolver
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateToastDisplay
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.PreviewImageDialog
import com.quavetia.stuckyi.presentation.loader.VideoItemAdapter
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.share.MediaPreviewFragment
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import io.reactivex.rxkotlin.addTo

/**
 * Must be injected through Dagger before onViewCreated, since every lateinit field below is used
 * there.
 */
class MediaListFragment : DaggerFragment() {
    /**
     * Supplies items, selection, folder state and further loading.
     */
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var contentResolver: ContentResolver

    /**
     * The injected value is replaced in onViewCreated by Glide.with(this). onDestroyView then
     * calls onDestroy on that replacement.
     */
    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var templateEditViewModel: TemplateEditViewModel

    /**
     * Null between views. The null check in onViewCreated relies on this to build the adapter only
     * once per view.
     */
    private var adapter: VideoItemAdapter? = null

    /**
     * Reset from arguments in onViewCreated. Passed to rememberFolder and applyFilter as the key
     * for this list.
     */
    private var filterType: MediaPickerViewModel.FilterType2 = MediaPickerViewModel.FilterType2.ALL
    /**
     * Kept only so onSaveInstanceState can write it back.
     */
    private var bottomPadding = 0
    /**
     * Zero means no value was given. The adapter's selectedId is then left at its default.
     */
    private var maxDuration = 0L

    /**
     * Cleared rather than disposed, so the same container can take the subscriptions of the next
     * view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Read from saved state first, so a restored view keeps its mode.
     */
    private var mediaLoaderMode: MediaLoaderMode = MediaLoaderMode.Template

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops all Rx streams, including the adapter click streams, before the adapter reference
        // is dropped.
        disposables.clear()

        requestManager.onDestroy()
        adapter = null

        // Stores the folder for this filter; the currentFolder observer compares against it to
        // decide whether to scroll to the top.
        videoLoaderViewModel.rememberFolder(filterType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved under the same keys as the arguments, so the restore code can read either bundle.
        outState.putInt(paddingBottomKey, bottomPadding)
        outState.putParcelable("mediaLoaderMode", mediaLoaderMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestManager = Glide.with(this)

        // Lookup order is saved state, then arguments, then Template.
        mediaLoaderMode = savedInstanceState?.getParcelable("mediaLoaderMode")
            ?: arguments?.getParcelable("mediaLoaderMode") ?: MediaLoaderMode.Template
        // If arguments exist but lack the key, getInt returns 0, not the current ordinal. The
        // ordinal fallback applies only when arguments is null.
        filterType = MediaPickerViewModel.FilterType2.of(arguments?.getInt("filterType") ?: filterType.ordinal)
        // Same pattern: a present bundle without the key yields 0, which keeps selectedId unset
        // below.
        maxDuration = arguments?.getLong("maxDuration") ?: maxDuration

        // Three columns. MediaSpanSizeLookup returns 3 for a full-row entry to match this count.
        requireView().findViewById<RecyclerView>(ViewIds.media_list)
            .layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.media_list).addItemDecoration(GridSpacingDecoration(3, 3, false, false))

        // Needs the view, so it runs after the layout manager is set.
        applyBottomPadding(savedInstanceState)

        if (adapter == null) {
            adapter = VideoItemAdapter(requestManager = requestManager, mediaLoaderMode = mediaLoaderMode).apply {
                // May later be overwritten by the selectedTrackSubject subscription.
                if (maxDuration != 0L) {
                    selectedId = maxDuration
                }
                // Taps select only while selectedId > 0. Holders with a negative layoutPosition
                // are skipped before the index is used on adapter items. That index counts the
                // banner entry if one is present.
                click
                        .filter { selectedId > 0L }
                        .filter { adapter?.items != null }
                        .filter { it.layoutPosition >= 0 }
                        .map { adapter?.items!![it.layoutPosition] }
                        .subscribe({
                            videoLoaderViewModel.selectItem(it)
                        }, {
                            it.printStackTrace()
                        }).addTo(disposables)

                // Long press opens a preview dialog for the pressed item
                longClick
                        .filter { adapter?.items != null }
                        .filter { it.layoutPosition >= 0 }
                        .map { adapter?.items!![it.layoutPosition] }
                        .doOnNext {
                            // Any open preview with the same tag is dismissed before a new one is
                            // shown. executePendingTransactions commits the new one at once, so
                            // the next long press finds it by tag.
                            when (it.videoItem.type) {
                                MediaItemType.VIDEO -> {
                                    (childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment") as? MediaPreviewFragment)
                                        ?.dismissAllowingStateLoss()
                                    val dialog = MediaPreviewFragment.newInstance()
                                    val transaction = childFragmentManager.beginTransaction()
                                    dialog.setVideoViewItem(it.item)
                                    // The callback passed to the dialog calls selectItem, so a
                                    // preview can also lead to a selection.
                                    dialog.setDismissCallback {
                                        videoLoaderViewModel.selectItem(it)
                                    }
                                    dialog.show(transaction, "MediaPreviewDialogFragment")
                                    childFragmentManager.executePendingTransactions()
                                }
                                MediaItemType.IMAGE -> {
                                    (childFragmentManager.findFragmentByTag("ImagePreviewDialogFragment") as? PreviewImageDialog)
                                        ?.dismissAllowingStateLoss()
                                    val dialog = PreviewImageDialog.newInstance()
                                    val transaction = childFragmentManager.beginTransaction()
                                    dialog.setVideoItem(it.item)
                                    dialog.setCallback {
                                        videoLoaderViewModel.selectItem(it)
                                    }
                                    dialog.show(transaction, "ImagePreviewDialogFragment")
                                    childFragmentManager.executePendingTransactions()
                                }
                                else -> Unit
                            }
                        }
                        .subscribe({}, { e ->
                            e.printStackTrace()
                        }).addTo(disposables)

                // Taps on disabled items only show a toast, and only when the selected track is a
                // cutoff or image-seg track and the item is a GIF. Otherwise nothing happens.
                clickDisabled
                        .filter { selectedId > 0L }
                        .filter { adapter?.items != null }
                        .filter { it.layoutPosition >= 0 }
                        .map { adapter?.items!![it.layoutPosition] }
                        .subscribe({ entry ->
                            val trackModel = templateEditViewModel.selectedTrackSubject.getValue()
                            // A null track skips the toast. Tracks of any other type do as well.
                            if (trackModel != null && (templateEditViewModel.isCutOffTrack(trackModel) || templateEditViewModel.isImageSegTrack(trackModel)) && entry.videoItem.isGif()) {
                                templateEditViewModel.toastSubject.onNext(
                                    TemplateToastDisplay(
                                        background = Color.parseColor("#FF1146"),
                                        desc = getString(R.string.template_crop_toast_desc)
                                    )
                                )
                            }
                        }, { e ->
                            e.printStackTrace()
                        }).addTo(disposables)
            }

            requireView().findViewById<RecyclerView>(ViewIds.media_list).adapter = adapter
        }

            // combineLatest emits only after all three sources have emitted once. After that it
            // emits again whenever any of them emits. Equal consecutive banners are filtered out
            // first, so they do not rebuild the list.
            Flowables
                .combineLatest(
                    videoLoaderViewModel.loadVideoItems(filterType, mediaLoaderMode.getSpecialVideoType()),
                    videoLoaderViewModel.selectedItemsFlow,
                    videoLoaderViewModel.textPickerBannerFlow.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged { t1, t2 -> t1 == t2 }
                )
                .map {
                    // Copies the list but not the items, so the flags set below change the shared
                    // item objects.
                    val items = it.first.toMutableList()
                    val selected = it.second
                    val textPickerBanner = it.third

                    // progress is the item's 1-based place in the selection, or 0 if it is not
                    // selected. For example, with selected [A, B], item B gets playing true and
                    // progress 2, and item C gets false and 0.
                    items.forEach { item ->
                        item.playing = selected.indexOfFirst { selected -> selected.itemId == item.itemId } != -1
                        item.progress = selected.indexOfFirst { selected -> selected.itemId == item.itemId } + 1
                    }

                    val list = mutableListOf<LoaderItem.VideoItemEntry>()

                    // Number of leading positions that take the full row
                    var span = 0

                    // A non-empty banner becomes entry 0 and span becomes 1, so the span lookup
                    // gives it the full row.
                    if (textPickerBanner.isNotEmpty()) {
                        span = 1
                        list += LoaderItem.VideoItemEntry(VideoViewItem.create().apply {
                            state = VideoViewItem.ViewState.TextState(textPickerBanner)
                        })
                    }

                    list += items

                    Pair(list, span)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The span lookup is set before the items, so the first layout pass with the
                    // banner already sizes it as a full row.
                    configureSpanSize(it.second)

                    adapter?.items = it.first
                }, {
                    it.printStackTrace()
                }).addTo(disposables)

        // A folder different from the one stored for this filter scrolls to the top and stores the
        // new one. The adapter is redrawn in every case.
        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) {
            if (videoLoaderViewModel.getStoredFolder(filterType) != it.item) {
                requireView().findViewById<RecyclerView>(ViewIds.media_list).scrollToPosition(0)
                videoLoaderViewModel.rememberFolder(filterType)
            }

            adapter?.notifyDataSetChanged()
        }

        // Scrolls only when the added item lies in the last grid row. For example, with 10 items
        // the last row is (10-1)/3 = 3. Index 9 gives 9/3 = 3 and scrolls, while index 5 gives row
        // 1 and does not.
        videoLoaderViewModel.lastAddedItem.observe(viewLifecycleOwner) {
            val items = adapter?.items ?: return@observe
            val index = items.indexOf(it)
            if ((items.size - 1) / 3 <= index / 3) {
                requireView().findViewById<RecyclerView>(ViewIds.media_list).scrollToPosition(index)
            }
        }

            // For each selected track, sets the adapter fields from that track and redraws every
            // row.
            templateEditViewModel.selectedTrackSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Integer division: 15000 gives 15, and any value below 1000 gives 0. A result
                    // of 0 makes the click and clickDisabled filters drop all taps. Each emission
                    // overrides the selectedId set from maxDuration.
                    adapter?.selectedId = it.cloneMaxDuration / 1000
                    // A track that matches both checks counts as CUTOFF, since that check runs
                    // first.
                    adapter?.contentTargetType = when {
                        templateEditViewModel.isCutOffTrack(it) -> {
                            TrackContentTargetType.CUTOFF
                        }
                        templateEditViewModel.isImageSegTrack(it) -> {
                            TrackContentTargetType.IMAGE_SEG
                        }
                        else -> {
                            TrackContentTargetType.NORMAL
                        }
                    }
                    adapter?.hasVoiceChange = templateEditViewModel.hasVoiceChange(it)
                    adapter?.notifyDataSetChanged()
                }, {

                }).addTo(disposables)

        // Runs on every scroll callback. When fewer than 12 positions remain after the last
        // visible one, applyFilter is called. For example, 60 items with 50 last visible leaves 10
        // and triggers it, and it keeps triggering while the list stays that close.
        requireView().findViewById<RecyclerView>(ViewIds.media_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager =
                    (requireView().findViewById<RecyclerView>(ViewIds.media_list).layoutManager) as GridLayoutManager

                val lastItem = layoutManager.findLastVisibleItemPosition()

                // Load more when close to the end of the list
                if (requireView().findViewById<RecyclerView>(ViewIds.media_list).adapter?.itemCount?.minus(
                        lastItem
                    )
                        ?.let { it < 12 } == true
                ) {
                    videoLoaderViewModel.applyFilter(filterType)
                }
            }
        })
    }

    /**
     * Saved state wins over arguments. The padding is applied only when it is positive, so 0
     * leaves the layout's own padding untouched.
     */
    private fun applyBottomPadding(bundle: Bundle?) {
        val paddingBottom = bundle?.getInt(paddingBottomKey, 0) ?: arguments?.getInt(paddingBottomKey, 0) ?: 0
        bottomPadding = paddingBottom
        if (paddingBottom > 0) {
            val list = requireView().findViewById<RecyclerView>(ViewIds.media_list)
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, paddingBottom)
            // Lets rows draw into the bottom padding, so the last row can scroll clear of it.
            list.clipToPadding = false
        }
    }

    companion object {
        private val paddingBottomKey = "paddingBottom"

        /**
         * Writes every value into arguments, which onViewCreated reads. The two fields set
         * directly are overwritten there from the same arguments.
         */
        fun newInstance(
            filterType: MediaPickerViewModel.FilterType2,
            bottomPadding: Int,
            maxDuration: Long,
            mediaLoaderMode: MediaLoaderMode
        ): MediaListFragment {
            return MediaListFragment().apply {
                arguments = Bundle().apply {
                    putInt(paddingBottomKey, bottomPadding)
                    putParcelable("mediaLoaderMode", mediaLoaderMode)
                    putInt("filterType", filterType.ordinal)
                    putLong("maxDuration", maxDuration)
                }
                this.filterType = filterType
                this.maxDuration = maxDuration
            }
        }
    }

    /**
     * Installs a new lookup on every list emission, so the full-row count follows the current
     * banner state.
     */
    private fun configureSpanSize(span: Int) {
        val lm = (requireView().findViewById<RecyclerView>(ViewIds.media_list).layoutManager) as? GridLayoutManager
        lm?.spanSizeLookup = MediaSpanSizeLookup(span)
    }

    /**
     * Positions below the threshold take the full width of the three-column grid, and all later
     * positions take one cell. For example, threshold 1 gives position 0 a span of 3 and position
     * 1 a span of 1, while threshold 0 gives every position 1.
     */
    class MediaSpanSizeLookup(private val threshold: Int) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position < threshold) {
                3
            } else {
                1
            }
        }
    }
}
