/*
 * Generates automatic captions for the media being edited and places them on the timeline as
 * decoration trims. In onActivityCreated it sizes the decoration layout and control area, fills a
 * horizontal thumbnail list, and wires Rx streams from the view models and buttons into
 * disposables. A generate click runs generateCaptions, which requests captions, pairs them with a
 * text style in resolveTextItems, and lays them out as views in layoutCaptions.
 * createCaptionPipeline then builds display objects from those views, loads their textures on the
 * render scheduler and hands them to addCaptionsToTimeline, which adds the trims, saves and pops
 * the fragment. The timeline time arrives through newInstance arguments or saved state and reaches
 * viewModel in onCreateView, before onActivityCreated runs.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.RoundedConstraintLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.cutout.CutoutHelper
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.findAvailableLayer
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.addCaptionViews
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import unnamed.BackPressHandler
import unnamed.BuildFlavor

/**
 * Also handles back presses through BackPressHandler, so a back press can cancel a running caption
 * request.
 */
class AutoCaptionFragment : DaggerFragment(), BackPressHandler {

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var viewModel: EditorViewModel3

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    /**
     * Holds the subscriptions made in onActivityCreated; all of them are disposed together in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * The caption request in flight; while it is live, generate clicks are dropped, so only one
     * request runs at a time.
     */
    private var loadDisposable: Disposable? = null
    /**
     * The current layout-to-timeline pipeline run; it is disposed when a new generation starts and
     * in onDestroy.
     */
    private var captionDisposable: Disposable? = null
    /**
     * Kept so that onDestroy can hide a dialog that is still showing.
     */
    private var errorDialog: ConfirmDialog? = null
    private var adapter: MediaPlayInfoAdapter? = null
    private var submitted = false

    /**
     * Turns the laid out caption views into display objects, loads their textures
     * and adds them to the timeline.
     */
    private fun createCaptionPipeline(
        captionDecorationPairList: List<CaptionDecorationPair>
    ): Single<Unit> {
        // Caption times are relative to the selected media, so this offset moves them onto the
        // project timeline; it is 0 when no media is selected.
        val startOfTimeUs = viewModel.mediaPlayInfo?.offsetTimeUs ?: 0L

        // Threads matter here: view lookups run on the main thread, texture loading on the render
        // scheduler (or the main thread without one), and the timeline update back on the main
        // thread.
        return Observable.fromIterable(captionDecorationPairList)
            .observeOn(AndroidSchedulers.mainThread())
            // Build a display object from each caption's view; null when it can't be built
            .flatMapMaybe { caption ->
                Maybe.fromCallable {
                    // The view for each caption is found by its uniqueKey tag, so it must already
                    // have been added by layoutCaptions.
                    val decorationLayout = requireView().findViewById<DecorationLayout>(ViewIds.layout_deco)
                    val holder = decorationLayout.findViewByTag(caption.uniqueKey)

                    // A missing view or a failing factory call gives a null display object, which
                    // the next filter drops, so one bad caption does not fail the whole run.
                    if (holder != null) {
                        try {
                            PreLoadData(
                                caption,
                                DecorationDisplayObjectFactory.fromContainerBounds(
                                    container = holder,
                                    frameWidth = mediaViewModel.originalSize.width,
                                    frameHeight = mediaViewModel.originalSize.height,
                                    baseWidth = mediaViewModel.originalSize.width,
                                    baseHeight = mediaViewModel.originalSize.height
                                )
                            )
                        } catch (e: Exception) {
                            PreLoadData(caption, null)
                        }
                    } else {
                        PreLoadData(caption, null)
                    }
                }
            }
            .filter { it.displayObject != null }
            .observeOn(mediaViewModel.renderScheduler ?: AndroidSchedulers.mainThread())
            .map { it.loadTexture() }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { thr ->
                viewModel.updateDialogState(false)
                // This hides the progress dialog and shows a mapped message; the error still
                // reaches the subscriber in layoutCaptions, which only prints it.
                showErrorDialog(ErrorMessageMapper.from(thr))
                thr.printStackTrace()
            }
            .doOnSuccess { preLoadDataList ->
                addCaptionsToTimeline(startOfTimeUs, preLoadDataList)
            }
            .map { }
    }

