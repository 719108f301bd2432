/*
 * A fragment that lists device media in a three-column grid with a folder list above it; a tap
 * acts according to mediaLoaderMode: it imports a sticker, opens the cut-out editor, sets the
 * editor background, sends a cover pick, or toggles a selection. onActivityCreated picks the mode
 * from saved state, then arguments, then MediaBackground. It resets MediaPickerViewModel, then
 * wires the grid, folder list, clicks and banner in that order. observeMediaItems combines each
 * media list with the top banner state to decide whether a full-width header row comes first. View
 * subscriptions collect in one CompositeDisposable that onDestroyView clears.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import android.content.ContentResolver
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.SpecialVideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.presentation.cover.CoverEditViewModel
import com.quavetia.stuckyi.presentation.editor.segmentation.ImageEditActivity
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.PreviewImageDialog
import com.quavetia.stuckyi.presentation.loader.VideoFolderAdapter
import com.quavetia.stuckyi.presentation.loader.VideoFolderViewItem
import com.quavetia.stuckyi.presentation.loader.VideoItemAdapter
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.share.MediaPreviewFragment
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import kotlinx.android.synthetic.main.fragment_pick_media.*
import java.util.ArrayList
import javax.inject.Inject
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickMediaFragment : DaggerFragment() {

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var schemeRouter: SchemeRouter2

    @Inject
    lateinit var coverViewModel: CoverEditViewModel

    @Inject
    lateinit var galleryViewModel: BackgroundViewModel

    @Inject
    lateinit var stickerChooserViewModel: StickerViewModel2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var permissionMediator: StoragePermissionManager

    private var mediaAdapter: VideoItemAdapter? = null
    private var folderAdapter: VideoFolderAdapter? = null
    /**
     * The entry currently marked playing in the fallback mode of onItemSelected; it is compared by
     * equality, so tapping the same entry again clears it.
     */
    private var selectedItem: LoaderItem.VideoItemEntry? = null
    /**
     * Kept so the previous decoration can be removed before a new one is added; without this,
     * spacing would stack on every first list.
     */
    private var gridDecoration: GridSpacingDecoration? = null

    /**
     * Held apart from the composite so observeMediaItems can dispose the old pair when a new item
     * stream replaces it, for example after switching to cut-out mode.
     */
    private var folderSubscription: Disposable? = null
    private var itemsSubscription: Disposable? = null


    /**
     * Mirrors the apply view's state so setApplyEnabled can skip writing the alpha when nothing
     * changes.
     */
    private var applyEnabled = false
    /**
     * Overwritten in onActivityCreated and again in onCutoutSelected; onItemSelected and the
     * long-press filter read it at event time.
     */
    private var mediaLoaderMode: MediaLoaderMode = MediaLoaderMode.MediaBackground

    /**
     * Cleared rather than disposed, so the same instance can take new subscriptions when the view
     * is created again.
     */
    private val disposables = CompositeDisposable()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pick_media, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lambda pops this fragment from the parent back stack, so the picker closes when the
        // permission manager runs that callback.
        permissionMediator.requestPermission(requireActivity(), viewLifecycleOwner.lifecycle, { parentFragmentManager.popBackStack() }, null)

        // Saved state takes priority over the arguments written by newInstance; with neither
        // present the mode falls back to MediaBackground.
        mediaLoaderMode = savedInstanceState?.getParcelable<MediaLoaderMode>(LOADER_MODE) ?: arguments?.getParcelable<MediaLoaderMode>(LOADER_MODE) ?: MediaLoaderMode.MediaBackground
        // The view model is reset before setupMediaGrid subscribes, so the first list reflects the
        // image filter and an EndedState banner, which means no header row.
        videoLoaderViewModel.resetSelection()
        videoLoaderViewModel.changeMode(mediaLoaderMode)
        videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.IMAGE)
        videoLoaderViewModel.setLoading(false)
        videoLoaderViewModel.setTopBannerType(VideoViewItem.ViewState.EndedState)

        setupMediaGrid()

        setUpFolderList()

        setupClickListeners()

        setupAdBanner()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with result code 1 and a non-null segFilePath extra goes further;
        // that path goes through the cutoff branch of importSticker with id -1.
        if (requestCode == 100) {
            if (resultCode != 1) return
            if (data != null) {
                val segFilePath = data.getStringExtra("segFilePath") ?: return
                importSticker(-1L, segFilePath, "cutoff")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the selection and every view subscription before the synthetic views go away,
        // then stops the loading animation and releases the shared Defaults instance.
        videoLoaderViewModel.clearSelection(null)
        disposables.clear()

        loading_layout.setGone()
        (loading_view.background as AnimationDrawable).stop()
        Defaults.sharedInstance.release()
    }

    private fun setUpFolderList() {
        // The adapter is created once per fragment instance; its click subscription and the list setup are made for each view.
        if (folderAdapter == null) {
            folderAdapter = VideoFolderAdapter(requestManager)
        }
            // A new click subscription is made for each view, because onDestroyView clears the
            // composite that holds the earlier one.
            folderAdapter!!.click
                .filter { folderAdapter?.items != null }
                .filter { it.adapterPosition >= 0 }
                .map { viewHolder -> folderAdapter?.items!![viewHolder.adapterPosition] as VideoFolderViewItem }
                .doOnNext { it ->
                    videoLoaderViewModel.selectFolder(it)
                }
                .doOnNext { it ->
                    videoLoaderViewModel.setLoading(false)
                }
                .doOnNext { it ->
                    videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.ALL)
                }
                .subscribe({ }, this::onError)
                .addTo(disposables)
            // A one-column grid makes the folder list act as a plain vertical list.
            video_folder_list.adapter = folderAdapter
            video_folder_list.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
        // These LiveData observers are bound to viewLifecycleOwner, so they stop with the view
        // rather than with the fragment.
        videoLoaderViewModel.currentFolder.observe(viewLifecycleOwner) { onFolderTitleChanged(it) }
        videoLoaderViewModel.loadingStateFlow.observe(viewLifecycleOwner) { onFolderListVisibilityChanged(it) }
        videoLoaderViewModel.folderListFlow.observe(viewLifecycleOwner) { onFolderListUpdated(it) }
    }

    private fun setupAdBanner() {
        // Nothing is attached when Defaults.isEnabled is false; the container is read as nullable
        // and skipped when it is absent.
        if (!Defaults.isEnabled) return
        val ctx = requireActivity()
        val viewGroup: LinearLayout? = ll_ad_container
        if (viewGroup != null) {
            Defaults.sharedInstance.attach(
                viewGroup,
                ctx,
                object : Defaults.Listener {}
            )
        }
    }

    private fun setupMediaGrid() {
        // Three columns here must match the span of 3 used in updateSpanSizeLookup and in
        // GridSpacingDecoration.
        recyclerView.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        mediaAdapter = VideoItemAdapter(requestManager, false, mediaLoaderMode)
        recyclerView.adapter = mediaAdapter

        // Taps at position -1 (a holder no longer bound) are dropped; the rest map to their entry
        // and reach onItemSelected on the main thread.
        mediaAdapter!!.click
            .filter { mediaAdapter?.items != null }
            .filter { it.adapterPosition >= 0 }
            .map { mediaAdapter!!.items!![it.adapterPosition] }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onItemSelected, this::onItemClickError)
            .addTo(disposables)

        // A long press opens a preview only in GallerySticker, CutoutGallerySticker and Cover
        // modes; in other modes the press is filtered out.
        mediaAdapter!!.longClick
            .filter { mediaAdapter?.items != null }
            .filter { it.adapterPosition >= 0}
            .filter { mediaLoaderMode == MediaLoaderMode.GallerySticker || mediaLoaderMode == MediaLoaderMode.CutoutGallerySticker || mediaLoaderMode == MediaLoaderMode.Cover }
            .map { mediaAdapter?.items!![it.adapterPosition]}
            .doOnNext { openPreviewDialog(it) }
            .subscribe ({ }, this::onPreviewError)
            .addTo(disposables)

        // The first stream always uses the IMAGE filter, together with the special type of the
        // current mode.
        val vMediaFlow = videoLoaderViewModel.loadVideoItems(
            MediaPickerViewModel.FilterType2.IMAGE,
            mediaLoaderMode.getSpecialVideoType()
        )
        observeMediaItems(vMediaFlow)

        // In CUTOUT type the banner switches to HiddenState, so a header row is prepended, and
        // cutoutSubject events move the picker into cut-out sticker mode.
        if (mediaLoaderMode.getSpecialVideoType() == SpecialVideoItem.CUTOUT) {
            applyCutoutState()
            mediaAdapter?.cutoutSubject?.let {
                it.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCutoutSelected, Throwable::printStackTrace)
                    .addTo(disposables)
            }
        }
    }

    /**
     * Switches the mode, replaces the item stream and then sets the LoadingState banner;
     * combineLatest re-renders the grid with that header row once both sources have emitted.
     */
    private fun onCutoutSelected(it: Unit) {
        mediaLoaderMode = MediaLoaderMode.CutoutGallerySticker
        observeMediaItems(
            videoLoaderViewModel.loadVideoItems(
                MediaPickerViewModel.FilterType2.IMAGE,
                mediaLoaderMode.getSpecialVideoType()
            )
        )
        applyStickerState()
    }

    private fun openPreviewDialog(videoItem: LoaderItem.VideoItemEntry) {
        // Any preview already shown under the same tag is dismissed first.
        // executePendingTransactions makes the new dialog findable by tag at once, so a quick
        // second long press still replaces it. Closing the dialog selects the entry in the view
        // model. Types other than IMAGE and VIDEO do nothing.
        when (videoItem.videoItem.type) {
            MediaItemType.IMAGE -> {
                val fg =
                    childFragmentManager.findFragmentByTag("ImagePreviewDialogFragment") as? PreviewImageDialog
                fg?.dismissAllowingStateLoss()

                val dialogFragment = PreviewImageDialog.newInstance()
                val transaction = childFragmentManager.beginTransaction()
                dialogFragment.setVideoItem(videoItem.item)
                dialogFragment.setCallback {
                    videoLoaderViewModel.selectItem(videoItem)
                }
                dialogFragment.show(transaction, "ImagePreviewDialogFragment")
                childFragmentManager.executePendingTransactions()
            }
            MediaItemType.VIDEO -> {
                val fg =
                    childFragmentManager.findFragmentByTag("MediaPreviewDialogFragment") as? MediaPreviewFragment
                fg?.dismissAllowingStateLoss()

                val dialogFragment = MediaPreviewFragment.newInstance()
                val transaction = childFragmentManager.beginTransaction()
                dialogFragment.setVideoViewItem(videoItem.item)
                dialogFragment.setDismissCallback {
                    videoLoaderViewModel.selectItem(videoItem)
                }
                dialogFragment.show(transaction, "MediaPreviewDialogFragment")
                childFragmentManager.executePendingTransactions()
            }
            else -> {
            }
        }
    }

    /**
     * Emits Unit on the sticker view model's importEvent subject for whoever listens to it.
     */
    private fun requestStickerImport() {
        stickerChooserViewModel.importEvent.onNext(Unit)
    }

    private fun applyCutoutState() {
        videoLoaderViewModel.setTopBannerType(VideoViewItem.ViewState.HiddenState)
    }

    private fun applyStickerState() {
        videoLoaderViewModel.setTopBannerType(VideoViewItem.ViewState.LoadingState)
    }

    private fun importSticker(id: Long, filePath: String, from: String) {
        // The "cutoff" path imports the cut-out as a gallery sticker and signals importEvent off the main thread, logs and closes.
        if (from == "cutoff") {
            // The import and the importEvent signal run together on the io scheduler; logging,
            // hiding the loader and popping follow straight away on the calling thread without
            // waiting for them.
            Single.fromCallable { stickerChooserViewModel.importGallerySticker(lifecycleScope, GallerySticker(id, filePath), SizeCompat(PluginConfig.screenSize.width, PluginConfig.screenSize.height)); requestStickerImport() }
                .subscribeOn(Schedulers.io())
                .subscribe()
            analyticsExecutor.logEvent(
                EventTracker.EventType.STICKER_IMPORT_ADD,
                AnalyticsParam(from = from)
            )
            hideLoading()
            // popBackStackImmediate throws IllegalStateException once state is saved, so the pop
            // is skipped in that case.
            if (fragmentManager != null && fragmentManager?.isStateSaved == false) {
                fragmentManager?.popBackStackImmediate()
            }
            return
        }
        showLoading() // "loading state"
        val image = GallerySticker(id,filePath)
        val workSize = SizeCompat(PluginConfig.screenSize.width, PluginConfig.screenSize.height)
        // The import runs on the IO dispatcher inside the view's lifecycle scope, so it is
        // cancelled if the view is destroyed first; logging, hiding the loader and popping happen
        // on Main only after the import returns.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            stickerChooserViewModel.importGallerySticker(this, image, workSize)
            withContext(Dispatchers.Main) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.STICKER_IMPORT_ADD,
                    AnalyticsParam(from = from)
                )
                hideLoading() // hide "loading state"

                if (fragmentManager != null && fragmentManager?.isStateSaved == false) {
                    fragmentManager?.popBackStackImmediate()
                }
            }
        }
    }


    /**
     * The loading view's background must be an AnimationDrawable, or the cast throws; the same
     * holds for hideLoading and onDestroyView.
     */
    private fun showLoading() {
        loading_layout.show()
        (loading_view.background as AnimationDrawable).start()
    }

    private fun hideLoading() {
        loading_layout.setGone()
        (loading_view.background as AnimationDrawable).stop()
    }

    /**
     * Wraps the item's path as an IMPORTED_IMAGE background, stores it on the current play info,
     * pushes the update and releases that info's player by hash; when currentPlayInfo is null
     * nothing changes.
     */
    private fun applyBackgroundImport(item: VideoViewItem) {
        val backgroundData = BackgroundImport(filePath = item.data.path)
        backgroundData.importType = BackgroundImport.ImportType.IMPORTED_IMAGE
        mediaViewModel.currentPlayInfo?.let {
            it.transform.backgroundData = backgroundData
            mediaViewModel.updateMediaPlayInfo(it)
            mediaViewModel.releaseMediaPlayer(it.hash)
        }
    }

    companion object {
        private const val LOADER_MODE = "mediaLoaderMode"

        /**
         * Stores the mode under LOADER_MODE, the same key that onActivityCreated reads when there
         * is no saved state.
         */
        fun newInstance(mediaLoaderMode: MediaLoaderMode): PickMediaFragment {
            return PickMediaFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(LOADER_MODE, mediaLoaderMode)
                }
            }
        }
    }


    private fun onError(t: Throwable) {
        t.printStackTrace()
    }

    /**
     * The title shows the chosen folder, and the grid is redrawn in full.
     */
    private fun onFolderTitleChanged(t: VideoFolderViewItem) {
        title_bar.setTitleText(t.item.title)
        videoItemAdapterNotify()
    }

    /**
     * True shows the folder list and puts the title bar in import state; false hides both. A full
     * grid refresh follows either way.
     */
    private fun onFolderListVisibilityChanged(it: Boolean) {
        if (it) {
            video_folder_list.show()
            title_bar.setImportState(true)
        } else {
            video_folder_list.setGone()
            title_bar.setImportState(false)
        }
        videoItemAdapterNotify()
    }

    /**
     * Replaces the folder items, null included; the folder click filter then drops taps until a
     * non-null list arrives.
     */
    private fun onFolderListUpdated(t: List<VideoFolderViewItem>?) {
        folderAdapter?.apply {
            items = t
            notifyDataSetChanged()
        }
    }

    /**
     * Disposing the old pair first prevents a replaced stream from still writing into the adapter.
     * share() lets both subscriptions use one upstream. take(1) renders the first list with
     * animations off and scrolls to the top; skip(1) renders each later list with
     * DefaultItemAnimator. Both pair the list with the latest banner state, so a banner change
     * alone re-renders the list.
     */
    private fun observeMediaItems(vMediaFlow: Flowable<List<LoaderItem.VideoItemEntry>>) {
        folderSubscription?.dispose()
        itemsSubscription?.dispose()

        val sharedMediaFlow = vMediaFlow.share()
        folderSubscription = Flowables.combineLatest(
            sharedMediaFlow.take(1),
            videoLoaderViewModel.topBannerTypeFlow.toFlowable(BackpressureStrategy.LATEST)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (items, state) ->
                    recyclerView.itemAnimator = null
                    gridDecoration?.let { recyclerView.removeItemDecoration(it) }
                    gridDecoration = GridSpacingDecoration(3, 3, false, false)
                    recyclerView.addItemDecoration(gridDecoration!!)
                    val videoItems = ArrayList<LoaderItem.VideoItemEntry>()
                    // Example: with a HiddenState or LoadingState banner one header entry goes at
                    // position 0 and headerCount stays 1; with EndedState headerCount is 0 and
                    // every cell spans one column.
                    var headerCount = 1
                    if (state is VideoViewItem.ViewState.HiddenState) {
                        val viewState = VideoViewItem.create()
                        viewState.state = VideoViewItem.ViewState.HiddenState
                        videoItems.add(LoaderItem.VideoItemEntry(viewState))
                    } else if (state is VideoViewItem.ViewState.LoadingState) {
                        val viewState = VideoViewItem.create()
                        viewState.state = VideoViewItem.ViewState.LoadingState
                        videoItems.add(LoaderItem.VideoItemEntry(viewState))
                    } else {
                        headerCount = 0
                    }
                    updateSpanSizeLookup(headerCount)
                    videoItems.addAll(items)
                    mediaAdapter?.items = videoItems
                    // Scrolling to the top happens only for the first list, so later pages do not
                    // move the user's scroll position.
                    recyclerView.scrollToPosition(0)
                },
                Throwable::printStackTrace
            )
        folderSubscription?.addTo(disposables)

        itemsSubscription = Flowables.combineLatest(
            sharedMediaFlow.skip(1),
            videoLoaderViewModel.topBannerTypeFlow.toFlowable(BackpressureStrategy.LATEST)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (items, state) ->
                    recyclerView.itemAnimator = DefaultItemAnimator()
                    val videoItems = ArrayList<LoaderItem.VideoItemEntry>()
                    var headerCount = 1
                    if (state is VideoViewItem.ViewState.HiddenState) {
                        val viewState = VideoViewItem.create()
                        viewState.state = VideoViewItem.ViewState.HiddenState
                        videoItems.add(LoaderItem.VideoItemEntry(viewState))
                    } else if (state is VideoViewItem.ViewState.LoadingState) {
                        val viewState = VideoViewItem.create()
                        viewState.state = VideoViewItem.ViewState.LoadingState
                        videoItems.add(LoaderItem.VideoItemEntry(viewState))
                    } else {
                        headerCount = 0
                    }
                    updateSpanSizeLookup(headerCount)
                    videoItems.addAll(items)
                    mediaAdapter?.items = videoItems
                },
                Throwable::printStackTrace
            )
        itemsSubscription?.addTo(disposables)
    }

    // Header rows take the full width of the three-column grid.
    private fun updateSpanSizeLookup(headerCount: Int) {
        (recyclerView.layoutManager as? GridLayoutManager)?.apply {
            // A new lookup is built for each list because headerCount is captured as a value, not
            // read again.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position < headerCount) 3 else 1
                }
            }
        }
    }

    /**
     * The mode chosen at tap time decides the action. MediaBackground applies the image and closes
     * at once. Cover only publishes the item. Any other mode toggles a single playing selection.
     */
    private fun onItemSelected(it: LoaderItem.VideoItemEntry) {
        if (mediaLoaderMode == MediaLoaderMode.CutoutGallerySticker) {
            ImageEditActivity.start(this, it.videoItem.path, true)
        } else if (mediaLoaderMode == MediaLoaderMode.GallerySticker) {
            importSticker(it.videoItem.id, it.videoItem.path, "normal")
        } else if (mediaLoaderMode == MediaLoaderMode.MediaBackground) {
            applyBackgroundImport(it.item)
            parentFragmentManager.popBackStackImmediate()
        } else if (mediaLoaderMode == MediaLoaderMode.Cover) {
            coverViewModel.pickedImageSubject.onNext(it.item)
        } else {
            // Example: tapping A marks it playing and enables apply; tapping B clears A's flag and
            // moves the selection to B; tapping B again clears the selection and dims apply.
            if (selectedItem == it) {
                it.playing = false
                selectedItem = null
                setApplyEnabled(false)
            } else {
                it.playing = true
                selectedItem?.playing = false
                selectedItem = it
                setApplyEnabled(true)
            }
            // A full refresh is used so both the old and the new entry redraw their playing flag.
            mediaAdapter?.notifyDataSetChanged()
        }
    }

    private fun onItemClickError(t: Throwable) {
    }

    private fun onPreviewError(t: Throwable) {
        t.printStackTrace()
    }

    private fun onTitleError(t: Throwable) {
        t.printStackTrace()
    }

    /**
     * Enabled shows the apply view fully opaque and disabled shows it at 0.4 alpha; repeated calls
     * with the same value return early.
     */
    private fun setApplyEnabled(enabled: Boolean) {
        if (applyEnabled == enabled) return
        if (enabled) {
            oneApplyView.alpha = 1f
        } else {
            oneApplyView.alpha = 0.4f
        }
        applyEnabled = enabled
    }

    private fun setupClickListeners() {
        // take(1) means only the first tap on close is handled, so a fast double tap pops the back
        // stack just once.
        close.clicks()
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCloseClicked, this::onCloseError)
            .addTo(disposables)

        // Title taps toggle the folder list through the view model, not directly.
        title_bar.titleClick
            .subscribe(this::onTitleClicked, this::onTitleError)
            .addTo(disposables)

        // Request the next page once fewer than 12 items remain below the last visible one.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisible = (recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                val adapter = recyclerView.adapter
                // Example: itemCount 60 and lastVisible 50 gives 10, which is below 12, so the
                // IMAGE filter is applied again. The call repeats on every scroll event while this
                // condition holds.
                if (adapter != null && adapter.itemCount - lastVisible < 12) {
                    videoLoaderViewModel.applyFilter(MediaPickerViewModel.FilterType2.IMAGE)
                }
            }
        })

        // When the fragment opens directly in cut-out sticker mode, the banner gets the same
        // LoadingState header as after onCutoutSelected.
        if (mediaLoaderMode == MediaLoaderMode.CutoutGallerySticker) {
            applyStickerState()
        }
    }

    private fun onCloseClicked(it: Unit) {
        fragmentManager?.popBackStackImmediate()
    }

    private fun onCloseError(t: Throwable) {
    }

    private fun onTitleClicked(it: Unit) {
        // The list's current visibility decides the toggle: a GONE list leads to setLoading(true),
        // and the loadingStateFlow observer then shows it.
        if (video_folder_list.visibility == View.GONE) {
            videoLoaderViewModel.setLoading(true)
        } else {
            videoLoaderViewModel.setLoading(false)
        }
    }

    /**
     * A full refresh is needed because folder and visibility changes can affect every cell.
     */
    private fun videoItemAdapterNotify() {
        mediaAdapter?.notifyDataSetChanged()
    }
}
