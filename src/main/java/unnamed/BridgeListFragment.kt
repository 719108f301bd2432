/*
 * Shows one pack of bridge items from the view model's pack list in a two-column staggered grid,
 * picking the pack by an index taken from saved state or arguments. Subscriptions made in
 * onActivityCreated feed pack lists and picker-selection changes into the adapter. The adapter is
 * built on the first usable pack list, and its click, preview, long-click and favorite streams are
 * wired then. A tapped item is either selected at once or downloaded first, depending on the
 * mode's disableNeedDownload flag, and is then passed to the picker view model for single or
 * multiple choice. Every Rx subscription goes into one CompositeDisposable that is cleared when
 * the view is destroyed.
 */
package unnamed

import android.os.Bundle
import com.quavetia.stuckyi.extension.show
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.bridge.BridgePack
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.loader.LoaderItem.BridgeEntry as LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.PreviewImageDialog
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.share.MediaPreviewFragment
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_bridge_list.*

class BridgeListFragment : DaggerFragment() {
    // Supplies the pack lists, scroll-to-top signals, downloads, favorite storage, toast gating
    // and the subjects that items are pushed into.
    @Inject
    lateinit var viewModel: BridgeViewModel

    // Holds the current picker selection; its indexOfBridgeItem returns -1 for an item that is not
    // selected, which the selection badge logic depends on.
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var scheme: SchemeRouter2

    @Inject
    lateinit var resolver: AnalyticsDispatcher

    @Inject
    lateinit var localDataSource: DebugSettings

    @Inject
    lateinit var pagingViewModel: EditorViewModel2

    // The injected instance is replaced by Glide.with(this) in onActivityCreated, so image loads
    // follow this fragment's lifecycle.
    @Inject
    lateinit var requestManager: RequestManager
    // Cleared rather than disposed in onDestroyView, so the same container can take new
    // subscriptions when the view is created again.
    private val disposables: CompositeDisposable = CompositeDisposable()
    // Null until the first usable pack list arrives, and reset in onDestroyView so a recreated
    // view builds a fresh adapter and rewires its click streams.
    private var adapter: BridgeListAdapter? = null

    // Index of the pack this page shows; pack lists with no more than packIndex entries are
    // dropped before they reach onBridgePackList.
    private var packIndex: Int = 0
    // Grows by each scroll step's dy in pixels and is saved in onSaveInstanceState; it is not
    // reset when the view is destroyed.
    private var rcPosition = 0

    // Used only to vibrate on a long-click.
    private var loadingDialog: VibrationHelper? = null
    // Category id of the shown pack, or -1 until the first pack list arrives; it is sent with
    // bridge clicks and matched against viewModel.selectedCategory.
    private var selectedId = -1
    private var mode: MediaLoaderMode = MediaLoaderMode.createDefault()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The grid, the empty-state label and the other views used later come from this layout
        // through the synthetic view accessors.
        val view = inflater.inflate(R.layout.fragment_bridge_list, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadingDialog = VibrationHelper(requireContext())
        requestManager = Glide.with(this)

        // Prefers the mode nested in the saved EXTRA_LIST bundle, then the EXTRA_MODE argument.
        // If neither holds EXTRA_MODE, the mode keeps its current value.
        mode = savedInstanceState?.getBundle(EXTRA_LIST)?.getParcelable<MediaLoaderMode>(EXTRA_MODE)
            ?: arguments?.getParcelable<MediaLoaderMode>(EXTRA_MODE) ?: mode
        // Restore order is the saved nested bundle, then the arguments, then 0; for example, a
        // fragment created with index 3 and later restored from a bundle holding 3 gets 3 either
        // way.
        packIndex = (savedInstanceState?.getBundle(EXTRA_LIST)
            ?.takeIf { savedInstanceState != null }
            ?.getInt(EXTRA_INDEX) ?: arguments?.getInt(EXTRA_INDEX) ?: 0)

        // The mapped list goes to onItemsUpdated, which recomputes each adapter item's selection
        // state from the picker view model.
        videoLoaderViewModel.selectedItemsFlow.map { it.filterIsInstance<LoaderItem>() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemsUpdated(it) }, Throwable::printStackTrace)
            .also { disposables.add(it) }

