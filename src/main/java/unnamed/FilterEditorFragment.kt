/*
 * Runs the filter menu of a video editor: a horizontal filter list grouped by category, a category
 * tab row, a strength slider, a favorite toggle, and actions to apply to all or clear. The
 * fragment tag picks the mode: with PIP_TAG, callback becomes pipCallbacks, the selected media
 * hash comes from the selected PiP layer, and a VideoTrimNavigator is built instead of a
 * TimelineNavigator. The lifecycle order matters: onCreateView reads the timeline and selection,
 * then onViewCreated runs callback.prepare, setupViews and bindViewModels, and onDestroyView
 * disposes every subscription and restores the editor phase. A filter tap moves through one Rx
 * chain: the selection is marked on the main thread, the download and apply run on the io
 * scheduler, and onApplyResult runs back on the main thread. Per-media filter id, intensity and
 * trim live in filterViewModel.getApplyState(), which the slider, the none button, the navigator's
 * name provider and both adapters all read.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.CenterLayoutManager
import com.quavetia.stuckyi.common.component.LambdaSpacingDecoration
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.common.view.transform.TransformMode
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.applyFilterToAllMedia
import com.quavetia.stuckyi.presentation.viewmodel.applyFilterToAllPip
import com.quavetia.stuckyi.presentation.viewmodel.completeApplyAllTooltip
import com.quavetia.stuckyi.presentation.viewmodel.isPreviewDirty
import com.quavetia.stuckyi.presentation.viewmodel.onFilterSubmitted
import com.quavetia.stuckyi.presentation.viewmodel.shouldShowApplyAllTooltip
import com.quavetia.stuckyi.presentation.viewmodel.syncPipFilter
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.presentation.viewmodel.applyFilter
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrims
import com.quavetia.stuckyi.presentation.viewmodel.moveTrim
import com.quavetia.stuckyi.presentation.viewmodel.pause
import com.quavetia.stuckyi.presentation.viewmodel.pushHistory
import com.quavetia.stuckyi.presentation.viewmodel.selectedHashChanges
import com.quavetia.stuckyi.presentation.viewmodel.updatePipTrim
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.shiftTrim
import com.quavetia.stuckyi.presentation.viewmodel.extractMediaAt
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import unnamed.EventTracker.EventType
import javax.inject.Inject

/**
 * Back presses go to the active callback's cancel, which pops this fragment itself. The
 * Dagger-injected view models are fields, so they are ready by the time onCreateView runs.
 */
class FilterEditorFragment : DaggerFragment(), BackPressHandler {

    /**
     * Argument and saved-state keys, tags, and pixel sizes that the list decorations and scroll
     * math share.
     */
    companion object {
        private const val KEY_TIMELINE = "timeline"
        /**
         * Holds the selected media id. onCreateView passes this id to findMediaPlayInfo, and
         * onSaveInstanceState writes it back.
         */
        private const val KEY_MEDIA_PLAY_INFO_HASHCODE = "mediaPlayInfoId"
        private const val KEY_SELECTED_FILTER_ID = "selectedFilterId"
        private const val KEY_IS_FROM_TRIM_MENU = "isFromTrimMenu"
        /**
         * isPipMode compares the fragment tag against this value, so PiP behaviour depends only on
         * the tag the host used when it added the fragment.
         */
        private const val PIP_TAG = "EditorFilterFragment_PIP"
        /**
         * The same tag names both the child transaction and its back-stack entry, so
         * onStoreTabClicked can find an open store page and pop it before adding another.
         */
        private const val STORE_SEE_ALL_TAG = "StoreSeeAllFragment"

        // Id of the "my" (recently used) category
        private const val MY_CATEGORY_ID = 901L

        /**
         * Left inset of the first filter item and right inset of the last one. It also sets the
         * start offset when scrolling to a category.
         */
        private val edgePaddingLarge =
            12F.dpToPx(StuckyiApplication.appContext()).toInt()

        /**
         * Default left inset between neighbouring filter items. It is also the inset subtracted
         * when centering a filter that does not start a category.
         */
        private val edgePaddingSmall =
            9F.dpToPx(StuckyiApplication.appContext()).toInt()

        /**
         * Wider left inset placed before the first item of each category, which leaves a visible
         * gap between groups in the filter list.
         */
        private val itemWidthLarge =
            24f.dpToPx(StuckyiApplication.appContext()).toInt()

        /**
         * Gap between items. It is used only in applyFilterListUpdate to turn a change in the
         * count of recent items into a scroll distance.
         */
        private val itemSpacing =
            10.5f.dpToPx(StuckyiApplication.appContext()).toInt()

        /**
         * Optional values go into the bundle only when non-null. On read, Bundle.getInt and
         * getLong return 0 for a missing key, and getBoolean uses its given default.
         */
        fun newInstance(
            timeline: Long,
            mediaPlayInfoId: Int? = null,
            selectedFilterId: Long? = null,
            isFromTrimMenu: Boolean = false
        ): FilterEditorFragment {
            val fragment = FilterEditorFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_TIMELINE, timeline)
            // When no media id is passed, mediaPlayInfo stays null and applySticker falls back to
            // the current selection.
            if (mediaPlayInfoId != null) {
                bundle.putInt(KEY_MEDIA_PLAY_INFO_HASHCODE, mediaPlayInfoId)
            }
            if (selectedFilterId != null) {
                bundle.putLong(KEY_SELECTED_FILTER_ID, selectedFilterId)
            }
            // Always stored. In non-PiP mode, onDestroyView uses it to decide whether to go back
            // to the media trim menu or to PLAY.
            bundle.putBoolean(KEY_IS_FROM_TRIM_MENU, isFromTrimMenu)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read from saved state or arguments in onCreateView and saved again in onSaveInstanceState.
     * Because getInt returns 0 for a missing key, this is non-null whenever a bundle exists.
     */
    private var selectedMediaId: Int? = null
    /**
     * When set, applySticker applies filters to this media rather than to the current selection.
     */
    private var mediaPlayInfo: MediaPlayInfo? = null
    /**
     * Set before a scroll started by code, so the scroll listener does not reselect a category
     * from the visible items. The next idle scroll state clears it.
     */
    private var ignoreScrollEvents: Boolean = false
    /**
     * Kept only so onDestroyView can dismiss the network error dialog.
     */
    private var errorDialog: ConfirmDialog? = null
    /**
     * Backing field of itemFavoriteUpdater, created on first access.
     */
    private var favoriteUpdater: FavoriteSyncer? = null
    /**
     * Created in onCreateView and used to vibrate on a long press of a filter.
     */
    private var loadingHelper: VibrationHelper? = null
    /**
     * Set in onCreateView and set to null at the end of onDestroyView. getBinding throws outside
     * that window, so callbacks that can arrive late use binding? instead.
     */
    private var binding: FilterEditorBinding? = null

    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache
    @Inject
    lateinit var filterViewModel: FilterViewModel
    @Inject
    lateinit var requestManager: RequestManager
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var displayHelper: DimensionConverter
    @Inject
    lateinit var pipViewModel: PipTrimViewModel
    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    private var submitted: Boolean = false
    /**
     * Built by setupNavigator or setupPipNavigator. Its concrete type depends on the mode, so
     * callers cast it to TimelineNavigator, TimelineNavigator3 or VideoTrimNavigator as needed.
     */
    private var navigatorView: BaseNavigator? = null
    private var categoryAdapter: FilterCategoryAdapter? = null
    private var filterAdapter: SpecialFilterAdapter? = null
    private var fadeSubscription: Disposable? = null
    /**
     * Limits the apply-all tooltip to one showing per fragment instance.
     */
    private var tooltipShown: Boolean = false
    /**
     * True while the favorite banner is fading in or waiting. While it is true,
     * showApplyAllTooltipIfNeeded does nothing.
     */
    private var favoriteBannerShowing: Boolean = false
    /**
     * Lookups from findCachedView for the debug search views. onDestroyView clears it so a
     * recreated view never gets old references.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Width of the whole display, not of the fragment. scrollToFilterCentered uses it to compute
     * centering offsets.
     */
    private val screenWidth by lazy { Resources.getSystem().displayMetrics.widthPixels }
    /**
     * Assumed width of one filter item (50dp), used in the centering offsets and in the scroll
     * compensation of applyFilterListUpdate.
     */
    private val itemWidth by lazy { 50.dpToPxFloat(StuckyiApplication.appContext()).toInt() }
    /**
     * Owns every subscription tied to the view, plus the favorite syncer's. onDestroyView disposes
     * it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so a click on the favorite banner can cancel its fade animations
     * without touching the other subscriptions.
     */
    private val bannerDisposables = CompositeDisposable()
    /**
     * Read at the moment showApplyAllTooltip builds the toast. onDestroyView sets it to null, so
     * tooltips built after that carry no dismiss or click action.
     */
    private var dismissCallback: (() -> Unit)? = {
        mediaViewModel.completeApplyAllTooltip()
    }
    /**
     * Emits a category position each time the selected category changes to a different one.
     * onViewCreated routes each emission to selectFilterPosition.
     */
    private val categorySelectedSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * Main-clip behaviour. The filter is written to the clip as soon as it is chosen, so
     * confirming or leaving only has to reset the editing flags and the filter session.
     */
    private val filterCallbacks = object : FilterMenuListener {
        override fun applyFilter() {
            mediaViewModel.setEditingFlags(true)
            filterViewModel.resetSession()
        }

        // Clears the favorite target, resets the session, drops the kept analytics events and pops
        // this fragment. onBackPressed reaches this path.
        override fun cancel() {
            clearFavoriteTarget()
            mediaViewModel.setEditingFlags(true)
            filterViewModel.resetSession()
            analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
            fragmentManager?.popBackStack()
        }

        // applyFilterToAllMedia returns the applied style id and its category. A style id of -1
        // means nothing was applied, so no event is logged. The lambda refreshes the navigator as
        // each media item is updated.
        override fun applyToAll() {
            val playInfo = mediaViewModel.currentPlayInfo ?: return
            val (styleId, categoryId) = mediaViewModel.applyFilterToAllMedia(playInfo) { _, _, _, _ ->
                navigatorView?.refresh()
            }
            if (styleId != -1L) {
                analyticsExecutor.logEvent(
                    EventType.FILTER_APPLY_ALL,
                    AnalyticsParam(itemId = styleId, tabName = "main", categoryId = categoryId)
                )
            }
        }

        // First looks up the filter trim that the apply state recorded for this media. Without
        // one, it searches the trims for a Filter-type trim anchored to the same media key. Either
        // way, a GroupTrim source has its trim list refreshed, and selection -1 then marks the
        // media as having no filter.
        override fun clearFilter(mediaPlayInfo: MediaPlayInfo) {
            val trim = filterViewModel.getApplyState().getFilterTrim(mediaPlayInfo.hash)
            if (trim != null) {
                val sourceTrim = mediaViewModel.findTrimById(trim.id)
                if (sourceTrim is GroupTrim) {
                    mediaViewModel.refreshTrims(sourceTrim.source.trimList)
                }
            } else {
                val entryTrim = mediaViewModel.findTrimByFilter { it.type == TrimType.Filter && it.anchor.mediaKey == mediaPlayInfo.hash }
                if (entryTrim != null) {
                    val sourceTrim = mediaViewModel.findTrimById(entryTrim.id)
                    if (sourceTrim is GroupTrim) {
                        mediaViewModel.refreshTrims(sourceTrim.source.trimList)
                    }
                }
            }
            filterViewModel.selectFilter(mediaPlayInfo.hash, -1L)
        }

        override fun prepare() {
            mediaViewModel.setPhase(
                ProjectPhase.EDITOR,
                EditorMenuType.FILTER
            )
        }

        override fun historyType(): EditorLabel {
            return EditorLabel.FilterLabel
        }
    }

    /**
     * PiP-layer behaviour. prepare copies the selected layer's filter trim into savedFilterTrim,
     * and applyFilter writes that copy back before pushing every collected layer trim to the media
     * view model.
     */
    private val pipCallbacks = object : FilterMenuListener {
        private var savedFilterTrim: GroupTrim? = null

        // Puts savedFilterTrim back on the selected layer and records its sticker id, or -1 when
        // there was none. Each trim in trimsById is then pushed and reselected, with its current
        // filter id stored. Playback and the preview restart afterwards. cancelAction and cancel
        // both reach this method.
        override fun applyFilter() {
            val hash = getSelectedMediaHash()
            if (hash != null) {
                val trim = mediaViewModel.getPipTrims().firstOrNull { it.source.infoHash == hash }
                trim?.source?.filterTrim = savedFilterTrim
                filterViewModel.getApplyState().setFilterId(hash, savedFilterTrim?.stickerId ?: -1L)
            }
            for ((_, value) in pipViewModel.trimsById) {
                mediaViewModel.updatePipTrim(value)
                pipViewModel.trimListener?.onIndexSelected(value.id)
                filterViewModel.getApplyState().setFilterId(
                    value.source.mediaPlayInfo.hash,
                    value.source.filterTrim?.stickerId ?: -1L
                )
            }
            pipViewModel.playbackListener?.onPlayingChanged(true)
            mediaViewModel.refreshPreview(true)
            mediaViewModel.setEditingFlags(true)
            filterViewModel.resetSession()
        }

        // Same restore as applyFilter, then drops the kept analytics events and pops the fragment.
        override fun cancel() {
            applyFilter()
            analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
            fragmentManager?.popBackStack()
        }

        // Works only on the layer whose id equals pipViewModel.selectedId and returns early when
        // there is none. As in main mode, a returned style id of -1 skips logging.
        override fun applyToAll() {
            val trim = mediaViewModel.getPipTrims().firstOrNull { it.id == pipViewModel.selectedId } ?: return
            val (styleId, categoryId) = mediaViewModel.applyFilterToAllPip(
                trim,
                { navigatorView?.refresh() },
                { _, _, _, _ -> navigatorView?.refresh() }
            )
            if (styleId != -1L) {
                analyticsExecutor.logEvent(
                    EventType.FILTER_APPLY_ALL,
                    AnalyticsParam(itemId = styleId, tabName = "pip", categoryId = categoryId)
                )
            }
        }

        // Removes the filter straight from the layer's source and pushes the changed trim. The
        // apply state is then set to -1 for this media.
        override fun clearFilter(mediaPlayInfo: MediaPlayInfo) {
            val trim = mediaViewModel.getPipTrims().firstOrNull { it.source.infoHash == mediaPlayInfo.hash }
            if (trim != null) {
                trim.source.filterTrim = null
                mediaViewModel.updateTrim(trim)
            }
            filterViewModel.selectFilter(mediaPlayInfo.hash, -1L)
        }

        // first throws when no PiP trim has the selected hash. A selected hash must therefore
        // belong to an existing layer. The copy made here is a snapshot, so later edits to the
        // live trim leave it unchanged.
        override fun prepare() {
            val hash = getSelectedMediaHash()
            if (hash != null) {
                val trim = mediaViewModel.getPipTrims().first { it.source.infoHash == hash }
                savedFilterTrim = trim.source.filterTrim?.copy()
            }

            (pipViewModel.indexSubject.firstElement()
                    .filter { pipViewModel.selectedId == it }
                    .subscribe(
                        { id ->
                            val trim = mediaViewModel.getPipTrims().firstOrNull { id != null && it.id == id }
                            // Only the first index from indexSubject is used, and only when it
                            // equals the current selectedId. The matching trim is registered
                            // through addTrim.
                            if (trim != null) {
                                pipViewModel.addTrim(trim)
                            }
                        },
                        { it.printStackTrace() })).addTo(disposables)
        }

        override fun historyType(): EditorLabel {
            return EditorLabel.PipLabel.FilterPipLabel
        }
    }

    /**
     * Defaults to the main-clip callbacks. onCreateView swaps it once, before onViewCreated calls
     * prepare.
     */
    var callback: FilterMenuListener = filterCallbacks
        private set

    /**
     * Order of steps: mark submitted, notify the view model, dismiss the banner by a simulated
     * click, push a history entry labelled by the current callback, send kept analytics, save the
     * filters, reset the session, then pop. The simulated click reaches onFavoriteBannerClicked
     * only if the banner's take(1) subscription has not fired yet.
     */
    private val submitAction: () -> Unit = {
        submitted = true
        mediaViewModel.onFilterSubmitted()
        getBinding().favoriteBannerLayout.callOnClick()
        mediaViewModel.pushHistory(callback.historyType())
        analyticsExecutor.logEvent(EventType.SEND_ALL_KEEP_EVENTS)
        filterViewModel.saveFilters()
        filterViewModel.resetSession()
        fragmentManager?.popBackStack()
    }

    /**
     * Leaves without submitting. It pauses playback, dismisses the banner, clears the favorite
     * target, drops the kept analytics, then lets callback.applyFilter settle the media state
     * before popping. onViewCreated also runs it whenever mediaViewModel.submenuSaved emits.
     */
    private val cancelAction: () -> Unit = {
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.pause()
        }
        getBinding().favoriteBannerLayout.callOnClick()
        clearFavoriteTarget()
        analyticsExecutor.logEvent(EventType.CLEAR_KEEP_EVENTS)
        callback.applyFilter()
        fragmentManager?.popBackStack()
    }