    /**
     * Pairs the captions with the text style they are laid out with:
     * the recommended one when [BuildFlavor.isChina], else the default one.
     */
    private fun resolveTextItems(captions: List<Caption>): MaybeSource<Pair<DecorationTextItem, List<Caption>>> {
        // The text style depends on the build flavor; if the recommended item completes empty, the
        // chain ends and no captions are laid out.
        return if (BuildFlavor.isChina) {
            editorTextViewModel.loadRecommendedTextItem()
                .map { item -> item to captions }
        } else {
            Maybe.just(DecorationTextItem.createDefaultCaptionItem() to captions)
        }
    }

    /**
     * Adds a caption view for each caption, each with its own copy of the text style,
     * then starts the pipeline once they are laid out.
     */
    private fun layoutCaptions(pair: Pair<DecorationTextItem, List<Caption>>) {
        val (item, captions) = pair

        // Each caption gets its own copy of the style, so a change made to one caption's style
        // cannot alter the others.
        val captionPairs = captions.map { CaptionDecorationPair(it, item.copy() as DecorationTextItem) }

        val decorationLayout = requireView().findViewById<DecorationLayout>(ViewIds.layout_deco)

        // The views are laid out at the original frame size, and the export width is half the
        // preview height, e.g. 1920 gives 960.
        decorationLayout.addCaptionViews(
            captions = captionPairs,
            surfaceWidth = mediaViewModel.originalSize.width,
            surfaceHeight = mediaViewModel.originalSize.height,
            viewWidth = mediaViewModel.originalSize.width,
            viewHeight = mediaViewModel.originalSize.height,
            exportWidth = (mediaViewModel.previewSize.height * 0.5f).toInt()
        ) {
            // The pipeline starts only in the layout callback, because it reads the bounds of the
            // views laid out here.
            captionDisposable = createCaptionPipeline(captionPairs).subscribe({ }, { e -> e.printStackTrace() })
        }
    }