        // The size filter guarantees that list[packIndex] exists in onBridgePackList; the same
        // savedInstanceState is passed with every emission, but it is only read when the adapter
        // is first built.
        viewModel.bridgePackListSubject
            .filter { hasEnoughPacks(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onBridgePackList(savedInstanceState, it) }, { onListError(it) })
            .also { disposables.add(it) }
        rc_bridge.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Accumulated vertical scroll offset, saved for restoring the list position
                rcPosition += dy
                // This branch is empty, so small scroll steps have no effect beyond the offset
                // update above.
                if (Math.abs(dy) < 2) {
                }
            }

        })
        // Each Unit emission scrolls the grid back to the first item.
        viewModel.scrollToTop
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { scrollListToTop(it) }
            .subscribe()
            .also { disposables.add(it) }
    }


    private fun scrollListToTop(unit: Unit) {
        // Only the resumed page scrolls, so pages that are paused or off screen keep their
        // position.
        if (isResumed) {
            rc_bridge.smoothScrollToPosition(0)
        }
    }

    private fun onListError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    // Example: with packIndex 2, a list of two packs gives false and is ignored, while a list of
    // three passes.
    private fun hasEnoughPacks(lists: List<BridgePack>): Boolean {
        return lists.size > packIndex
    }

    override fun onDestroyView() {
        // Disposing the streams before the adapter is dropped stops late emissions from reaching a
        // view that is being torn down.
        disposables.clear()
        adapter = null
        // Stops pending Glide loads for the views that are going away.
        requestManager.pauseRequests()
        super.onDestroyView()
    }

    private fun onBridgePackList(savedInstanceState: Bundle?, list: List<BridgePack>) {
        // Indexing before the size check is covered by the hasEnoughPacks filter upstream, which
        // requires the same condition.
        selectedId = list[packIndex].category.id
        val adapterList = mutableListOf<LoaderItem>()
        if (list.size > packIndex) {
            list_empty
                .apply {
                    // The empty text depends on the category title: a null title gets
                    // project_my_empty_desc, any other gets stock_list_empty_desc.
                    if (list[packIndex].bridgeList.isEmpty()) {
                        if (list[packIndex].category.title == null) {
                            text = StuckyiApplication.getInstance()
                                .getString(R.string.project_my_empty_desc)
                        } else {
                            text = StuckyiApplication.getInstance()
                                .getString(R.string.stock_list_empty_desc)
                        }

                        show()
                    } else {
                        setGone()
                    }

                }
            adapterList.addAll(
                list[packIndex].bridgeList.map {
                    // Each bridge item is updated in place: position is index plus one, so an
                    // unselected item gets 0 and the first selected item gets 1. Focused is set
                    // for ids in downloadedIds but never cleared here.
                    it.apply {
                        val download = videoLoaderViewModel.indexOfBridgeItem(bridge.id)
                        setSelected(download != -1)
                        setPosition(download + 1)
                        if (viewModel.downloadedIds.any { c -> c.toLong() == bridge.id }) {
                            setFocused(true)
                        }
                    }
                }.map {
                    // Each entry is wrapped with the category id of the shown pack.
                    LoaderItem.create(it, list[packIndex].category.id)
                }
            )

        }
        // Only the first pack list builds the adapter and wires its streams; later lists just
        // replace the items.
        if (adapter == null) {
            adapter = BridgeListAdapter(
                requestManager,
                mode.disableNeedDownload

            )
            rc_bridge
                .apply {
                    adapter = this@BridgeListFragment.adapter
                    layoutManager = StaggeredGridLayoutManager(
                        2,
                        StaggeredGridLayoutManager.VERTICAL
                    )
                    addItemDecoration(
                        GridSpacingItemDecoration(
                            spanCount = 2,
                            lrSpacing = 10f,
                            tbSpacing = 12f,
                            ignoreFirstLastSpacing = true
                        )
                    )
                    this@BridgeListFragment.adapter?.setItems(adapterList)
                    // The saved value is the accumulated pixel offset, not an item index; it is
                    // applied in a posted call so the grid has been laid out before scrolling.
                    val position = savedInstanceState?.getBundle(EXTRA_LIST)?.getInt(EXTRA_POSITION)
                        ?: 0
                    post { this@BridgeListFragment.scrollToPosition(position) }
                }

            adapter!!.click
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { g ->
                    val index = g.viewHolder.bindingAdapterPosition
                    // A negative position means the holder is no longer bound to an item, so the
                    // click is dropped.
                    if (index < 0) {
                        return@subscribe
                    }
                    val temp = adapter?.items?.get(index)
                    temp?.run {
                        // Only items that are not yet downloaded are reported as bridge clicks,
                        // but every tapped item goes on to selection handling.
                        if (!viewItem.isDownloaded) {
                            viewModel.onBridgeClick(viewItem.bridge.id, selectedId)
                        }
                        handleItemSelection(this, mode.disableNeedDownload)
                    }
                }
                .also {
                    disposables.add(it)
                }

            // Previews open only for downloaded items; the converted item's type picks a video or
            // image dialog, and other types are ignored.
            adapter!!
                .previewClick
                .filter {
                    adapter?.items != null
                }
                .filter {
                    it.bindingAdapterPosition >= 0
                }
                .map {
                    adapter!!.items!![it.bindingAdapterPosition]
                }
                .doOnNext {
                    if (it.viewItem.isDownloaded) {
                        it.run {
                            val videoItem = viewModel.toVideoItem(viewItem)
                            when (videoItem.type) {
                                MediaItemType.VIDEO -> showVideoPreview(videoItem, this)
                                MediaItemType.IMAGE -> showImagePreview(videoItem, this)
                                else -> {
                                }
                            }
                        }
                    }
                }
                .subscribe({}, { it.printStackTrace() })
                .also {
                    disposables.add(it)
                }
            adapter!!
                .longClick
                .filter {
                    adapter?.items != null
                }
                .filter {
                    it.bindingAdapterPosition >= 0
                }
                .map {
                    adapter!!.items!![it.bindingAdapterPosition]
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    loadingDialog?.vibrate()
                    // A long-click flips the current favorite state, vibrates, may show a toast,
                    // and adds to or removes from the favorite repository to match.
                    val favorite = !it.viewItem.isFavorite
                    it.viewItem.setFavorite(favorite)
                    showFavoriteToast(favorite)
                    if (favorite) {
                        viewModel.itemFavoriteRepository
                            .add(it.viewItem.bridge.id, StoreItemType.BRIDGE)
                    } else {
                        viewModel.itemFavoriteRepository
                            .remove(it.viewItem.bridge.id, StoreItemType.BRIDGE)
                    }
                }, Throwable::printStackTrace)
                .also {
                    disposables.add(it)
                }

            // Each emission pairs the requested favorite state with the view holder, so the given
            // state is stored as is rather than being flipped.
            adapter!!.favoriteClick.filter {
                adapter?.items != null
            }.filter {
                it.second.bindingAdapterPosition >= 0
            }.map {
                it.first to adapter!!.items!![it.second.bindingAdapterPosition]
            }
                .doOnNext {
                    val (favorite, item) = it
                    item.viewItem.setFavorite(favorite)
                    showFavoriteToast(favorite)
                    if (favorite) {
                        viewModel.itemFavoriteRepository
                            .add(item.viewItem.bridge.id, StoreItemType.BRIDGE)
                    } else {
                        viewModel.itemFavoriteRepository
                            .remove(item.viewItem.bridge.id, StoreItemType.BRIDGE)
                    }
                }
                .subscribe({ }, { onFavoriteError(it) })
                .also {
                    disposables.add(it)
                }

        } else {
            adapter?.setItems(adapterList)
        }

        // The pending selection is a pair of category id and item id. It is used and cleared only
        // by the page whose category matches, so other pages leave it for that page.
        if (viewModel.selectedCategory != null) {
            val lastItemId = viewModel.selectedCategory?.first
            val lastItemArgumentId = viewModel.selectedCategory?.second
            if (lastItemId != null && selectedId == lastItemId) {

                // findItemById also scrolls the grid to the found item before it is selected.
                lastItemArgumentId?.let { findItemById(it) }?.let {
                    handleItemSelection(it, mode.disableNeedDownload)
                }
                viewModel.selectedCategory = null
            }
        }

    }

    private fun onFavoriteError(throwable: Throwable) {
        throwable.printStackTrace()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        // Index, scroll offset and mode are kept in one nested bundle, which is the first place
        // onActivityCreated reads them from.
        bundle.putInt(EXTRA_INDEX, packIndex)
        bundle.putInt(EXTRA_POSITION, rcPosition)
        bundle.putParcelable(EXTRA_MODE, mode)
        outState.putBundle(EXTRA_LIST, bundle)
    }

    private fun showFavoriteToast(favor: Boolean) {
        if (favor) {
            // The toast is sent through the view model's message subject and then marked as shown,
            // so the canShow checks decide whether later toggles show it again.
            if (viewModel.canShowFavoriteOnToast()) {
                viewModel.messageSubject.onNext(getString(R.string.project_favorite_on_toast_desc))
                viewModel.onFavoriteOnToastShown()
            }
        } else {
            if (viewModel.canShowFavoriteOffToast()) {
                viewModel.messageSubject.onNext(getString(R.string.project_favorite_off_toast_desc))
                viewModel.onFavoriteOffToastShown()
            }
        }
    }

    private fun onItemsUpdated(items: List<LoaderItem>) {
        // Selection state comes from the picker view model for each adapter item; for example, an
        // item at picker index 3 gets position 4, and one not selected gets position 0 and is
        // shown as not selected.
        adapter?.items?.forEach {
            val index = videoLoaderViewModel.indexOfBridgeItem(it.itemId)
            it.viewItem.setSelected(index != -1)
            it.viewItem.setPosition(index + 1)
        }
        adapter?.notifyDataSetChanged()
    }

    private fun handleItemSelection(item: LoaderItem, disableNeedDownload: Boolean) {
        // With downloads disabled, the item is marked picked and selected at once; otherwise it is
        // downloaded first and selected only in the callbacks.
        if (disableNeedDownload) {
            item.viewItem.setPicked(true)
            viewModel.onBridgeSelected(item.viewItem.bridge)
            videoLoaderViewModel.selectItem(
                item,
                onSingleChoiceFn = {
                    viewModel.onSingleChoice(item)
                },
                onMultiChoiceFn = {
                    viewModel.onMultiChoice(item)
                }
            )
            return
        }
        item.viewItem.setPicked(true)
        // The picked state is drawn before the download starts, so the item shows as picked while
        // the download is running.
        adapter?.notifyDataSetChanged()
        viewModel.downloadSticker(item.viewItem.bridge)
            .subscribe({
                item.viewItem.setFocused(true)
                item.viewItem.setFailed(false)
                item.viewItem.setPicked(true)
                toggleFavorite(it.second, true, item)
            }, {
                // On failure the picked mark is removed and the item is sent on with
                // enableDuplicated false, which pushes it to itemSubject.
                item.viewItem.setFailed(true)
                item.viewItem.setPicked(false)
                toggleFavorite(false, false, item)
            }).also { disposables.add(it) }
    }

    // Restores the saved vertical scroll offset in pixels.
    private fun scrollToPosition(pos: Int) {
        // The safe call matters because this runs from a posted action that can arrive after the
        // view is gone.
        rc_bridge?.run {
            scrollBy(0, pos)
        }

    }

    private fun toggleFavorite(
        isFavorite: Boolean,
        enableDuplicated: Boolean,
        item: LoaderItem,
    ) {


        // When playback is blocked, the activity is finishing, or this page is hidden or not
        // visible, only the bridge id is queued on pendingBridgeId and no selection happens.
        if (UserSession.getInstance().isPlaybackBlocked() || (activity?.isFinishing == true) || isHidden || isVisible.not()) {
            val id = item.viewItem.bridge.id
            viewModel.pendingBridgeId.onNext(id)
        } else {
            if (enableDuplicated) {
                videoLoaderViewModel.selectItem(
                    item,
                    onSingleChoiceFn = {
                        viewModel.onSingleChoice(item)
                    },
                    onMultiChoiceFn = {
                        viewModel.onMultiChoice(item)
                    }
                )
            } else {
                viewModel.itemSubject.onNext(item)
            }
        }
    }

    private fun showImagePreview(videoItem: VideoItem, bridgeItem: LoaderItem) {
        // Any open image preview is dismissed first so only one is shown, and
        // executePendingTransactions commits the new dialog at once so a quick second tap finds it
        // by its tag.
        val child =
                childFragmentManager.findFragmentByTag("ImagePreviewDialogFragment") as?
                        PreviewImageDialog
        child?.dismissAllowingStateLoss()

        PreviewImageDialog
                .newInstance()
                .apply {
                    val transaction = this@BridgeListFragment.childFragmentManager.beginTransaction()
                    setVideoItem(VideoViewItem(videoItem))
                    // Confirming in the image preview adds the item to the picker selection.
                    setCallback {
                        this@BridgeListFragment.videoLoaderViewModel.selectItem(
                            bridgeItem,
                            onSingleChoiceFn = {
                                this@BridgeListFragment.viewModel.onSingleChoice(bridgeItem)
                            },
                            onMultiChoiceFn = {
                                this@BridgeListFragment.viewModel.onMultiChoice(bridgeItem)
                            })
                    }
                    show(transaction, "ImagePreviewDialogFragment")
                }

        childFragmentManager.executePendingTransactions()
    }

    private fun showVideoPreview(item: VideoItem, bridgeItem: LoaderItem) {
        // The same single-dialog rule applies to the video preview, and closing it adds the item
        // to the picker selection.
        val dialogFragment = childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment")
        val previewFragment = dialogFragment as? MediaPreviewFragment
        previewFragment?.dismissAllowingStateLoss()

        MediaPreviewFragment
            .newInstance()
            .apply {
                val transaction = this@BridgeListFragment.childFragmentManager.beginTransaction()
                setVideoViewItem(VideoViewItem(item))
                setDismissCallback {
                    this@BridgeListFragment.videoLoaderViewModel.selectItem(
                        bridgeItem,
                        onSingleChoiceFn = {
                            this@BridgeListFragment.viewModel.onSingleChoice(bridgeItem)
                        },
                        onMultiChoiceFn = {
                            this@BridgeListFragment.viewModel.onMultiChoice(bridgeItem)
                        })
                }
                show(transaction, "MediaPreviewDialogFragment")
            }

        childFragmentManager.executePendingTransactions()
    }


    private fun findItemById(id: Long?): LoaderItem? {
        // Both null and -1 mean there is no item to select.
        if (id == null || id == -1L) {
            return null
        }
        // The lookup matches on itemId; when it finds a match, the grid smooth-scrolls to that
        // item before the item is returned.
        val item = adapter?.items?.find { it.itemId == id } ?: return null
        val position = adapter?.items?.indexOf(item)
        if (position != null && position != -1) {
            rc_bridge.smoothScrollToPosition(position)
        }
        return item
    }

    companion object {
        /**
         * Arguments hold only the index and mode; the scroll offset exists only in saved state.
         */
        fun newInstance(index: Int, mode: MediaLoaderMode): BridgeListFragment {
            return BridgeListFragment().apply {
                arguments = Bundle().apply {
                    putInt(BridgeListFragment.Companion.EXTRA_INDEX, index)
                    putParcelable(BridgeListFragment.Companion.EXTRA_MODE, mode)
                }
            }
        }

        /**
         * Keys are used both in the arguments and inside the nested saved bundle stored under
         * EXTRA_LIST.
         */
        private const val EXTRA_INDEX: String = "packIndex"
        private const val EXTRA_POSITION: String = "rc_position"

        private const val EXTRA_LIST: String = "bridge_list_bundle"
        private const val EXTRA_MODE: String = "modeKey"

    }
}