    /**
     * Built on first use from the favorite repository. It registers its subscriptions in
     * disposables, so they share the view's lifetime.
     */
    private val itemFavoriteUpdater: FavoriteSyncer
        get() {
            if (favoriteUpdater == null) {
                favoriteUpdater = FavoriteSyncer(filterViewModel.getFavoriteRepository(), disposables)
            }
            return favoriteUpdater!!
        }

    /**
     * Throws when called before onCreateView or after onDestroyView.
     */
    private fun getBinding(): FilterEditorBinding = binding!!

    /**
     * Only non-null lookups are cached. A view that is not inflated yet, such as one behind the
     * debug stub, is looked up again on the next call.
     */
    private fun findCachedView(@IdRes id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cancel path pops the back stack itself. This method only forwards the press and reports
     * false.
     */
    override fun onBackPressed(): Boolean {
        callback.cancel()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Saved state takes priority over arguments. With neither, the timeline starts at 0.
        val timeLine = if (savedInstanceState != null) {
            savedInstanceState.getLong(KEY_TIMELINE)
        } else {
            arguments?.getLong(KEY_TIMELINE) ?: 0L
        }
        filterViewModel.setTimeline(timeLine)
        // selectedMediaId is null only when both savedInstanceState and arguments are null.
        selectedMediaId = if (savedInstanceState != null) {
            savedInstanceState.getInt(KEY_MEDIA_PLAY_INFO_HASHCODE)
        } else {
            arguments?.getInt(KEY_MEDIA_PLAY_INFO_HASHCODE)
        }
        // A missing selected filter id reads as 0. It is passed on only when a selected media hash
        // resolves for the current mode.
        arguments?.apply {
            val selected = getLong(KEY_SELECTED_FILTER_ID)
            val hash = getSelectedMediaHash()
            if (hash != null) {
                filterViewModel.selectFilter(hash, selected)
            }
        }
        // Resolves the media that was passed in once. applySticker then keeps applying to it even
        // if the selection moves.
        selectedMediaId?.let { id -> mediaPlayInfo = mediaViewModel.findMediaPlayInfo(id) }

        // Must run before onViewCreated, because prepare, setupViews and bindViewModels all go
        // through callback.
        if (isPipMode()) {
            callback = pipCallbacks
        }

        loadingHelper = VibrationHelper(requireContext())
        binding = FilterEditorBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Teardown order: release the favorite syncer, close the dialog, cancel banner animations,
     * stop the looping loader, pause, dispose every subscription, then restore the menu state for
     * the mode. getBinding is used before super and before binding is set to null, so it still
     * works here.
     */
    override fun onDestroyView() {
        itemFavoriteUpdater.release()
        errorDialog?.dismiss()
        bannerDisposables.dispose()

        // Remove looping animation from template_loading_animation
        getBinding().loadingView.apply {
            (background as? AnimationDrawable)?.stop()
            // Clearing the background drops the reference to the animation drawable as well as
            // stopping it.
            background = null
        }

        if (mediaViewModel.isPlaying()) {
            mediaViewModel.pause()
        }

        fadeSubscription?.dispose()
        disposables.dispose()
        // Main mode returns either to the media trim menu, when opened from it, or to PLAY. PiP
        // mode instead clears the collected trims and tells the trim listener to switch to EDIT
        // mode.
        if (!isPipMode()) {
            if (isFromTrimMenu()) {
                mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.MEDIA_TRIM)
                mediaViewModel.setMenuType(EditorMenuType.MEDIA_TRIM)
            } else {
                mediaViewModel.setPhase(ProjectPhase.PLAY)
            }
        } else {
            pipViewModel.clearTrims()
            pipViewModel.trimListener?.onTrimChanged(TransformMode.EDIT)
        }
        dismissCallback = null

        // Undoes the DISABLE sent in onViewCreated.
        mediaViewModel.bottomMenuVisibility.onNext(VisibilityMode.VISIBLE)
        super.onDestroyView()
        // Set to null only after super.onDestroyView, so code that runs during teardown can still
        // reach the views.
        binding = null
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // navigatorView is still null on the first resume if the view is not built yet, so the
        // safe call skips it.
        navigatorView?.refreshLayout()
    }

    /**
     * Saves the timeline as onTimelineChanged last recorded it, along with the selected media id.
     * The selected filter id and the trim-menu flag stay in the arguments only.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putLong(KEY_TIMELINE, filterViewModel.getTimeline())
            selectedMediaId?.let { putInt(KEY_MEDIA_PLAY_INFO_HASHCODE, it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Disables the shared bottom menu while this menu is open. The back-stack listener below
        // later switches it between GONE and VISIBLE.
        mediaViewModel.bottomMenuVisibility.onNext(VisibilityMode.DISABLE)
        if (!isPipMode()) {
            mediaViewModel.setMenuType(EditorMenuType.FILTER)
        }
        // prepare runs before any view is wired. In PiP mode this makes the layer's filter
        // snapshot come before any change the user can make.
        callback.prepare()

        setupViews()
        bindViewModels()

        // Debug search is wired only in debug mode. setupDebugSearch checks the flag again itself.
        if (DebugSettings.isDebugMode()) {
            setupDebugSearch()
        }

        // A child entry exists only while the store page is open. The bottom menu hides then and
        // comes back when the store page is popped.
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount > 0) {
                mediaViewModel.bottomMenuVisibility.onNext(VisibilityMode.GONE)
            } else {
                mediaViewModel.bottomMenuVisibility.onNext(VisibilityMode.VISIBLE)
            }
        }
        (mediaViewModel.submenuSaved.subscribe(
                { cancelAction() },
                { it.printStackTrace() }
            )).addTo(disposables)
        (categorySelectedSubject.subscribe(
                { i -> selectFilterPosition(i) },
                { it.printStackTrace() }
            )).addTo(disposables)
    }

    /**
     * 메뉴 초기화 영역
     */
    private fun setupViews() {
        // The timeline's expanded state sets the height of both the filter panel and the
        // navigation area.
        val isDetail = mediaViewModel.isTimelineExpanded()
        resizeFilterLayout(isDetail)
        resizeNavigationArea(isDetail)

        // In the trim-menu flow the root stops taking clicks. The subscriptions that follow wire
        // the title, submit, cancel and playback controls. Submit and cancel each use take(1), so
        // each runs its action at most once per view.
        if (isFromTrimMenu()) {
            getBinding().root.isClickable = false
        }

        ((getBinding().filterTitleView).clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setFavoriteBannerVisible(true) }, { })).addTo(disposables)