    private fun addCaptionsToTimeline(startTime: Long, preLoadDataList: List<PreLoadData>) {
        // An empty result adds nothing, leaves the project unsaved and keeps the fragment open.
        if (preLoadDataList.isEmpty()) return

        // No-op callback passed as trimCallback.
        fun update(trim: Trim<*>) = Unit

        // One layer is chosen for the span from the first entry's start to the last entry's end,
        // in list order, e.g. offset 2s, first start 0.5s, last end 10s gives 2.5s to 12s.
        val firstTimeUs: Long = preLoadDataList.first().data.caption.startTime + startTime
        val lastTimeUs: Long = preLoadDataList.last().data.caption.endTime + startTime
        val layer = mediaViewModel.findAvailableLayer(
            TrimType.Decoration.hierarchyGroup,
            firstTimeUs,
            lastTimeUs
        )

        preLoadDataList
            .forEach { normalPair ->
                val data = normalPair.data
                // The guard lets the smart cast through; entries are already filtered for a
                // display object.
                val displayObject = normalPair.displayObject ?: return@forEach
                // Each caption becomes its own trim on the shared layer, e.g. start 1s and end
                // 3.5s give a duration of 2.5s, placed at the offset plus 1s.
                mediaViewModel.addDecorationTrim(
                    displayObject = displayObject,
                    decorationItem = data.decorationItem,
                    layer = layer,
                    startTimeUs = startTime + data.caption.startTime,
                    durationUs = data.caption.endTime - data.caption.startTime,
                    trimTimeType = TrimExpressionType.DRAWER,
                    needTracking = false,
                    trimCallback = ::update
                )
            }
        // Once all trims are added, the player is released, an undo step is recorded, progress
        // reaches 1, the dialog closes, the project is saved asynchronously and the fragment is
        // popped.
        mediaViewModel.releasePlayer()
        mediaViewModel.onStackChanged(EditorLabel.TextLabel.AutocaptionLabel)
        viewModel.progressSubject.onNext(1F)
        viewModel.updateDialogState(false, true)
        mediaViewModel.saveProjectTrimAsync()
        fragmentManager?.popBackStack()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The timeline tray state picks both the control area height and the generate button
        // margin.
        val isMaxTrayState = mediaViewModel.isTimelineExpanded()
        updateControlAreaHeight(isMaxTrayState)
        updateGenerateButtonMargin(isMaxTrayState)

        // The logo is hidden in the China flavor, which also uses the recommended text style.
        if (BuildFlavor.isChina) {
            requireView().findViewById<ImageView>(ViewIds.clova_logo_iv).setGone()
        }
        // The decoration layout matches the original frame size and sits below the display cutout,
        // so caption views get the frame's coordinates.
        val paramsDeco = requireView().findViewById<DecorationLayout>(ViewIds.layout_deco)
            .layoutParams as ConstraintLayout.LayoutParams
        paramsDeco.height = mediaViewModel.originalSize.height
        paramsDeco.width = mediaViewModel.originalSize.width
        paramsDeco.topMargin = CutoutHelper.notchHeight
        requireView().findViewById<DecorationLayout>(ViewIds.layout_deco).setLayoutParams(paramsDeco)

        val requestManager = requestManager
        adapter = MediaPlayInfoAdapter(requireContext(), frameThumbnailProvider, requestManager)
        requireView().findViewById<RecyclerView>(ViewIds.media_list).adapter = adapter

        requireView().findViewById<RecyclerView>(ViewIds.media_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // 4dp between thumbnails and 20dp at each end, the same values calculatePaddingPx assumes.
        requireView().findViewById<RecyclerView>(ViewIds.media_list)
            .addItemDecoration(
                EdgeSpacingDecoration(
                    spaceWidth = 4.dpToPxFloat(requireContext()).toInt(),
                    firstLastWidth = 20.dpToPxFloat(requireContext()).toInt()
                )
            )

        // NO_POSITION (-1) selections are dropped; playback is locked if the player is ready, then
        // the chosen media is selected and seeked to.
        adapter!!.selectionSubject
            .map { it.adapterPosition }
            .filter { it != -1 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (mediaViewModel.isPlayerReady()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .filter { adapter != null }
            .doOnNext {
                val item =
                    adapter!!.items[it]
                mediaViewModel.setSelectedInfo(item.hash)
                mediaViewModel.seekToMedia(item.hash)
            }
            .subscribe()
            .let { it.addTo(disposables) }

        // A new media list refreshes the thumbnails, the selection and the centering padding.
        mediaViewModel.mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::onMediaListUpdated)
            .subscribe()
            .let { it.addTo(disposables) }
        // A change to one media item replaces only that item in the adapter.
        mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { hash -> mediaViewModel.findMediaPlayInfo(hash)?.let(::replaceMediaInfo) }
            .subscribe()
            .let { it.addTo(disposables) }
        // The first emission is skipped; later hashes move the highlighted thumbnail.
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .skip(1)
            .subscribe(
                { selectMediaItem(it) },
                {}
            )
            .let { it.addTo(disposables) }
        // viewModel.mediaPlayInfo follows the current play info, but is written only when the hash
        // actually differs.
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .filter { mediaViewModel.currentPlayInfo != null }
            .map { mediaViewModel.currentPlayInfo!! }
            .filter { viewModel.mediaPlayInfo?.hash != it.hash }
            .doOnNext {
                viewModel.mediaPlayInfo = it
            }
            .subscribe(
                { },
                { e -> e.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        (requireView().findViewById<RoundedConstraintLayout>(ViewIds.generate_btn)).clicks()
            .throttleLatest(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // A click locks playback, then starts generation only when no earlier request is
                // still live.
                if (mediaViewModel.isPlayerReady()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .filter { loadDisposable?.isDisposed() ?: true }
            .doOnNext {
                generateCaptions()
            }
            .subscribe(
                { },
                { e -> e.printStackTrace() }
            )
            .let { it.addTo(disposables) }

        // Submit and navigate each take only their first click, and both close the fragment.
        requireView().findViewById<TitleBar>(ViewIds.title_bar)
            .submitClick
            .take(1)
            .subscribe(
                {
                    submitted = true
                    fragmentManager?.popBackStack()
                },

                { }
            )
            .let { it.addTo(disposables) }
        requireView().findViewById<TitleBar>(ViewIds.title_bar)
            .navigateClick
            .take(1)
            .subscribe(
                {
                    submitted = false
                    fragmentManager?.popBackStack()
                },

                { }
            )
            .let { it.addTo(disposables) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A saved state wins over the arguments. A saved state without TIMELINE falls back to the
        // arguments.
        val timeUs: Long =
            savedInstanceState?.takeIf { it.containsKey(TIMELINE) }?.getLong(TIMELINE)
                ?: arguments?.getLong(TIMELINE) ?: 0L
        // The duration reaches the view model before the layout is inflated and before
        // onActivityCreated wires the streams.
        viewModel.onDurationChanged(timeUs)
        return inflater.inflate(R.layout.fragment_editor_menu_auto_caption, container, false)
    }

    override fun onDestroy() {
        // All three disposable holders are cleared, so a request or pipeline still running cannot
        // touch the fragment's views afterwards.
        errorDialog?.hide()
        disposables.dispose()
        loadDisposable?.dispose()
        captionDisposable?.dispose()
        super.onDestroy()
    }

    private fun updateControlAreaHeight(isMaxTrayState: Boolean) {
        // Heights come from dimension resources, expanded or collapsed to match the tray.
        val paddingHeight = if (isMaxTrayState) {
            resources.getDimension(R.dimen.control_area_height_expand)
        } else {
            resources.getDimension(R.dimen.control_area_height_collapse)
        }

        val controlAreaLp =
            requireView().findViewById<ConstraintLayout>(ViewIds.control_area).layoutParams as ConstraintLayout.LayoutParams
        controlAreaLp.height = paddingHeight.toInt()
        requireView().findViewById<ConstraintLayout>(ViewIds.control_area).layoutParams = controlAreaLp
    }

    private fun updateGenerateButtonMargin(isMaxTrayState: Boolean) {
        // The button sits 125dp from the bottom with the tray expanded, else 26dp.
        val generateButtonBottomMargin = if (isMaxTrayState) {
            125.dpToPxFloat(requireContext())
        } else {
            26.dpToPxFloat(requireContext())
        }

        val generateButtonLp =
            requireView().findViewById<View>(ViewIds.generate_btn).layoutParams as ViewGroup.MarginLayoutParams
        generateButtonLp.bottomMargin = generateButtonBottomMargin.toInt()
        requireView().findViewById<View>(ViewIds.generate_btn).layoutParams = generateButtonLp
    }

    private fun showErrorDialog(message: String) {
        val errorDialogBuilder = ConfirmDialog.Builder(requireActivity(), message).apply {
            // The OK button adds no action beyond closing the dialog.
            setConfirmButton(getString(R.string.ok_btn), defaultConfirmColor) {
            }
        }
        errorDialog = ConfirmDialog(errorDialogBuilder)
        errorDialog!!.show()
    }

    // Left padding that centers the media list on screen when it is narrower than the screen
    private fun calculatePaddingPx(count: Int): Float {
        // e.g. 3 items: 3*52 + 40 + 2*4 = 204dp; on a 1080px screen at density 3 that is 612px,
        // giving (1080-612)/2 = 234px. A list wider than the screen is clamped to 0.
        val recyclerViewWidth =
            DisplayUtil.dipToPx(count * THUMBNAIL_WIDTH_DP + 40.0f + (count - 1) * SPACING_DP)
        val paddingPx = (DisplayUtil.getScreenSize().x - recyclerViewWidth) / 2
        return max(paddingPx, 0.0f)
    }

    private fun replaceMediaInfo(mediaPlayInfo: MediaPlayInfo) {
        // Matching is by hash; when no item matches, nothing changes, and a match triggers a full
        // refresh.
        adapter?.let {
            val index =
                it.items.indexOfFirst { p -> p.hash == mediaPlayInfo.hash }

            if (index != -1) {
                it.items[index] = (mediaPlayInfo)
                it.notifyDataSetChanged()
            }
        }
    }

    private fun selectMediaItem(hash: Int?) {
        // A missing adapter or an unknown hash gives -1 and leaves the selection unchanged.
        val index = adapter?.items?.indexOfFirst { it.hash == hash } ?: -1
        if (index != -1) {
            adapter?.selectedPosition = index
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onMediaListUpdated(mediaList: List<MediaPlayInfo>) {
        val selectedHash = mediaViewModel.strategyIndex
        // Without a view, for example after it is destroyed, the update is ignored.
        if (view?.findViewById<RecyclerView>(ViewIds.media_list) == null) {
            return
        }
        requireView().findViewById<RecyclerView>(ViewIds.media_list)
            .post {
                val selectedHashIndex = scrollToMediaInfo(mediaList, selectedHash)
                adapter?.selectedPosition = selectedHashIndex
                requireView().findViewById<RecyclerView>(ViewIds.media_list)
                    .scrollToPosition(selectedHashIndex)
                adapter?.items = (mediaList)
            }
        requireView().findViewById<RecyclerView>(ViewIds.media_list)
            .setPadding(calculatePaddingPx(mediaList.size).toInt(), 0, 0, 0)
    }

    /**
     * Returns -1 when no item has the selected hash.
     */
    private fun scrollToMediaInfo(mediaList: List<MediaPlayInfo>, selectedHash: Int?): Int {
        return mediaList
            .indexOfFirst { it.hash == selectedHash }
    }

    private fun generateCaptions() {
        // Any earlier pipeline run is cancelled before a new request starts.
        captionDisposable?.dispose()

        val maxWidthDp =
            mediaViewModel.originalSize.width

        // The cancel callback disposes this same request and reports true.
        loadDisposable = viewModel.generateAutoCaption(
            maxWidthDp,
            cancelInvoke = { loadDisposable?.dispose(); true })
            .observeOn(AndroidSchedulers.mainThread())
            .toMaybe()
            .onErrorResumeNext { e: Throwable ->
                viewModel.updateDialogState(false)
                showErrorDialog(ErrorMessageMapper.from(e))
                e.printStackTrace()
                // A failed request shows its message and then completes empty, so layoutCaptions
                // is never reached.
                Maybe.empty()
            }
            .flatMap { captions -> resolveTextItems(captions) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { pair -> layoutCaptions(pair) }
            .subscribe()
    }

    override fun onBackPressed(): Boolean {
        // Cancels any request in flight before leaving; the return value is false even though the
        // fragment pops itself.
        loadDisposable?.dispose()
        fragmentManager?.popBackStack()
        return false
    }

    /**
     * A caption with its laid-out style and the display object built from its view, or null when
     * that build failed.
     */
    data class PreLoadData(
        val data: CaptionDecorationPair,
        val displayObject: GLDisplayObject?
    )

    companion object Factory {
        private const val THUMBNAIL_WIDTH_DP = 52f
        private const val SPACING_DP = 4.0f
        private const val TIMELINE = "timeline"

        /**
         * The timeline time is stored under TIMELINE, and onCreateView reads it back unless saved
         * state holds one.
         */
        fun newInstance(
            timeUs: Long
        ): AutoCaptionFragment {
            return AutoCaptionFragment().apply {
                arguments = Bundle().apply {
                    putLong(TIMELINE, timeUs)
                }
            }
        }

        /**
         * Runs on the render scheduler inside the pipeline; it returns the same instance so the
         * list keeps both the caption and its object.
         */
        private fun PreLoadData.loadTexture(): PreLoadData {
            displayObject?.loadTextureId()
            return this
        }
    }
}