        ((getBinding().submitView).clicks()
                .take(1L)
                .subscribe({ submitAction() }, { })).addTo(disposables)

        ((getBinding().cancelView).clicks()
                .take(1L)
                .subscribe({ cancelAction() }, { })).addTo(disposables)

        (getBinding().mediaControlBar.playClick
                .subscribe({ mediaViewModel.togglePlayback() }, { it.printStackTrace() })).addTo(disposables)

        (getBinding().mediaControlBar.seekClipClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mediaViewModel.seekToClip(it) }, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.playState
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ getBinding().mediaControlBar.setPlayIcon(!it) }, { it.printStackTrace() })).addTo(disposables)

        // Set once from the current frame and the project duration. After this,
        // onMediaControlUpdated refreshes it on every timeline emission.
        getBinding().mediaControlBar.updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)
        (itemFavoriteUpdater.uiUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFavoriteUiUpdate(it) }, { it.printStackTrace() })).addTo(disposables)

        // The favorite toggle shows a toast, notifies the view model and updates the favorite
        // syncer for the current item.
        getBinding().favoriteView.setSelectListener { favorite -> favoriteChanged(favorite) }

        // Only the first banner click is handled, because of take(1). submitAction and
        // cancelAction simulate this click to dismiss the banner.
        setFavoriteBannerVisible(true)
        ((getBinding().favoriteBannerLayout).clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFavoriteBannerClicked() }, { it.printStackTrace() })).addTo(disposables)
    }

    /**
     * The navigator for the mode is built first, because the streams subscribed next push
     * positions, media lists and times into navigatorView. In PiP mode, pipTrimIdFlow ids are
     * mapped to the layer's infoHash. Maybe.fromCallable completes empty when the lookup returns
     * null, so unknown ids emit nothing. Main-mode selection changes come from selectedHashChanges
     * and are dropped while no hash is selected.
     */
    private fun bindViewModels() {
        if (isPipMode()) setupPipNavigator()
        else setupNavigator()

        (mediaViewModel.positionEvents
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { (navigatorView as? TimelineNavigator3)?.updateInterval(it) }
                .subscribe({ }, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.mediaInfoListState
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { navigatorView?.setMediaInfoList(it) }
                .subscribe({ }, { it.printStackTrace() })).addTo(disposables)

        (mediaViewModel.transitionFlow
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onTimelineChanged(it) }
                .doOnNext { onMediaControlUpdated(it) }
                .subscribe({ }, { it.printStackTrace() })).addTo(disposables)

        (pipViewModel.pipTrimIdFlow.flatMapMaybe { id -> Maybe.fromCallable<Int> { mediaViewModel.getPipTrim(id)?.source?.infoHash } }
                .filter { isPipMode() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { hash -> syncFilterSelection(hash) }
                .subscribe { showApplyAllTooltipIfNeeded() }).addTo(disposables)

        if (!isPipMode()) {
            // Only main mode targets the media for playback. In PiP mode the target is left as it
            // was.
            mediaViewModel.setPlayTarget(MediaTarget.MEDIA)
        }

        (mediaViewModel.selectedHashChanges()
                .filter { !isPipMode() }
                .filter { mediaViewModel.getSelectedHash() != null }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSelectedHashChanged(it) }, { it.printStackTrace() })).addTo(disposables)

        filterAdapter = SpecialFilterAdapter(requestManager)
        // With no item animator, setItems, select and download-state updates redraw rows without
        // change animations.
        getBinding().filterRecyclerView.itemAnimator = null
        getBinding().filterRecyclerView.adapter = filterAdapter
        // Horizontal orientation (0), not reversed.
        getBinding().filterRecyclerView.layoutManager = CenterLayoutManager(requireContext(), 0, false, true)

        // Left inset: 12dp for the first item, 24dp before each category start, 9dp otherwise.
        // Right inset: 12dp on the last item, 0 elsewhere. Both are 9dp while the adapter has no
        // items. Example list [A1 start, A2, B1 start]: A1 gets 12dp on the left (position 0
        // wins), A2 gets 9dp, B1 gets 24dp on the left and 12dp on the right.
        getBinding().filterRecyclerView.addItemDecoration(
            LambdaSpacingDecoration(
                { position: Int, _: Int ->
                    val items = filterAdapter?.getItems()
                    if (items != null) {
                        when {
                            position == 0 -> edgePaddingLarge
                            (items.getOrNull(position) as? FilterViewItem)?.isCategoryStart() == true -> itemWidthLarge
                            else -> edgePaddingSmall
                        }
                    } else {
                        edgePaddingSmall
                    }
                },
                { position: Int, _: Int ->
                    val items = filterAdapter?.getItems()
                    if (items != null) {
                        if (items.size - 1 == position) edgePaddingLarge else 0
                    } else {
                        edgePaddingSmall
                    }
                }
            )
        )

        // While ignoreScrollEvents is set, onScrolled skips category syncing. The first idle state
        // clears the flag without syncing, so a scroll started by code leaves the chosen category
        // in place.
        getBinding().filterRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ignoreScrollEvents) {
                        ignoreScrollEvents = false
                    } else {
                        syncCategoryScroll()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!ignoreScrollEvents) {
                    syncCategoryScroll()
                }
            }
        })

        categoryAdapter = FilterCategoryAdapter()
        getBinding().categoryRecyclerView.adapter = categoryAdapter
        // 13dp before the first category tab and 13dp after every tab.
        val startPadding = 13.0f.dpToPx(StuckyiApplication.appContext()).toInt()
        val endPadding = 13.0f.dpToPx(StuckyiApplication.appContext()).toInt()
        getBinding().categoryRecyclerView.addItemDecoration(
            LambdaSpacingDecoration(
                { position: Int, _: Int -> if (position == 0) startPadding else 0 },
                { _: Int, _: Int -> endPadding }
            )
        )
        getBinding().categoryRecyclerView.layoutManager = CenterLayoutManager(requireContext(), 0, false)

        // After a hold, the callback applies the current filter to every clip or layer, a centered
        // toast shows for 1500 ms, and the apply-all tooltip is marked as done.
        getBinding().applyAllButton.setOnHoldListener(0.8f) {
            callback.applyToAll()
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.CENTER,
                    getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L
                )
            )
            mediaViewModel.completeApplyAllTooltip()
        }

        ((getBinding().noneLayout).clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { getBinding().noneIcon.alpha == 1.0f }
                .doOnNext {
                    // Tapping None gets here only when noneIcon alpha is exactly 1.0, which is set
                    // while the selected media has a filter. At 0.4 the tap is dropped. Category
                    // taps, further down, are throttled to one per 100 ms.
                    if (mediaViewModel.isPlaying()) {
                        mediaViewModel.pause()
                    }
                }
                .doOnNext { onNoneClicked() }
                .subscribe({ }, { it.printStackTrace() })).addTo(disposables)

        // 카테고리 리스트 컨트롤 관련
        (categoryAdapter!!
                .getViewHolderSubject()
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .map { it.adapterPosition }
                .subscribe({ onCategoryClicked(it) }, { it.printStackTrace() })).addTo(disposables)

        // 필터 구성 리스트 클릭 관련
        val itemClickShare = filterAdapter!!
            .itemClicks()
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { getSelectedMediaHash() != null } // in PIP mode the selected layer's clip (the row already spins)
            .map { holder -> holder.layoutPosition to filterAdapter!!.getItems()!![holder.layoutPosition] }
            .share()

        (itemClickShare
                .filter { it.second.isNone() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ getBinding().noneLayout.callOnClick() }, { })).addTo(disposables)

        (itemClickShare
                .filter { !it.second.isNone() }
                .doOnNext { onFilterItemClicked(it) }
                .observeOn(Schedulers.io())
                .flatMapMaybe { pair -> downloadFilter(pair) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // itemClickShare is shared, so the None and non-None branches each see a click
                    // once. Clicks without a selected media hash are dropped before the map. The
                    // non-None branch marks the category and loading row on the main thread,
                    // downloads on io, then returns to the main thread to pause before
                    // onApplyResult. downloadFilter turns its errors into ApplyResult.Failed, so
                    // the chain stays alive for later taps.
                    if (mediaViewModel.isPlaying()) {
                        mediaViewModel.pause()
                    }
                }
                .subscribe({ onApplyResult(it) }, { })).addTo(disposables)

        (filterAdapter!!
                .itemLongClicks()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { mediaViewModel.getSelectedHash() != null }
                .filter { holder -> filterAdapter?.getItems()?.getOrNull(holder.layoutPosition) != null }
                .map { holder -> filterAdapter!!.getItems()!![holder.layoutPosition] }
                .subscribe({ onFilterLongClicked(it) }, { it.printStackTrace() })).addTo(disposables)

        // The loop started here runs until hideLoadingView sees the first non-empty result. That
        // first result fills both adapters and syncs the selection. Each later one goes through
        // applyFilterListUpdate, so the chosen category, filter and scroll position are kept.
        getBinding().loadingView.apply {
            show()
            setBackgroundResource(R.drawable.template_loading_animation)
            (background as AnimationDrawable).start()
        }

        // 필터 리스트, 컨텐츠 받아오기 관련
        val filterResult = filterViewModel
            .filterResults()
            .filter { it.getFilters().isNotEmpty() }
            .share()

        (filterResult
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFirstFilterResult(it) }, { it.printStackTrace() })).addTo(disposables)

        (filterResult
                .skip(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFilterLoaded(it) }, { it.printStackTrace() })).addTo(disposables)

        // PiP mode uses its own theme, main mode uses active colour -1. Progress spans 0 to 100.
        getBinding().filterStrengthSlider.let { seek ->
            if (isPipMode()) seek.applyPipTheme() else seek.setActiveColor(-1)
            seek.max = 100
            seek.setOnSeekBarChangeListener(object : TextBubbleSeekBar.Listener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress maps to intensity in hundredths: 75 becomes 0.75. The value is
                    // stored per filter id and per media. fromUser is not checked, so progress set
                    // by code is stored the same way.
                    val intensity = progress / 100.0f
                    mediaViewModel.speedSubject.onNext(intensity)
                    val applyState = filterViewModel.getApplyState()
                    getSelectedMediaHash()?.let {
                        applyState.setIntensity(applyState.getFilterId(it), intensity, it)
                        applyState.setMediaIntensity(it, intensity)
                    }
                    navigatorView?.refresh()
                }

                // Playback stops while the user drags, so the preview follows the slider.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (mediaViewModel.isPlaying()) {
                        mediaViewModel.pause()
                    }
                }

                // Returns without a selected hash or a recorded filter trim. The intensity event
                // is logged only for a real filter id (not -1), and its category comes from the
                // GroupTrim source. The trim is committed to the media view model either way.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val applyState = filterViewModel.getApplyState()
                    val hash = getSelectedMediaHash() ?: return
                    val filterId = applyState.getFilterId(hash)
                    val trim = applyState.getFilterTrim(hash) ?: return
                    if (filterId != -1L) {
                        analyticsExecutor.logEvent(
                            EventType.FILTER_INTENSITY,
                            AnalyticsParam(
                                itemId = filterId,
                                intensity = applyState.getIntensity(filterId, hash),
                                categoryId = (trim as GroupTrim).source.categoryId
                            )
                        )
                    }
                    mediaViewModel.updateTrim(trim)
                }
            })
        }

        (Flowable.combineLatest(
                schemeDispatcher.observableConsumable,
                filterViewModel.filterResults().toFlowable(BackpressureStrategy.LATEST)
            ) { pending, result -> pending to result }
                .filter { (pending, result) -> pending.second.isPendable() && result.getFilters().isNotEmpty() }
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleSchemeAction(it) }, { it.printStackTrace() })).addTo(disposables)

        (filterViewModel.hasNoData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it) showNetworkError() }, { })).addTo(disposables)
    }

    private fun setFavoriteBannerVisible(
        visible: Boolean
    ) {
        // Reveals the filter panel at full title opacity and cancels any running fade.
        if (visible) {
            getBinding().filterLayout.show()
            getBinding().filterTitleView.alpha = 1f
            fadeSubscription?.dispose()
        }
    }

    /**
     * The toast reflects the new state, and the favorite syncer then adds or removes the current
     * item.
     */
    private fun favoriteChanged(
        favorite: Boolean
    ) {
        updateFilterToast(favorite)
        filterViewModel.onFavoriteChanged()
        itemFavoriteUpdater.setFavorite(favorite, StoreItemType.FILTER)
    }

    /**
     * Uses vibration as feedback and shows the toast for the new state, which is the opposite of
     * the current one. The favorite is then toggled in the repository. Adding passes the id both
     * alone and as a single-item list.
     */
    private fun onFilterLongClicked(viewItem: FilterViewItem) {
        val id = viewItem.item.id
        loadingHelper?.vibrate()
        val favorite = viewItem.isFavorite()
        updateFilterToast(!favorite)
        filterViewModel.onFavoriteChanged()
        if (favorite) {
            filterViewModel.getFavoriteRepository().removeFavorite(id, StoreItemType.FILTER)
        } else {
            filterViewModel.getFavoriteRepository().addFavorite(id, listOf(id), StoreItemType.FILTER)
        }
    }

    /**
     * Clears the favorite target even when nothing is selected, then returns. With a selection, it
     * removes the filter through the mode's callback, resets the favorite item, re-emits the
     * current frame on seekSubject, sets the id to -1, dims None, clears the list selection and
     * hides the slider.
     */
    private fun onNoneClicked() {
        clearFavoriteTarget()
        val playInfo = getSelectedMediaInfo() ?: return
        callback.clearFilter(playInfo)
        itemFavoriteUpdater.reset()
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
        filterViewModel.getApplyState().setFilterId(playInfo.hash, -1L)
        updateNoneButtonAlpha(playInfo.hash)
        navigatorView?.refresh()
        filterAdapter?.select(-1)
        getBinding().filterStrengthSlider.setGone()
    }

    /**
     * The store tab opens the store page instead of scrolling. Any other tab scrolls the filter
     * list to its first item, centers the tab and moves the selection there, clearing its new
     * badge. categorySelectedSubject fires only when the position actually changed.
     */
    private fun onCategoryClicked(
        pos: Int
    ) {
        val item = categoryAdapter?.getItems()?.getOrNull(pos) ?: return
        if (item.getType() == FilterViewModel.FilterGroupType.STORE) {
            selectFilterPosition(pos)
            onStoreTabClicked()
            return
        }

        scrollToCategory(item.getFirstPosition())
        getBinding().categoryRecyclerView.smoothScrollToPosition(pos)
        val previous = categoryAdapter
            ?.getItems()
            ?.indexOfFirst { it.isSelected() }
            ?: (-1)
        categoryAdapter?.getItems()?.forEach { it.setSelected(false) }
        categoryAdapter?.getItems()
            ?.getOrNull(pos)
            ?.apply {
                if (hasNewBadge()) {
                    filterViewModel.markCategoryViewed(getGroup().id)
                }
                setSelected(true)
                setHasNewBadge(false)
                if (previous != pos) {
                    categorySelectedSubject.onNext(pos)
                }
            }

        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * An open store page is popped first, so at most one exists. In PiP mode the selected layer's
     * trim goes to the store state, in main mode null. The page slides in inside fragmentOthers
     * and joins the child back stack, which hides the bottom menu.
     */
    private fun onStoreTabClicked() {
        if (childFragmentManager.findFragmentByTag(STORE_SEE_ALL_TAG) != null) {
            childFragmentManager.popBackStackImmediate()
        }
        var trim: PipTrim? = null
        if (isPipMode()) {
            getSelectedMediaHash()?.let { hash ->
                trim = mediaViewModel.getPipTrims().firstOrNull { it.source.infoHash == hash }
            }
        }

        StoreEditorState.setEditorState(
            trim,
            EditorMenuType.FILTER
        )

        getBinding().fragmentOthers.show()
        val fragment = StoreSeeAllFragment.newInstance(true, StoreItemType.FILTER)
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200,
            R.anim.slide_to_bottom_200
        )
        transaction.add(getBinding().fragmentOthers.id, fragment, STORE_SEE_ALL_TAG)
        transaction.addToBackStack(STORE_SEE_ALL_TAG)
        transaction.commit()
    }

    /**
     * Acts only while the loader is visible and the result has filters, so later calls do nothing.
     */
    private fun hideLoadingView(state: FilterViewModel.FilterListState) {
        if (getBinding().loadingView.visibility == View.VISIBLE && state.getFilters().isNotEmpty()) {
            getBinding().loadingView.apply {
                // Remove looping animation from template_loading_animation
                (background as? AnimationDrawable)?.stop()
                background = null
                setGone()
            }
        }
    }

    /**
     * Fills both adapters without the scroll compensation of later loads, then selects the current
     * media's filter if a media is selected.
     */
    private fun onFirstFilterResult(
        state: FilterViewModel.FilterListState
    ) {
        hideLoadingView(state)
        filterAdapter?.setItems(state.getFilters())
        categoryAdapter?.setItems(state.getCategories())
        getSelectedMediaHash()?.let { hash ->
            syncFilterSelection(hash)
        }
    }

    private fun onFilterLoaded(
        state: FilterViewModel.FilterListState
    ) {
        hideLoadingView(state)
        applyFilterListUpdate(state)
    }

    /**
     * Keeps the selected category and filter and the scroll position when the filter list is reloaded.
     */
    private fun applyFilterListUpdate(
        state: FilterViewModel.FilterListState
    ) {
        // Returns before touching either adapter when no media is selected, so the list keeps its
        // old items in that case.
        val layout = getBinding().filterRecyclerView.layoutManager as? LinearLayoutManager ?: return
        var newRecentSet: Int? = null
        val hash = getSelectedMediaHash() ?: return
        val filterId = filterViewModel.getApplyState().getFilterId(hash)

        val index = layout.findFirstVisibleItemPosition()
        val last = layout.findLastVisibleItemPosition()

        val rootCategory = categoryAdapter
            ?.getItems()
            ?.firstOrNull { category -> category.isSelected() && state.getCategories().any { it.getGroup().id == category.getGroup().id } }

        // The selected category is kept if it still exists. Otherwise: when the last visible item
        // is the end of the list, the last filter's category is used; otherwise the first visible
        // item's category. Example: 20 items with positions 16 to 19 visible gives the category of
        // item 19.
        val categoryId: Long? =
            if (rootCategory != null)
                rootCategory.getGroup().id
            else if (last >= state.getFilters().size - 1)
                state.getFilters().lastOrNull()?.getCategoryId()
            else
                state.getFilters().getOrNull(index)?.getCategoryId()

        // Matches on both category and id, because the same filter id can sit under the MY
        // category and under its own category.
        val selectedFilterItem = state.getFilters().firstOrNull {
            it.getCategoryId() == categoryId && it.item.id == filterId
        }

        state.getCategories().forEach { category ->
            category.setSelected(categoryId != null && category.getGroup().id == categoryId)
        }

        state.getFilters().forEach { filter ->
            filter.setChecked(selectedFilterItem != null && filter.item.id == selectedFilterItem.item.id)
        }

        filterAdapter?.setItems(state.getFilters())

        // originRecentSet counts MY entries in the incoming state. newRecentSet counts them in the
        // adapter items, read before setItems replaces them.
        val originRecentSet = state.getCategories().firstOrNull { it.getGroup().id == MY_CATEGORY_ID }?.getEntries()?.size ?: 0
        categoryAdapter?.getItems()
            ?.firstOrNull { it.getGroup().id == MY_CATEGORY_ID }
            ?.getEntries()
            ?.let { newRecentSet = it.size }
        categoryAdapter?.setItems(state.getCategories())

        // No scroll fix is needed when neither list has MY entries, or when the list is scrolled
        // to the first item.
        if (originRecentSet == 0 && newRecentSet == null || index == 0) return

        // The MY category's growth shifts the items after it, so the list scrolls by the
        // difference. Example: 5 incoming and 3 current gives 2 × (50dp + 10.5dp) = 121dp. When
        // the current list has no MY entries, the scroll is 24dp + 50dp instead.
        val diff = originRecentSet - (newRecentSet ?: originRecentSet)
        val padding = if (newRecentSet != null && newRecentSet != 0) {
            diff * (itemWidth + itemSpacing)
        } else {
            itemWidthLarge + itemWidth
        }
        getBinding().filterRecyclerView.scrollBy(padding, 0)
    }

    /**
     * Runs once, for the first moment a pendable scheme action and a non-empty filter list are
     * both present. The handler gets a callback that returns true for CategoryTarget actions,
     * which are consumed here, and false for all others.
     */
    private fun handleSchemeAction(
        unit: Pair<Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>, FilterViewModel.FilterListState>
    ) {
        val (handler, schemeAction) = unit.first
        handler.invoke(schemeAction) { action: SchemeAction ->
            if (action is CategoryTarget) {
                if (action.isAvailable) {
                    val itemPosition = filterAdapter?.getItems()?.indexOfFirst { filter ->
                        filter.item.id == action.contentId
                    }
                    // A match (at any position, the first too) is applied. With no match, if the action
                    // carries a categoryId, the list scrolls to that category instead.
                    if (itemPosition != null && itemPosition >= 0) {
                        // Downloads and applies the matching filter through the scheme path, which
                        // also scrolls to it.
                        val data = filterAdapter?.getItems()?.get(itemPosition) as FilterViewItem
                        downloadAndApplyFilter(data.item, itemPosition, data.getCategoryId())
                    } else if (action.categoryId != null) {
                        // With no matching filter, only the category is shown and selected.
                        scrollToFilterItem(action.categoryId!!)
                    }
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside. Its button simulates the
     * cancel click, which runs cancelAction if its take(1) subscription has not fired yet.
     */
    private fun showNetworkError() {
        val builder = ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc))
        builder.setConfirmButton(getString(R.string.ok_btn), builder.defaultConfirmColor) {
            binding?.cancelView?.callOnClick()
        }
        builder.canceledOnTouchOutside = false
        builder.isCancelable = false
        val dialog = ConfirmDialog(builder)
        errorDialog = dialog
        dialog.show()
    }

    private fun onTimelineChanged(
        position: Timeline2
    ) {
        // The timeline is always recorded for saving state. The current-time labels move only when
        // the emission asks for it, while end times are always updated.
        filterViewModel.setTimeline(position.getTimeUs())
        if (position.shouldUpdateTime()) {
            binding?.currentTimeView?.setCurrentTime(position.getTimeUs())
            navigatorView?.setCurrentTime(position.getTimeUs())
        }
        navigatorView?.setEndTime(position.getEndTimeUs())
        binding?.currentTimeView?.setEndTime(position.getEndTimeUs())
    }

    private fun onMediaControlUpdated(
        current: Timeline2
    ) {
        // Enables the playback controls against the current timeline and the project duration.
        getBinding().mediaControlBar.updateEnabled(current.timeline, mediaViewModel.projectDurationUs)
    }

    /**
     * Highlights the newly selected clip in the timeline, syncs both lists to its filter and may
     * show the apply-all tooltip.
     */
    private fun onSelectedHashChanged(
        hash: Int
    ) {
        (navigatorView as? TimelineNavigator)?.updateSelectedIndex(hash)
        syncFilterSelection(hash)
        showApplyAllTooltipIfNeeded()
    }

    private fun showApplyAllTooltipIfNeeded() {
        // Posting puts the tooltip after pending layout, so the button's window position is valid
        // when it is read.
        if (!favoriteBannerShowing && !tooltipShown && mediaViewModel.shouldShowApplyAllTooltip()) {
            getBinding().applyAllButton.post { showApplyAllTooltip() }
            tooltipShown = true
        }
    }

    /**
     * The bubble sits 3dp above the apply-all button's top edge, 12dp from the left, with its
     * arrow 11dp in. It shows for 1500 ms and closes on an outside touch. Dismissing or tapping it
     * runs dismissCallback.
     */
    private fun showApplyAllTooltip() {
        val location = IntArray(2)
        getBinding().applyAllButton.getLocationInWindow(location)
        location[1] -= displayHelper.dpToPx(3.0f)
        val onDismiss = dismissCallback
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                true,
                ToastDisplay.DisplayType.BUBBLE,
                getString(R.string.apply_to_all_tooltip_desc),
                displayHelper.dpToPx(12.0f),
                location[1],
                1500L,
                ToastDisplay.BottomArrowPosition.LEFT,
                displayHelper.dpToPx(11.0f),
                onDismiss = onDismiss,
                onClickListener = onDismiss,
                clearOnTouchOutside = true,
                isFadeOut = false
            )
        )
    }

    /**
     * Filter Listener
     */
    interface FilterMenuListener {
        /**
         * cancelAction calls this when leaving without submitting, and the PiP cancel calls it
         * too.
         */
        fun applyFilter()
        /**
         * onBackPressed calls this. Every implementation pops the fragment.
         */
        fun cancel()
        /**
         * Called after the apply-all button is held.
         */
        fun applyToAll()
        /**
         * Called from onNoneClicked with the selected media, once a media is known to be selected.
         */
        fun clearFilter(mediaPlayInfo: MediaPlayInfo)
        /**
         * Called in onViewCreated before any view is wired.
         */
        fun prepare()
        /**
         * Label of the history entry that submitAction pushes.
         */
        fun historyType(): EditorLabel
    }

    /**
     * Applied carries what onApplyResult needs to update state and the list. Failed keeps only the
     * row position, so the adapter can end that row's download state.
     */
    sealed class ApplyResult {
        class Applied(
            val position: Int,
            val trim: Trim<*>,
            val stickerId: Long,
            val categoryId: Long?
        ) : ApplyResult()

        class Failed(val position: Int) : ApplyResult()
    }

    /**
     * In PiP mode this is the selected layer's infoHash, in main mode the selected clip's hash. It
     * is null when nothing is selected.
     */
    private fun getSelectedMediaHash(): Int? = if (isPipMode())
        pipViewModel.selectedId?.let { mediaViewModel.getPipTrim(it) }?.source?.infoHash
    else
        mediaViewModel.getSelectedHash()

    /**
     * Same split as getSelectedMediaHash, but returns the media info used to apply or clear
     * filters.
     */
    private fun getSelectedMediaInfo(): MediaPlayInfo? = if (isPipMode())
        pipViewModel.selectedId?.let { mediaViewModel.getPipTrim(it) }?.source?.mediaPlayInfo
    else
        mediaViewModel.currentPlayInfo

    private fun clearFavoriteTarget() {
        // -1 with time 0 clears the target, and the refresh makes observers reload.
        filterViewModel.setFavoriteTarget(-1L, 0L)
        filterViewModel.favoriteRefresh().onNext(Unit)
    }

    /**
     * The banner is marked shown as soon as it starts. It fades in, waits 4 seconds, then fades
     * out. doOnTerminate does not run on dispose, so a banner click, which disposes
     * bannerDisposables, skips the fade-out and hides the banner at once.
     */
    private fun showFavoriteBanner() {
        if (filterViewModel.shouldShowFavoriteBanner()) {
            favoriteBannerShowing = true
            filterViewModel.markFavoriteBannerShown()
            (getBinding().favoriteBannerLayout
                    .fadeIn()
                    .delay(4L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { fadeOutFavoriteBanner() }
                    .subscribe()).addTo(bannerDisposables)
        }
    }

    private fun fadeOutFavoriteBanner() {
        (getBinding().favoriteBannerLayout
                .fadeOut()
                .subscribe()).addTo(bannerDisposables)
        // Cleared as soon as the fade-out starts, so the tooltip may show again while the banner
        // is still fading.
        favoriteBannerShowing = false
    }

    private fun onFavoriteBannerClicked() {
        // Cancels the pending wait and any fade before hiding the banner.
        bannerDisposables.dispose()
        getBinding().favoriteBannerLayout.setGone()
        favoriteBannerShowing = false
        filterViewModel.markFavoriteBannerShown()
    }

    private fun isFromTrimMenu(): Boolean {
        // False when there are no arguments.
        return arguments?.getBoolean(KEY_IS_FROM_TRIM_MENU, false) ?: false
    }

    private fun isPipMode(): Boolean {
        return tag == PIP_TAG
    }

    private fun scrollToFilterCentered(
        position: Int
    ) {
        val isCategoryStart = filterAdapter
            ?.getItems()
            ?.getOrNull(position)
            ?.isCategoryStart() == true
        // Centers the item body by subtracting its left inset. Example: 1080px screen, density 3:
        // -27 + 540 - 75 = 438px, or -72 + 540 - 75 = 393px for a category start.
        val offset = if (isCategoryStart) {
            -itemWidthLarge + screenWidth / 2 - itemWidth / 2
        } else {
            -edgePaddingSmall + screenWidth / 2 - itemWidth / 2
        }

        (binding?.filterRecyclerView?.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, offset)
    }

    /**
     * Does nothing when no category has this id. It selects like onCategoryClicked but does not
     * emit on categorySelectedSubject.
     */
    private fun scrollToFilterItem(
        categoryId: Long
    ) {
        val item = categoryAdapter
            ?.getItems()
            ?.firstOrNull { it.id == categoryId }
            ?: return
        val categories = categoryAdapter
            ?.getItems()
            ?: return

        val index = categories.indexOf(item)

        scrollToCategory(item.getFirstPosition())
        getBinding().categoryRecyclerView.smoothScrollToPosition(index)
        categoryAdapter
            ?.getItems()
            ?.forEach { it.setSelected(false) }
        categoryAdapter
            ?.getItems()
            ?.getOrNull(index)
            ?.apply {
                if (hasNewBadge())
                    filterViewModel.markCategoryViewed(getGroup().id)
                setSelected(true)
                setHasNewBadge(false)
            }

        categoryAdapter?.notifyDataSetChanged()
    }

    private fun scrollToCategory(
        position: Int
    ) {
        val items = filterAdapter?.getItems()
        var offset = 0
        // Position 0 keeps offset 0. For a category start, the offset 12dp - 24dp leaves 12dp of
        // the wider gap visible, the same as the list's start margin. At density 3 that is 36 - 72
        // = -36px.
        if (position != 0) {
            if (items?.getOrNull(position)?.isCategoryStart() == true) {
                offset = edgePaddingLarge - itemWidthLarge
            }
        }

        (binding?.filterRecyclerView?.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, offset)
    }

    private fun syncCategoryScroll() {
        val layout = binding?.filterRecyclerView
            ?.layoutManager as? LinearLayoutManager
            ?: return
        val list = filterAdapter?.getItems() ?: return
        val categories = categoryAdapter?.getItems() ?: return

        val firstIndex = layout.findFirstVisibleItemPosition()
        val lastIndex = layout.findLastVisibleItemPosition()

        // When the list end is visible, the last item decides the category. Otherwise the first
        // visible item does, so the last category can still get selected.
        val topFilter = if (lastIndex == list.size - 1)
            list.getOrNull(lastIndex)
        else
            list.getOrNull(firstIndex)
        topFilter ?: return

        val catPos = categories.indexOfFirst { it.id == topFilter.getCategoryId() }
        val category = categoryAdapter?.getItems()?.getOrNull(catPos) ?: return
        // Nothing happens while the category under the scroll is already selected, which keeps
        // steady scrolling from repeating the work.
        if (category.isSelected()) return
        binding?.categoryRecyclerView?.smoothScrollToPosition(catPos)

        val previous = categoryAdapter
            ?.getItems()
            ?.indexOfFirst { it.isSelected() }
            ?: (-1)
        categoryAdapter?.getItems()?.forEach { it.setSelected(false) }
        category.setSelected(true)
        category.setHasNewBadge(false)
        categoryAdapter?.notifyDataSetChanged()
        filterViewModel.markCategoryViewed(category.getGroup().id)

        // The view model hears only real changes of category.
        if (previous != catPos) {
            categorySelectedSubject.onNext(catPos)
        }
    }

    private fun showSearchInput() {
        // Reveals the debug search input, focuses it, hides the search button and opens the
        // keyboard. Does nothing when the input is already visible.
        if ((findCachedView(com.quavetia.stuckyi.R.id.input_layout) as ConstraintLayout).visibility != View.VISIBLE) {
            (findCachedView(com.quavetia.stuckyi.R.id.input_layout) as ConstraintLayout).show()
            (findCachedView(com.quavetia.stuckyi.R.id.search_edit) as EditText).requestFocus()
            (findCachedView(com.quavetia.stuckyi.R.id.fab_search) as FloatingActionButton?)?.setGone()
            KeyboardUtils.showKeyboard(requireContext(), findCachedView(com.quavetia.stuckyi.R.id.search_edit) as EditText)
        }
    }

    private fun selectFilterPosition(pos: Int) {
        val selectedCategory = categoryAdapter?.getItems()?.get(pos) ?: return
        // STORE maps to page id -2 and MY to -1. Every other category uses its own id.
        val pageId = when (selectedCategory.getType()) {
            FilterViewModel.FilterGroupType.STORE -> -2L
            FilterViewModel.FilterGroupType.MY -> -1L
            else -> selectedCategory.id
        }

        filterViewModel.setSelectedCategory(pageId)
    }

    /**
     * Runs on the main thread before the download. ignoreScrollEvents is set first, so centering
     * the tapped row does not reselect a category. Falls back to index 0 only when the category
     * adapter is null.
     */
    private fun onFilterItemClicked(pair: Pair<Int, FilterViewItem>) {
        val categoryId = pair.second.getCategoryId()
        val index = categoryAdapter?.getItems()?.indexOfFirst { it.id == categoryId } ?: 0
        ignoreScrollEvents = true
        getBinding().categoryRecyclerView.smoothScrollToPosition(index)
        categoryAdapter?.getItems()?.forEach { it.setSelected(false) }
        categoryAdapter?.getItems()
            ?.getOrNull(index)
            ?.apply {
                if (hasNewBadge()) {
                    filterViewModel.markCategoryViewed(getGroup().id)
                }
                setSelected(true)
                setHasNewBadge(false)
            }
        categoryAdapter?.notifyDataSetChanged()
        scrollToFilterCentered(pair.first)
        filterAdapter?.setLoading(pair.first)
    }

    private fun downloadFilter(pair: Pair<Int, FilterViewItem>): MaybeSource<ApplyResult> {
        val (position, viewItem) = pair
        val categoryId = viewItem.getCategoryId()
        // A download event is logged only when the row was not already selected.
        if (!viewItem.isSelected) {
            analyticsExecutor.logEvent(
                EventType.FILTER_DOWNLOAD,
                AnalyticsParam(itemId = viewItem.item.id, categoryId = categoryId)
            )
        }
        // Downloads, loads the sticker at the item's version (0 when unknown), builds the
        // intensity triple and applies it. Errors become Failed, so the click stream is not
        // terminated.
        return filterViewModel.download(viewItem.item)
            .flatMap { filterId -> filterViewModel.loadSticker(filterId, viewItem.item.version ?: 0L) }
            .map { toStickerTriple(it) }
            .flatMap { triple -> applySticker(position, categoryId, triple) }
            .onErrorResumeNext { e: Throwable ->
                e.printStackTrace()
                Maybe.just<ApplyResult>(ApplyResult.Failed(position))
            }
    }

    private fun toStickerTriple(pair: Pair<String, Sticker>): Triple<String, Sticker, Float> {
        val (path, sticker) = pair
        val filterValue = sticker.filterValue
        // Stores the sticker's intensity setup: a missing or 0 back value becomes 100 (60 stays
        // 60), and enabled defaults to false.
        if (filterValue != null) {
            val back = filterValue.intensity?.back ?: 0
            val intensity = if (back == 0) 100 else back
            val enabled = filterValue.intensity?.enabled ?: false
            filterViewModel.getApplyState().setIntensityConfig(sticker.stickerId, intensity, enabled)
        }
        // Expects a selected media hash. The tap path filters out clicks without one.
        val intensity = filterViewModel.getApplyState().getIntensity(sticker.stickerId, getSelectedMediaHash()!!)
        return Triple(path, sticker, intensity)
    }

    private fun applySticker(
        position: Int,
        categoryId: Long,
        triple: Triple<String, Sticker, Float>
    ): Maybe<ApplyResult> {
        val (path, sticker, intensity) = triple
        // An empty path or the EMPTY sticker counts as a failure without calling the view model.
        return if (path.isNotEmpty() && sticker != Sticker.EMPTY) {
            mediaViewModel.applyFilter(path, sticker.items, intensity, mediaPlayInfo ?: getSelectedMediaInfo(), categoryId = categoryId)
                .map<ApplyResult> { trim -> ApplyResult.Applied(position, trim, sticker.stickerId, categoryId) }
        } else {
            Maybe.just(ApplyResult.Failed(position))
        }
    }

    private fun onApplyResult(result: ApplyResult) {
        // Without a selected hash the result is dropped, including the row's download state.
        val hash = getSelectedMediaHash() ?: return
        navigatorView?.refresh()
        val applyState = filterViewModel.getApplyState()
        when (result) {
            is ApplyResult.Applied -> {
                // An EmptyTrim result is shown like a failure: the favorite item is reset and the
                // row ends without a selection.
                if (result.trim is EmptyTrim) {
                    itemFavoriteUpdater.reset()
                    filterAdapter?.onDownloadFinished(result.position, false, true)
                    return
                }
                // The favorite banner is offered only when the applied filter differs from the
                // current favorite item.
                if (itemFavoriteUpdater.getCurrentItemId() != result.stickerId) {
                    itemFavoriteUpdater.setItem(result.stickerId, StoreItemType.FILTER)
                    showFavoriteBanner()
                }
                // The filter id must be set before logging, because logFilterApply reads it back
                // from the apply state.
                applyState.setFilterId(hash, result.stickerId)
                logFilterApply(hash, result)
                filterViewModel.selectFilter(hash, applyState.getFilterId(hash))
                val intensityEnabled = applyState.isIntensityEnabled(applyState.getFilterId(hash))
                filterAdapter?.onDownloadFinished(result.position, true, intensityEnabled)
                updateIntensitySlider(hash, intensityEnabled)
                updateNoneButtonAlpha(hash)
                filterAdapter!!.select(result.position)
                // The previous filter trim is read and its group refreshed before the new trim
                // replaces it in the apply state.
                val trim = applyState.getFilterTrim(hash)
                if (trim is GroupTrim) {
                    mediaViewModel.refreshTrims(trim.source.trimList)
                }
                applyState.setFilterTrim(hash, result.trim)
            }

            is ApplyResult.Failed -> {
                itemFavoriteUpdater.reset()
                filterAdapter?.onDownloadFinished(result.position, false, true)
            }
        }
    }

    /**
     * Same steps as onApplyResult, but the filter id is set before the favorite check. It also
     * scrolls so the applied row sits mid-list, at half the list width minus 25dp (half the 50dp
     * item). Example: 1080px width at density 3 gives 540 - 75 = 465px.
     */
    private fun onSchemeApplyResult(position: Int, result: ApplyResult) {
        val hash = getSelectedMediaHash() ?: return
        navigatorView?.refresh()
        val applyState = filterViewModel.getApplyState()
        when (result) {
            is ApplyResult.Applied -> {
                if (result.trim is EmptyTrim) {
                    itemFavoriteUpdater.reset()
                    filterAdapter?.onDownloadFinished(result.position, false, true)
                    return
                }
                applyState.setFilterId(hash, result.stickerId)
                if (itemFavoriteUpdater.getCurrentItemId() != result.stickerId) {
                    itemFavoriteUpdater.setItem(result.stickerId, StoreItemType.FILTER)
                    showFavoriteBanner()
                }
                logFilterApply(hash, result)
                filterViewModel.selectFilter(hash, applyState.getFilterId(hash))
                val intensityEnabled = applyState.isIntensityEnabled(applyState.getFilterId(hash))
                filterAdapter?.onDownloadFinished(result.position, true, intensityEnabled)
                updateIntensitySlider(hash, intensityEnabled)
                updateNoneButtonAlpha(hash)
                filterAdapter!!.select(result.position)
                val trim = applyState.getFilterTrim(hash)
                if (trim is GroupTrim) {
                    mediaViewModel.refreshTrims(trim.source.trimList)
                }
                applyState.setFilterTrim(hash, result.trim)
                val offset = getBinding().filterRecyclerView.width / 2 -
                        25.dpToPxFloat(StuckyiApplication.appContext()).toInt()
                (getBinding().filterRecyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, offset)
            }

            is ApplyResult.Failed -> {
                itemFavoriteUpdater.reset()
                filterAdapter?.onDownloadFinished(result.position, false, true)
            }
        }
    }

    /**
     * Logs the id currently in the apply state, tagged with the tab (main or pip) and the media
     * hash.
     */
    private fun logFilterApply(hash: Int, result: ApplyResult.Applied) {
        analyticsExecutor.logEvent(
            EventType.FILTER_APPLY,
            AnalyticsParam(
                itemId = filterViewModel.getApplyState().getFilterId(hash),
                eventKey = hash,
                tabName = if (isPipMode()) "pip" else "main",
                categoryId = result.categoryId
            )
        )
    }

    private fun updateIntensitySlider(hash: Int, intensityEnabled: Boolean) {
        val applyState = filterViewModel.getApplyState()
        if (intensityEnabled) {
            // Intensity 0.4 becomes progress 40. The recommended mark comes from the applied
            // filter.
            getBinding().filterStrengthSlider.progress = (applyState.getMediaIntensity(hash) * 100).toInt()
            getBinding().filterStrengthSlider.setRecommendProgress(
                applyState.getRecommendedIntensity(applyState.getFilterId(hash))
            )
            getBinding().filterStrengthSlider.show()
            getBinding().filterStrengthSlider.showBubble()
        } else {
            getBinding().filterStrengthSlider.setGone()
        }
    }

    /**
     * Scheme path. It repeats the download and apply chain without the download event and without
     * turning errors into Failed, so an error is only printed.
     */
    private fun downloadAndApplyFilter(
        view: SpecialFilterView,
        position: Int,
        categoryId: Long
    ) {
        (filterViewModel.download(view)
                .flatMap { filterId -> filterViewModel.loadSticker(filterId, view.version ?: 0L) }
                .map { toStickerTriple(it) }
                .flatMap { triple -> applySticker(position, categoryId, triple) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSchemeApplyResult(position, it) }, { it.printStackTrace() })).addTo(disposables)
    }

    /**
     * Selects the filter and the category of the given media in both lists.
     */
    private fun syncFilterSelection(hash: Int, categoryPosition: Int = -1) {
        var categoryIndex = categoryPosition
        val applyState = filterViewModel.getApplyState()
        val filterId = applyState.getFilterId(hash)
        var categoryId = -1L
        // No filter: hide the slider, reset favorites and dim None. The list then scrolls to the
        // first item of the category after MY, and the non-MY category holding that item is
        // selected.
        if (filterId == -1L) {
            filterAdapter?.select(-1)
            getBinding().filterStrengthSlider.setGone()
            itemFavoriteUpdater.reset()
            getBinding().noneIcon.alpha = 0.4f
            val categories = categoryAdapter?.getItems()
            if (categories != null) {
                val myIndex = categories.indexOfFirst { it.id == MY_CATEGORY_ID }
                // Requires a MY category that is not last in the list.
                if (myIndex != -1 && categories.size > myIndex + 1) {
                    val firstPosition = categories[myIndex + 1].getFirstPosition()
                    if (firstPosition >= 0 && firstPosition < (filterAdapter?.itemCount ?: 0)) {
                        getBinding().filterRecyclerView.scrollToPosition(firstPosition)
                        val selectedIndex = categories.indexOfFirst { category ->
                            val entry = category.getEntries().firstOrNull { entry ->
                                val item = filterAdapter?.getItems()?.get(firstPosition)
                                item != null && entry.getFilter().id == item.item.id
                            }
                            entry != null && category.id != MY_CATEGORY_ID
                        }
                        if (selectedIndex != -1) {
                            categories.forEach { it.setSelected(false) }
                            categories.getOrNull(selectedIndex)?.setSelected(true)
                            categoryAdapter?.notifyItemChanged(selectedIndex)
                        }
                    }
                }
            }
        } else {
            val filters = filterAdapter!!.getItems()!!
            val filterIndex: Int
            // With a category given, the filter is first searched for in that category. If it is
            // missing, or with the default -1, the first non-MY occurrence and its category are
            // used.
            if (categoryIndex != -1) {
                categoryAdapter?.getItems()?.getOrNull(categoryIndex)?.getGroup()?.let { categoryId = it.id }
                var index = filters.indexOfFirst { it.getCategoryId() == categoryId && it.item.id == filterId }
                if (index == -1) {
                    index = filters.indexOfFirst { it.getCategoryId() != MY_CATEGORY_ID && it.item.id == filterId }
                    categoryIndex = categoryAdapter!!.getItems()!!.indexOfFirst { category ->
                        category.getGroup().id != MY_CATEGORY_ID &&
                                category.getEntries().firstOrNull { it.getFilter().id == filterId } != null
                    }
                }
                filterIndex = index
            } else {
                filterIndex = filters.indexOfFirst { it.getCategoryId() != MY_CATEGORY_ID && it.item.id == filterId }
                categoryIndex = categoryAdapter!!.getItems()!!.indexOfFirst { category ->
                    category.getGroup().id != MY_CATEGORY_ID &&
                            category.getEntries().firstOrNull { it.getFilter().id == filterId } != null
                }
            }

            val intensityEnabled = applyState.isIntensityEnabled(filterId)
            // The favorite banner is offered only when the selected filter differs from the
            // current favorite item.
            if (itemFavoriteUpdater.getCurrentItemId() != filterId) {
                itemFavoriteUpdater.setItem(filterId, StoreItemType.FILTER)
                showFavoriteBanner()
            }
            if (filterIndex != -1) {
                filterAdapter!!.getItems()!![filterIndex].setIntensityEnabled(intensityEnabled)
                // None rows are never selected or centered.
                if (!filterAdapter!!.getItems()!![filterIndex].isNone()) {
                    filterAdapter?.select(filterIndex)
                    // Set before centering, so the category picked above is not overwritten by the
                    // scroll listener.
                    ignoreScrollEvents = true
                    scrollToFilterCentered(filterIndex)
                }
            }
            if (categoryIndex != -1) {
                categoryAdapter?.getItems()!!.forEach { it.setSelected(false) }
                categoryAdapter?.getItems()
                    ?.getOrNull(categoryIndex)
                    ?.apply {
                        if (hasNewBadge()) {
                            filterViewModel.markCategoryViewed(getGroup().id)
                        }
                        setSelected(true)
                        setHasNewBadge(false)
                    }
                categoryAdapter?.notifyDataSetChanged()
                getBinding().categoryRecyclerView.smoothScrollToPosition(categoryIndex)
            }
            if (intensityEnabled) {
                getBinding().filterStrengthSlider.show()
            } else {
                getBinding().filterStrengthSlider.setGone()
            }
            getBinding().noneIcon.alpha = 1.0f
        }
        // Runs in both branches, so the slider always shows the stored intensity and
        // recommendation for this filter and media. The bubble shows only when the slider is
        // visible.
        getBinding().filterStrengthSlider.progress = (applyState.getIntensity(filterId, hash) * 100).toInt()
        getBinding().filterStrengthSlider.setRecommendProgress(applyState.getRecommendedIntensity(filterId))
        if (getBinding().filterStrengthSlider.visibility == View.VISIBLE) {
            getBinding().filterStrengthSlider.showBubble()
        }
    }

    private fun updateNoneButtonAlpha(hash: Int?) {
        if (hash == null) return
        // None is fully opaque only while a filter is applied. The None click stream accepts taps
        // only at that opacity.
        if (filterViewModel.getApplyState().getFilterId(hash) != -1L) {
            getBinding().noneIcon.alpha = 1f
        } else {
            getBinding().noneIcon.alpha = .4f
        }
    }

    private fun onFavoriteUiUpdate(update: FavoriteSyncer.FavoriteUpdateResult) {
        // Shows or hides the favorite toggle. A category id in the update becomes the favorite
        // target, stamped with the current time.
        if (update.isVisible()) {
            getBinding().favoriteView.setFavorite(update.isFavorite)
            getBinding().favoriteView.show()
        } else {
            getBinding().favoriteView.setGone()
        }

        update.getCategoryId()?.let {
            filterViewModel.setFavoriteTarget(it, System.currentTimeMillis())
        }

        if (update.needsRefresh()) {
            filterViewModel.favoriteRefresh().onNext(Unit)
        }
    }

    private fun updateFilterToast(isFavorite: Boolean) {
        // Each toast shows only while the view model allows it and is then marked shown.
        if (isFavorite) {
            if (filterViewModel.shouldShowFavoriteOnToast()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        true,
                        ToastDisplay.DisplayType.TOP,
                        getString(R.string.project_favorite_on_toast_desc),
                        displayMills = 2000L,
                        background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1
                    )
                )
                filterViewModel.markFavoriteOnToastShown()
            }
        } else if (filterViewModel.shouldShowFavoriteOffToast()) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    ToastDisplay.DisplayType.TOP,
                    getString(R.string.project_favorite_off_toast_desc),
                    displayMills = 2000L,
                    background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                    textColor = -1
                )
            )
            filterViewModel.markFavoriteOffToastShown()
        }
    }

    private fun resizeFilterLayout(isDetail: Boolean) {
        val params = getBinding().filterLayout.layoutParams as ConstraintLayout.LayoutParams
        // Uses 372dp when the timeline is expanded and 232dp otherwise, read again from
        // mediaViewModel.
        params.height =
            if (mediaViewModel.isTimelineExpanded()) {
                372.dpToPxFloat(requireContext())
            } else {
                232.dpToPxFloat(requireContext())
            }
                .toInt()
        getBinding().filterLayout.layoutParams = params
    }

    private fun resizeNavigationArea(isDetail: Boolean) {
        val params = getBinding().navigationArea.layoutParams as ConstraintLayout.LayoutParams
        // Uses the expand or collapse dimension for the navigation area height.
        params.height = (
                if (isDetail) {
                    resources.getDimension(R.dimen.navigation_area_height_expand)
                } else {
                    resources.getDimension(R.dimen.navigation_area_height_collapse)
                }
                ).toInt()
        getBinding().navigationArea.layoutParams = params
    }

    private fun setupNavigator() {
        // Created only once and reused. The cast requires the factory to return a
        // TimelineNavigator for the FILTER menu.
        if (navigatorView == null) {
            navigatorView = NavigatorFactory.create(
                EditorMenuType.FILTER,
                getBinding().timelineView,
                mediaViewModel
            ) as TimelineNavigator
        }
        val navigator = navigatorView as? TimelineNavigator ?: return
        navigator.setFrameProvider(frameThumbnailProvider)
        navigator.refreshLayout()
        if (!isPipMode()) {
            navigator.updateSelectedIndex(mediaViewModel.getSelectedHash())
        }
        // Resolves the start of the selected clip's trim, since that clip is present.
        if (mediaViewModel.getSelectedHash() != null) {
            mediaViewModel.resolveTrimStart(mediaViewModel.getSelectedHash()!!, false)
        }
        navigator.setFrameProvider(frameThumbnailProvider)
        navigator.setCurrentTime(filterViewModel.getTimeline())
        binding?.currentTimeView?.setCurrentTime(filterViewModel.getTimeline())

        navigator.setPlayheadCommitListener { timeline ->
            mediaViewModel.positionEvents.onNext(timeline)
        }
        // Choosing a clip makes it the play target and the selection, then scrolls to its trim
        // start.
        navigator.setSelectListener { hash ->
            mediaViewModel.setPlayTarget(MediaTarget.MEDIA)
            mediaViewModel.setSelectedInfo(hash)
            if (hash != null) {
                navigator.scrollTo(mediaViewModel.resolveTrimStart(hash, false))
            }
        }
        navigator.setPlayheadMoveListener { timeline, restartPlay ->
            mediaViewModel.seekTo(timeline, restartPlay)
            binding?.currentTimeView?.setCurrentTime(timeline)
        }
        navigator.setOnTrimTimeChangedListener { hash, playPoint ->
            mediaViewModel.applyTrimTime(hash, playPoint)
        }
        // Names are cached per filter id in the apply state's map. A filter missing from the list
        // is cached as "", so later calls return "" rather than looking it up again. Returns null
        // with no filter or an empty list.
        navigator.setFilterNameProvider { hash ->
            val applyState = filterViewModel.getApplyState()
            var name: String? = null
            if (applyState.getFilterId(hash) != -1L) {
                if (filterAdapter?.getItems()?.isEmpty() != true) {
                    val groupId = applyState.getFilterId(hash)
                    if (applyState.getFilterNames()[groupId] == null) {
                        applyState.getFilterNames()[groupId] =
                            filterAdapter?.getItems()?.firstOrNull { it.item.id == groupId }?.item?.name ?: ""
                    }
                    name = applyState.getFilterNames()[groupId]
                }
            }
            name
        }
        navigator.setOnScrollStart {
            mediaViewModel.setUserSeeking(false)
        }
        navigator.setOnSelectionChangedListener { selected, trimId ->
            trimId?.let { mediaViewModel.setTrimSelected(it, selected) }
        }
    }

    private fun setupPipNavigator() {
        // A new navigator is built on every call. It gets no listeners when no layer is selected
        // or the layer's trim is missing.
        navigatorView = NavigatorFactory.create(
            EditorMenuType.PIP,
            getBinding().timelineView,
            mediaViewModel
        ) as VideoTrimNavigator
        val firstPipId = pipViewModel.selectedId ?: return
        val trim = mediaViewModel.getPipTrim(firstPipId) ?: return
        val pipNavigator = navigatorView as? VideoTrimNavigator ?: return
        pipNavigator.refreshMenuContent()
        pipNavigator.refreshLayout()
        pipNavigator.setFrameProvider(frameThumbnailProvider)
        pipNavigator.setOnTimeChangeListener { timeline, restartPlay, _, _ ->
            if (getBinding().currentTimeView != null) {
                mediaViewModel.seekTo(timeline, restartPlay)
                getBinding().currentTimeView?.setCurrentTime(timeline)
            }
        }
        pipNavigator.setOnSelectionChanged { hash ->
            mediaViewModel.setSelectedInfo(hash)
            if (hash != null) {
                pipNavigator.scrollTo(mediaViewModel.resolveTrimStart(hash, false))
            }
        }
        pipNavigator.setOnSeekListener { timeline ->
            mediaViewModel.positionEvents.onNext(timeline)
        }
        pipNavigator.setOnTrimTimeChange { hash, playPoint ->
            mediaViewModel.applyTrimTime(hash, playPoint)
        }
        // Dragging stops user seeking. Releasing refreshes the preview only if it is marked dirty,
        // keeping the current play state.
        pipNavigator.setOnDragStateListener { dragging ->
            if (dragging) mediaViewModel.setUserSeeking(false)
            else if (mediaViewModel.isPreviewDirty()) {
                mediaViewModel.refreshPreview(mediaViewModel.isPlaying())
            }
        }
        // Starts at the last timeline the transition flow holds, or 0 when it has none.
        pipNavigator.setCurrentTime(
            mediaViewModel.transitionFlow.value?.getTimeUs() ?: 0L
        )
        getBinding().currentTimeView?.setCurrentTime(
            mediaViewModel.transitionFlow.value?.getTimeUs() ?: 0L
        )
        pipNavigator.setOnTrimHandleListener { trimId, deltaUs, isLeft ->
            adjustPipTrimDuration(trimId, deltaUs, isLeft)
        }
        // Only the selected layer's trim is editable and focused here.
        pipNavigator.setTrimsForEdit(listOf(trim))
        pipNavigator.setFocusedTrimId(trim.id)
        pipNavigator.setSelectedLayer((trim as PipTrim).source.infoHash)
        pipNavigator.scrollToFocused()
        pipNavigator.setOnTrimDragListener { trimId, deltaUs, layer ->
            onPipTrimMoved(pipNavigator, trimId, deltaUs, layer)
        }

        // After a move, the moved trim is focused and the current position is re-emitted. That
        // re-runs onTimelineChanged and onMediaControlUpdated.
        pipNavigator.setOnTrimMoveListener { trimId, _, _ ->
            val changedTrim = mediaViewModel.getPipTrim(trimId) ?: return@setOnTrimMoveListener
            (navigatorView as VideoTrimNavigator).setFocusedTrimId(trimId)
            (navigatorView as VideoTrimNavigator).setSelectedLayer((changedTrim as PipTrim).source.infoHash)

            val position = mediaViewModel.transitionFlow.value
            if (position != null) {
                mediaViewModel.transitionFlow.onNext(position)
            }
        }
        pipNavigator.setOnTrimSelectListener { selected, trimId ->
            trimId?.let { mediaViewModel.setTrimSelected(it, selected) }
        }
        pipNavigator.setOnLayerTrimChanged { layerTrimParam ->
            mediaViewModel.layerTrimParam.onNext(layerTrimParam)
        }
    }

    /**
     * Checks the new start before moving. Example: start 2,000,000µs plus delta 500,000 gives
     * 2,500,000. A failed check shows the reason and cancels the drag. Otherwise the trim shifts
     * to the new start and layer, its motion is refit, and the navigator and playback jump to the
     * new start.
     */
    private fun onPipTrimMoved(navigator: BaseNavigator, trimId: Int, deltaUs: Long, layer: Int) {
        val trim = mediaViewModel.getPipTrims()
            .firstOrNull { it.id == trimId }
            ?: return

        val nav = navigatorView as VideoTrimNavigator

        val result = nav.buildTrimSelection(
            trim.anchor.startPresentationTimeUsInWorld + deltaUs,
            trim.anchor.duration,
            TrimType.Pip,
            DecorationMatcherProvider.matcherFactory().invoke(trim)
        )
        if (result is Outcome.Failure) {
            mediaViewModel.showToast(result.reason.labelForMenu(EditorMenuType.PIP))
            navigatorView?.cancelTrim()
            return
        }

        val moved = mediaViewModel.shiftTrim(trimId, TrimType.Pip, trim.anchor.startPresentationTimeUsInWorld + deltaUs, layer).second as Trim<*>? ?: return

        (moved as? PipTrim)?.adjustMotionDuration()
        mediaViewModel.updateTrim(moved)

        (navigator as VideoTrimNavigator).updateTrim(moved, true, null)
        navigator.scrollTo(moved.anchor.startPresentationTimeUsInWorld)
        mediaViewModel.seekPlayback(
            moved.anchor.startPresentationTimeUsInWorld,
            force = true
        )
    }

    /**
     * updateTimeline is true for the left handle: the start moves by the delta and the duration
     * shrinks by it. Example: 1s start, 4s duration, +0.5s gives 1.5s and 3.5s. For the right
     * handle only the duration grows, to 4.5s. The new range is checked before anything changes.
     */
    private fun adjustPipTrimDuration(
        pipHashCode: Int,
        layerDeltaTimeUs: Long,
        updateTimeline: Boolean,
        action: EditorLabel = EditorLabel.PipLabel.TrimPipToastLabel,
        notify: Boolean = false
    ) {
        val trim = mediaViewModel.getPipTrims().firstOrNull { it.id == pipHashCode } ?: return

        var trimStart = trim.anchor.startPresentationTimeUsInWorld
        val trimDuration = trim.anchor.duration
        val newDuration: Long

        if (updateTimeline) {
            trimStart += layerDeltaTimeUs
            newDuration = trimDuration - layerDeltaTimeUs
        } else {
            newDuration = trimDuration + layerDeltaTimeUs
        }

        val nav = navigatorView as VideoTrimNavigator

        val result = nav.buildTrimSelection(
            trimStart,
            newDuration,
            TrimType.Pip,
            DecorationMatcherProvider.matcherFactory().invoke(trim)
        )
        if (result is Outcome.Failure) {
            mediaViewModel.showToast(result.reason.labelForMenu(EditorMenuType.PIP))
            navigatorView?.cancelTrim()
            return
        }

        val oldDuration = trim.anchor.duration

        // The returned trim and its extracted media trim info are both required. If either is
        // missing, nothing is updated.
        val trim2 = mediaViewModel.moveTrim(
            pipHashCode,
            TrimType.Pip,
            layerDeltaTimeUs,
            updateTimeline,
            true
        ).second as Trim<*>? ?: return

        val trimInfo = mediaViewModel.extractMediaAt(
            (trim2 as PipTrim).source.infoHash,
            layerDeltaTimeUs,
            updateTimeline
        )
            ?.first
            ?.trimInfo
            ?: return

        (trim2 as? PipTrim)?.let {
            // Matches the trim info, scales motion from the old duration to the new one, drops key
            // frames past the new end and syncs the layer's filter.
            it.matchTrimInfo(trimInfo)
            it.adjustMotionDuration(oldDuration, it.anchor.duration)
            mediaViewModel.updateTrim(it)
            it.source.keyFrameModel?.removeAllAfterTime(it.anchor.duration)
            mediaViewModel.syncPipFilter(it, false)
        }
        (navigatorView as VideoTrimNavigator).updateTrim(trim2, true, null)
        var timelineForListener: Long
        // Left handle: scroll and seek to the new start. Right handle: go to the new end, limited
        // to the project duration. Example: an end of 12s in a 10s project gives 10s.
        if (updateTimeline) {
            timelineForListener = trim2.anchor.startPresentationTimeUsInWorld
        } else {
            timelineForListener = trim2.anchor.endPresentationTimeUs
            if (timelineForListener > mediaViewModel.projectDurationUs) {
                timelineForListener = mediaViewModel.projectDurationUs
            }
        }
        (navigatorView as VideoTrimNavigator).scrollTo(timelineForListener)
        mediaViewModel.refreshTrims(listOf(trim2))
        mediaViewModel.seekTo(
            timelineForListener,
            forceUpdate = true,
            updateMediaLayer = notify
        )
    }

    /**
     * The search text is read as a filter id. Non-numeric text only prints the error. A found id
     * is highlighted and scrolled to. Afterwards the search button shows again and the input
     * hides.
     */
    private fun onDebugSearch(pair: Pair<String, List<FilterViewItem>>) {
        val (search, filters) = pair
        KeyboardUtils.hideKeyboard(findCachedView(com.quavetia.stuckyi.R.id.search_edit) as EditText)

        val id: Long? = try {
            search.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (id != null) {
            val index = filters.indexOfFirst { it.item.id == id }
            if (index != -1) {
                filterAdapter?.highlight(index)
                getBinding().filterRecyclerView.scrollToPosition(index)
            }
        }

        val fab = findCachedView(com.quavetia.stuckyi.R.id.fab_search) as FloatingActionButton?
        if (fab != null && fab.visibility != View.VISIBLE) {
            (findCachedView(com.quavetia.stuckyi.R.id.fab_search) as View?)?.show()
            (findCachedView(com.quavetia.stuckyi.R.id.input_layout) as ConstraintLayout?)?.setInvisible()
        }
    }

    /**
     * Inflates the debug search, pans the window for the keyboard and runs a search on the Enter
     * key or the search button. withLatestFrom drops searches until filterResults has emitted
     * once. The floating button reopens the input.
     */
    private fun setupDebugSearch() {
        if (!DebugSettings.isDebugMode()) return
        getBinding().debugSearchStub.show()
        (findCachedView(com.quavetia.stuckyi.R.id.debug_search_layout) as ConstraintLayout?)?.show()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val searchSubject: Subject<Unit> = PublishSubject.create()
        (findCachedView(com.quavetia.stuckyi.R.id.search_edit) as EditText)
            .setOnKeyListener { _, keycode, event ->
                if (event.action == android.view.KeyEvent.ACTION_DOWN &&
                    keycode == android.view.KeyEvent.KEYCODE_ENTER) {
                    searchSubject.onNext(Unit)
                    true
                } else {
                    false
                }
            }

        val searchButton = findCachedView(com.quavetia.stuckyi.R.id.search_go) as Button
        (Observable.merge(searchButton.clicks(), searchSubject)
                .throttleFirst(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { (findCachedView(com.quavetia.stuckyi.R.id.search_edit) as EditText).text.toString() }
                .withLatestFrom(filterViewModel.filterResults()) { search, result -> search to result.getFilters() }
                .subscribe({ onDebugSearch(it) }, { it.printStackTrace() })).addTo(disposables)

        (findCachedView(com.quavetia.stuckyi.R.id.debug_search_layout) as ViewGroup?)
            ?.findViewById<FloatingActionButton>(com.quavetia.stuckyi.R.id.fab_search)
            ?.let { fab ->
                (fab.clicks()
                        .throttleFirst(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { (findCachedView(com.quavetia.stuckyi.R.id.input_layout) as ConstraintLayout?) != null }
                        .subscribe({ showSearchInput() }, { it.printStackTrace() })).addTo(disposables)
            }
    }
}
