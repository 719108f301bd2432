/*
 * Base fragment for timeline sub-menu editors. It inflates a subclass binding and the shared
 * timeline editor views, builds a timeline navigator for the menu type, and wires view model
 * streams (playhead, media info, play state, timeline size) into the navigator, the control bar
 * and a horizontal menu list. Item clicks, the back button and play controls go through Rx
 * pipelines into abstract hooks such as onItemSelected and popSubMenu; every subscription sits in
 * one CompositeDisposable that onDestroyView clears. A child back-stack listener sets the control
 * bar's state. Clip reversal runs on a single-thread executor and reports progress and results
 * through subjects that bindReverse handles on the main thread.
 */
package unnamed

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.animation.LayoutTransition
import android.graphics.drawable.AnimationDrawable
import android.media.MediaCodec
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.RequestManager
import com.linecorp.kuru.utils.StringUtils
import com.quavetia.plugin.media.codec.common.VideoFileChecker
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.common.view.navigator.EditMediaNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.NavigatorFactory
import com.quavetia.stuckyi.common.view.navigator.ThumbnailNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TrackType2
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.pip.PipEditorFragment
import com.quavetia.stuckyi.presentation.viewmodel.logMenuType
import com.quavetia.stuckyi.presentation.viewmodel.mediaPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.runOnMain
import com.quavetia.stuckyi.presentation.viewmodel.setReverse
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * T is the subclass's own view binding. Back presses arrive through onBackPressed from
 * BackPressHandler.
 */
abstract class SubMenuFragment<T : ViewBinding> : DaggerFragment(), BackPressHandler {

    /**
     * Set in onCreateView and set to null at the end of onDestroyView. The private setter means
     * only this class changes it.
     */
    protected var bindingOrNull: T? = null
        private set
    /**
     * Throws a NullPointerException when read before onCreateView or after onDestroyView. binding
     * below returns the same value.
     */
    val requireBinding: T
        get() = bindingOrNull!!
    val binding: T
        get() = bindingOrNull!!

    /**
     * Built by createCommonBinding from the root of the subclass binding, so it has the same
     * lifetime as bindingOrNull.
     */
    protected var commonBindingOrNull: TimelineEditorBinding? = null
        private set
    val requireCommonBinding: TimelineEditorBinding
        get() = commonBindingOrNull!!
    val commonBinding: TimelineEditorBinding
        get() = commonBindingOrNull!!

    /**
     * onDestroyView clears this composite but does not dispose it, so the next onViewCreated can
     * add new subscriptions to it.
     */
    val disposables = CompositeDisposable()
    /**
     * Built from editorMenuType in onViewCreated only while null, and reset to null in
     * onDestroyView, so each new view gets its own navigator.
     */
    private var timelineNavigator: BaseNavigator? = null
    /**
     * Read through subMenuAdapter. While it is null, hasSelectedItem asks the view model instead.
     */
    private var adapter: SubMenuAdapter? = null
    /**
     * Any dialog still open is dismissed when the view is destroyed.
     */
    var dialog: ConfirmDialog? = null
    /**
     * The primary decoration is rebuilt on every sub-menu change. The secondary and tertiary ones
     * exist only after a subclass calls setItemDecorations.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var secondaryItemDecoration: RecyclerView.ItemDecoration? = null
    private var tertiaryItemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Kept so onDestroyView can unregister the same listener instance from the child fragment
     * manager.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Taken from the "moveSubFragment" argument in onViewCreated. It is null when the factory was
     * given none.
     */
    protected var subFragmentName: String? = null

    val navigator: BaseNavigator?
        get() = timelineNavigator

    protected val subMenuAdapter: SubMenuAdapter?
        get() = adapter


    /**
     * Injected fields are filled by DaggerFragment when the fragment attaches, so they are ready
     * before onViewCreated reads them.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var submenuViewModel: MenuViewModel

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    @Inject
    lateinit var displayHelper: DimensionConverter

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var stuckyiPreference: AppPreferences


    /**
     * A tag passed to addChildFragment becomes the back-stack entry name, so this returns the tag
     * of the child that was added last.
     */
    protected val currentChildFragmentName: String?
        get() = if (childFragmentManager.backStackEntryCount > 0) {
            val stack = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            stack.name
        } else {
            null
        }
    /**
     * Emptied by clearViewCache at the end of onDestroyView.
     */
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * editorMenuType picks the navigator from NavigatorFactory. It is also pushed to both view
     * models and is the default for layerType and timelineMode.
     */
    abstract val editorMenuType: EditorMenuType
    abstract val itemSpacing: Int
    /**
     * itemSpacing is the gap of the menu decoration, except for TypeB layouts, which get 0.
     * itemPadding is always passed.
     */
    abstract val itemPadding: Int


    /**
     * Called right after createBinding and receives that binding's root view.
     */
    abstract fun createCommonBinding(view: View): TimelineEditorBinding
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): T
    /**
     * bindViewModels runs after the base subscriptions are set up. onNavigatorReady runs only when
     * a navigator exists, after bindPlayer and the first playhead move.
     */
    abstract fun bindViewModels()
    abstract fun onNavigatorReady()
    abstract fun onItemSelected(item: EditorMenuItem)
    abstract fun popSubMenu()
    abstract fun onRestoreState(savedInstanceState: Bundle?)

    /**
     * With an adapter, the adapter answers. Without one, the result is true if any item of the
     * view model's selected sub-menu has a name longer than 10 characters. A missing sub-menu
     * counts as an empty list and gives false.
     */
    fun hasSelectedItem(): Boolean {
        return if (adapter == null) {
            submenuViewModel.getSelectedSubMenu()?.items.orEmpty().firstOrNull { (it.name.length > 10) } != null
        } else {
            adapter?.hasSelectedItem() == true
        }
    }

    /**
     * Only a VideoTrimNavigator can report a pending change. It is pending when its playhead (currentTimeUs)
     * differs from the player's current position.
     */
    fun hasPendingTimelineChange(): Boolean {
        // Example: a playhead at 2,000,000 us against a frame counter of 1,500,000 gives true. The
        // frame counter is read at call time.
        val trimNavigator = timelineNavigator as? VideoTrimNavigator
        return trimNavigator != null && trimNavigator.currentTimeUs != mediaViewModel.frameCounter.get()
    }

    fun hasBinding(): Boolean = this.bindingOrNull != null

    /**
     * Does nothing if a fragment with this tag is already present, and the supplier runs only when
     * a fragment is needed. The new fragment becomes the primary navigation fragment and is pushed
     * on the back stack under the tag.
     */
    fun addChildFragment(containerViewId: Int, tag: String, supplier: () -> Fragment) {
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        val fragment = supplier.invoke()

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(containerViewId, fragment, tag)
        transaction.setPrimaryNavigationFragment(fragment).apply {
            addToBackStack(tag)
            commit()
        }

        // Runs the commit at once, so the back-stack listener has already updated the control bar
        // when this returns.
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Both bindings exist before onViewCreated, which reads them through the require getters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.bindingOrNull = createBinding(inflater, container)
        val view = requireBinding.root
        this.commonBindingOrNull = createCommonBinding(view)
        return requireBinding.root
    }

    /**
     * Teardown happens while the bindings still exist. Subscriptions are cleared and the
     * back-stack listener is removed first, so no stream or listener touches views that are about
     * to be released.
     */
    override fun onDestroyView() {
        dialog?.dismiss()
        disposables.clear()
        backStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }

        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)

        // Reads the factory flag and falls back to false when there are no arguments.
        val isFromTrimMenu: Boolean = arguments?.getBoolean("isFromTrimMenu", false) ?: false
        // A background editor opened from the trim menu goes back to the editor phase in
        // MEDIA_TRIM. Every other case goes back to play phase with no menu.
        if (this is BackgroundEditorFragment && isFromTrimMenu) {
            mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.MEDIA_TRIM)
            mediaViewModel.setMenuType(EditorMenuType.MEDIA_TRIM)
        } else {
            mediaViewModel.setPhase(ProjectPhase.PLAY, EditorMenuType.NONE)
            mediaViewModel.setMenuType(EditorMenuType.NONE)
        }

        // The bindings and the navigator are cleared only after super, so the next view starts
        // with no stale references.
        super.onDestroyView()
        this.bindingOrNull = null
        this.commonBindingOrNull = null
        timelineNavigator = null
        clearViewCache()
    }

    /**
     * Runs on every pause, not only before the view is destroyed.
     */
    override fun onPause() {
        super.onPause()
        // Only the trim navigator publishes its playhead on pause. Every navigator is hidden
        // here and shown again in onResume.
        timelineNavigator?.let {
            if (it is VideoTrimNavigator) {
                mediaViewModel.positionEvents.onNext(it.currentTimeUs)
            }
            it.hide()
        }
    }

    override fun onResume() {
        super.onResume()
        timelineNavigator?.show()
        onEditorShown()
    }

    /**
     * The executor is lazy, so this line creates the pool if no reverse ever ran. shutdown lets
     * jobs already queued finish but accepts no new ones.
     */
    override fun onDestroy() {
        reverseExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * The order matters: menu state is set first, then the adapter and list, the stream
     * subscriptions, the navigator, bindViewModels, and last the back-stack listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each flag defaults to false when the arguments or the key are missing.
        val clickExpandTrim = arguments?.getBoolean("clickExpandTrim", false) ?: false
        val isFromTrimMenu = arguments?.getBoolean("isFromTrimMenu", false) ?: false
        subFragmentName = arguments?.getString("moveSubFragment")

        submenuViewModel.clickExpandTrim = clickExpandTrim
        // The phase is set to EDITOR with no menu first; then both view models get this fragment's
        // menu type.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
        mediaViewModel.setMenuType(editorMenuType)
        submenuViewModel.setMenuType(editorMenuType)

        // The base version only logs the menu type. Subclasses override it to load their items.
        loadSubMenuItems()

        requireCommonBinding.mediaControlBar.apply {
            // Sets the control bar's enabled state from the current frame before any playhead
            // transition arrives.
            updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)
        }

        // 컨트롤 영역 높이 업데이트
        updateControlAreaHeight()

        // Subclasses restore their state before the adapter and the subscriptions exist.
        onRestoreState(savedInstanceState)

        // The adapter is not cleared in onDestroyView, so it is created only while it is still
        // null and is attached to each new list view.
        if (adapter == null) {
            // The adapter uses the injected Glide RequestManager.
            adapter = SubMenuAdapter(requestManager)
        }
        // Item clicks are throttled with throttleFirst: the first tap in each 100 ms window passes
        // and later taps in that window are dropped.
        run {
            (adapter!!.click
                    .throttleFirst(100L, TimeUnit.MILLISECONDS)
                    .map {
                        // Maps the clicked holder's adapterPosition to the item in the adapter's
                        // current list.
                        adapter!!.items!![it.adapterPosition]
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // The player is paused before the subclass handles the item.
                        if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked()

                        onItemSelected(it)
                    }
                    .onErrorResumeNext { _: Throwable -> Observable.empty() }
                    .subscribe()).addTo(disposables)

            // The menu list may be at most the screen width minus 40dp. Example: a 1080 px screen
            // at density 3 gives 1080 − 120 = 960 px.
            val screenWidth = DisplayUtil.getScreenSize().x - DisplayUtil.dipToPx(40f).toInt()

            requireCommonBinding.menuRecyclerView.layoutParams =
                (requireCommonBinding.menuRecyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    matchConstraintMaxWidth = screenWidth
                }
            // The menu is laid out as one horizontal, non-reversed row.
            requireCommonBinding.menuRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            requireCommonBinding.menuRecyclerView.adapter = adapter
        }

        (submenuViewModel.subMenuData
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // isFromTrimMenu is captured once, so every sub-menu update uses the flag the
                    // fragment was created with.
                    onSubMenuChanged(isFromTrimMenu, it)
                }
                .subscribe()).addTo(disposables)

        (submenuViewModel.toggleSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ toggle ->
                    if (toggle) showLayerScaleGuide()
                }, {

                })).addTo(disposables)

        // Any touch on the guide hides it. Returning false leaves the touch unconsumed.
        requireCommonBinding.layerScaleGuideLayout.setOnTouchListener { _, _ ->
            hideLayerScaleGuide()
            false
        }

        (requireCommonBinding.backLayout.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Every back tap pauses the player first.
                    if (mediaViewModel.isPlayerReady()) {
                        mediaViewModel.setPlaybackLocked()
                    }

                    // When the view model keeps the current menu, the sub-menu is popped and the
                    // project is saved and popped as well. Otherwise a visible edit-back button
                    // pops only the sub-menu, and a hidden one saves and pops.
                    if (submenuViewModel.isKeepCurrentMenu()) {
                        popSubMenu()
                        mediaViewModel.saveProjectTrimAsync()
                        // popBackStackImmediate returns false when the child stack is empty. Then
                        // the parent manager pops, which removes this editor.
                        if (!childFragmentManager.popBackStackImmediate()) {
                            fragmentManager?.popBackStack()
                        }
                    } else {
                        if (requireCommonBinding.editBackButton.visibility == View.VISIBLE) {
                            popSubMenu()
                        } else {
                            mediaViewModel.saveProjectTrimAsync()
                            if (!childFragmentManager.popBackStackImmediate()) {
                                fragmentManager?.popBackStack()
                            }
                        }
                    }
                }, {

                })).addTo(disposables)

        // The navigator is created once per view and is dropped in onDestroyView.
        if (timelineNavigator == null) {
            timelineNavigator = NavigatorFactory.create(editorMenuType, requireCommonBinding.timelineView, mediaViewModel)
        }
        // The sub-menu view model shares the same navigator instance.
        submenuViewModel.navigator = timelineNavigator

        timelineNavigator?.let {
            it.bindPlayer(frameThumbnailProvider)
            // The starting playhead is the latest transition's timeline, or 0 when there has been
            // none.
            it.onPlayheadMove(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
            onNavigatorReady()

            requireCommonBinding.currentTimeStampView.setCurrentTime(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
        }

        (requireCommonBinding.mediaControlBar.playClick
                .throttleLatest(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Playback toggles come through throttleLatest, so the last tap in a 100 ms
                    // window is kept. Any timeline preview is stopped before the toggle.
                    mediaViewModel.stopTimelinePreview()
                    mediaViewModel.togglePlayback()
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (requireCommonBinding.mediaControlBar.seekClipClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Seeks to the clip that the control bar reports.
                    mediaViewModel.seekToClip(it)
                }, {
                    it.printStackTrace()
                })).addTo(disposables)


        (mediaViewModel.positionEvents
                .filter { timelineNavigator is TimelineNavigatorBridge }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    (timelineNavigator as TimelineNavigatorBridge).updateInterval(it)
                }
                .subscribe({
                }, {
                    // Interval updates reach the navigator only while it is a
                    // TimelineNavigatorBridge; the filter drops them for other types.
                    it.printStackTrace()
                })).addTo(disposables)

        (mediaViewModel.mediaPlayInfo
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { timelineNavigator?.setMediaInfo(it) }
                .subscribe(
                    {

                    },
                    {
                        it.printStackTrace()
                    })).addTo(disposables)

        (mediaViewModel.transitionFlow
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // lastSelectedTime follows every transition. The navigator playhead moves only
                    // when shouldApply is true, but the end time is committed every time.
                    submenuViewModel.lastSelectedTime = it.timeline
                    if (it.shouldApply()) timelineNavigator?.onPlayheadMove(it.timeline)
                    requireCommonBinding.currentTimeStampView?.setCurrentTime(it.timeline)
                    timelineNavigator?.onPlayheadCommit(it.worldEndTime)
                    requireCommonBinding.currentTimeStampView?.setEndTime(it.worldEndTime)
                }
                .doOnNext {
                    // The control bar's enabled state is recomputed for the new timeline against
                    // the project duration.
                    requireCommonBinding.mediaControlBar.updateEnabled(it.timeline, mediaViewModel.projectDurationUs)
                }
                .subscribe({

                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (mediaViewModel.mediaInfoListState
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The canvas mode is refreshed from the repository before the navigator gets
                    // the new media list.
                    submenuViewModel.setCanvasMode(mediaViewModel.mediaRepository.getCanvasMode())
                    timelineNavigator?.setMediaInfoList(it)
                }
                .subscribe({

                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (mediaViewModel.currentMediaHash
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each emitted hash is forwarded to the navigator as a deleted media item.
                    timelineNavigator?.onDeletedMediaPlayInfo(it)
                }).addTo(disposables)

        (mediaViewModel.currentMediaPlayInfoChanged
                .filter { mediaViewModel.playTarget == MediaTarget.MEDIA }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { timelineNavigator != null && mediaViewModel.strategyIndex != null }
                .map { mediaViewModel.strategyIndex }
                .doOnNext {
                    // The strategy index becomes the selected index or hash, depending on the
                    // navigator type. Other navigator types ignore it.
                    when (timelineNavigator) {
                        is EditMediaNavigatorBridge -> {
                            (timelineNavigator as EditMediaNavigatorBridge).setSelectedIndex(it)
                        }
                        is ThumbnailNavigatorBridge -> {
                            (timelineNavigator as ThumbnailNavigatorBridge).setSelectedHash(it)
                        }
                        else -> {
                            Unit
                        }
                    }
                }
                .subscribe({
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (mediaViewModel.playState
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // distinctUntilChanged skips repeated states. The icon flag is the inverse of
                    // the emitted play state.
                    requireCommonBinding.mediaControlBar.setPlayIcon(!it)
                }, {
                    it.printStackTrace()
                })).addTo(disposables)

        (mediaViewModel.timelineExpanded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both the control area and the guide overlay are resized each time the
                    // timeline expands or collapses.
                    updateControlAreaHeight()
                }) { it.printStackTrace() }).addTo(disposables)

        // Subclass bindings come after the base wiring, so they can rely on the navigator and
        // adapter being set up.
        bindViewModels()

        // Updates the control bar state whenever the child back stack changes
        childFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
            // With a child on the stack, its registry entry (found by back-stack name) sends its
            // undo state and may disable play, previous and next. A name with no entry sends
            // DISABLE. When disablePlay is false, the buttons keep their current state. An empty
            // stack sends VISIBLE and enables all three.
            if (childFragmentManager.backStackEntryCount > 0) {
                val c = currentChildFragmentName

                val ui = if (c != null) FragmentUiRegistry.fragmentUiSettings[c] else null

                if (ui != null) {
                    mediaViewModel.snackbarEvents.onNext(ui.undoState)
                    if (ui.disablePlay) {
                        commonBindingOrNull?.mediaControlBar?.let {
                            it.setPlayEnabled(false)
                            it.setPrevEnabled(false)
                            it.setNextEnabled(false)
                        }
                    }
                } else {
                    mediaViewModel.snackbarEvents.onNext(VisibilityMode.DISABLE)
                }
            } else {
                mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)

                commonBindingOrNull?.mediaControlBar?.let {
                    it.setPlayEnabled(true)
                    it.setPrevEnabled(true)
                    it.setNextEnabled(true)
                }
            }
        }.also { backStackListener = it })
    }


    /**
     * Only a trim navigator switches its menu, and only a bridge navigator gets scrollToEnd. A new
     * LayoutTransition with CHANGING enabled animates size changes of the content layout.
     */
    protected fun applyMenuType(
        scrollToEnd: Boolean,
        menuType: EditorMenuType
    ) {
        (timelineNavigator as? VideoTrimNavigator)?.switchMenu(menuType)

        (timelineNavigator as? TimelineNavigatorBridge)?.setScrollToEnd(scrollToEnd)

        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        requireCommonBinding.contentLayout.layoutTransition = layoutTransition
    }

    /**
     * Called on the main thread for each sub-menu emission. It sets the items, layout and
     * decorations, then the back buttons and the guide, and last calls the subclass hook.
     */
    private fun onSubMenuChanged(isFromTrimMenu: Boolean, it: SubMenuListData) {
        adapter?.setItems(it.items)

        // Text labels are shown when any item's name is longer than 10 characters.
        adapter?.items?.let { items ->
            val showText = items.any { item ->
                item.name.length > 10
            }
            adapter?.setShowText(showText)
        }

        // The layout type depends only on the number of items.
        val type = SubMenuItemLayout.Type.fromCount(it.items.size)
        adapter?.setLayoutType(type)

        val spacing = if (type == SubMenuItemLayout.Type.TypeB) {
            0
        } else {
            itemSpacing
        }

        // The third argument is 28dp converted to pixels.
        val decor = EdgeSpacingDecoration(
            spacing,
            itemPadding,
            DisplayUtil.dipToPx(28f).toInt()
        )

        // Every decoration is removed and this one added, and only then is it stored as the
        // primary, which setItemDecorationOrder compares against.
        replaceItemDecoration(decor)
        itemDecoration = decor

        // isSwitchRvDecoration swaps in the secondary decoration in place of the primary.
        if (it.isSwitchRvDecoration) {
            setItemDecorationOrder(false, it.addExtraDecoration)
        } else {
            setItemDecorationOrder(true, it.addExtraDecoration)
        }


        // When the current menu is kept, only the plain back button shows. The guide appears in
        // edit mode unless the fragment was opened from the trim menu.
        if (submenuViewModel.isKeepCurrentMenu()) {
            requireCommonBinding.editBackButton.setGone()
            requireCommonBinding.backButton.show()
            if (it.isEditMode && !isFromTrimMenu) {
                showLayerScaleGuide()
            }
        } else {
            // Outside edit mode and not from the trim menu, only the plain back button shows. In
            // every other case only the edit-back button shows.
            if (!it.isEditMode && !isFromTrimMenu) {
                requireCommonBinding.editBackButton.setGone()
                requireCommonBinding.backButton.show()
            } else {
                requireCommonBinding.editBackButton.show()
                requireCommonBinding.backButton.setGone()
                // The guide is skipped when the audio editor is the top child or the list holds a
                // freeze button.
                if (it.isEditMode && !isFromTrimMenu && currentChildFragmentName != "EditorAudioFragment") {
                    if (adapter?.items?.any { item -> item is EditorMenuItem.FreezeButton } != true) {
                        showLayerScaleGuide()
                    }
                }
            }
        }

        // The hook gets the new list after the adapter and decorations are updated.
        onSubMenuItemsUpdated(it.items)
    }

    /**
     * The guide overlay gets the same height as the control area, so it covers the area in either
     * timeline state.
     */
    private fun updateControlAreaHeight() {
        val layoutParams = (requireCommonBinding.controlAreaLayout.layoutParams as ConstraintLayout.LayoutParams)
        when (mediaViewModel.isTimelineExpanded()) {
            true -> {
                layoutParams.height = resources.getDimension(R.dimen.control_area_height_expand).toInt()
            }
            false -> {
                layoutParams.height = resources.getDimension(R.dimen.control_area_height_collapse).toInt()
            }
        }
        requireCommonBinding.controlAreaLayout.layoutParams = layoutParams

        // clLayerScaleGuide 높이도 동일하게 설정
        val guideLayoutParams = (requireCommonBinding.layerScaleGuideLayout.layoutParams as ConstraintLayout.LayoutParams)
        when (mediaViewModel.isTimelineExpanded()) {
            true -> {
                guideLayoutParams.height = resources.getDimension(R.dimen.control_area_height_expand).toInt()
            }
            false -> {
                guideLayoutParams.height = resources.getDimension(R.dimen.control_area_height_collapse).toInt()
            }
        }
        requireCommonBinding.layerScaleGuideLayout.layoutParams = guideLayoutParams
    }

    private fun replaceItemDecoration(
        dSec: RecyclerView.ItemDecoration
    ) {
        // Removes index 0 as many times as there are decorations, because the indexes shift down
        // after each removal.
        val decCount = requireCommonBinding.menuRecyclerView.itemDecorationCount
        if (decCount > 0) {
            for (it in 0 until decCount) {
                requireCommonBinding.menuRecyclerView.removeItemDecorationAt(0)
            }
        }
        requireCommonBinding.menuRecyclerView.addItemDecoration(
            dSec
        )
    }

    /**
     * The secondary decoration uses the same 28dp third argument as the primary; the tertiary
     * passes spacing only.
     */
    protected fun setItemDecorations(
        sec1Space: Int,
        sec2ThreeWaySpace: Int,
        sec2Space: Int
    ) {
        secondaryItemDecoration = EdgeSpacingDecoration(
            sec1Space,
            sec2Space,
            DisplayUtil.dipToPx(28f).toInt()
        )
        tertiaryItemDecoration = EdgeSpacingDecoration(sec2ThreeWaySpace, 0, 0)
    }

    private fun setItemDecorationOrder(
        showTertiary: Boolean, twoWayDecor: Boolean
    ) {
        // Returns without changes unless both the primary and the secondary exist.
        var firstDec = itemDecoration ?: return
        var secondaryDec = secondaryItemDecoration ?: return

        // Swap which decoration gets added and which gets removed
        if (!showTertiary) {
            // Example: with primary P and secondary S, showTertiary = false adds S and removes P;
            // true adds P and removes S.
            val swapDec = secondaryDec
            secondaryDec = firstDec
            firstDec = swapDec
        }
        for (ind in 0 until requireCommonBinding.menuRecyclerView.itemDecorationCount) {
            val d = requireCommonBinding.menuRecyclerView.getItemDecorationAt(ind)
            // Right after replaceItemDecoration the list is [P], so showTertiary = true returns
            // here and the tertiary is left as it is.
            if (d == firstDec) {
                return // 이미 적용되어 있을 때
            }
        }

        requireCommonBinding.menuRecyclerView.removeItemDecoration(secondaryDec)
        requireCommonBinding.menuRecyclerView.addItemDecoration(firstDec)

        // The tertiary is always removed first and added back only when twoWayDecor is true, so it
        // is never added twice.
        val thirdDec = tertiaryItemDecoration
        if (thirdDec != null) {
            requireCommonBinding.menuRecyclerView.removeItemDecoration(thirdDec)

            if (twoWayDecor) {
                requireCommonBinding.menuRecyclerView.addItemDecoration(thirdDec)
            }
        }
    }


    private fun showLayerScaleGuide() {
        // The "LayerTrimScaleGuide" preference defaults to true and is turned off once the guide
        // is dismissed or fails to load.
        if (stuckyiPreference.getBoolean("LayerTrimScaleGuide", true)) {
            val image = requireCommonBinding.layerGuideImage
            // Posted to the image's queue, so it runs on a later main-thread pass, by which time
            // the view may already be destroyed.
            image.post {
                if (bindingOrNull == null) return@post
                try {
                    image.setBackgroundResource(R.drawable.layer_length_animation)
                    (image.background as AnimationDrawable).start()
                    commonBindingOrNull?.layerScaleGuideLayout?.let { it.show() }
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    ErrorLog.logError(e)
                    commonBindingOrNull?.layerScaleGuideLayout?.let { it.setGone() }
                    stuckyiPreference.putBoolean("LayerTrimScaleGuide", false)
                }
            }
        }
    }


    private fun hideLayerScaleGuide() {
        // The animation is stopped and the background released, then the guide is marked as seen,
        // so showLayerScaleGuide does nothing from now on.
        requireCommonBinding.layerScaleGuideLayout.setGone()
        val image = requireCommonBinding.layerGuideImage
        (image.background as? AnimationDrawable)?.apply {
            stop()
        }

        image.background = null
        stuckyiPreference.putBoolean("LayerTrimScaleGuide", false)

        // Tells sub-menu observers to refresh, then lets the subclass drop its own guide state.
        submenuViewModel.refreshSubject.onNext(Unit)
        updateBackgroundGuide()
    }

    /** Called once the layer guide has been dismissed; editors drop their own guide state here. */
    open fun updateBackgroundGuide() {
    }

    /** The layer the navigator draws for this menu: the menu's own type. */
    open fun layerType(): EditorMenuType = editorMenuType

    /** The track this menu edits on the timeline: a layer track, trimmable as the menu type says. */
    open fun timelineMode(): TrackType2 = TrackType2.LayerTrack(editorMenuType.trimmable)

    /** The sub-menu view model, under the name the timeline editors use. */
    protected val subMenu: MenuViewModel
        get() = submenuViewModel

    protected val eventLogger: AnalyticsDispatcher
        get() = analyticsExecutor

    /** Whether this editor was opened from a layer of the main timeline (read from the arguments). */
    var isFromTimelineLayer: Boolean = false

    /**
     * The JVM setter of an is-prefixed property is already named setFromTimelineLayer(boolean), so
     * this function needs another JVM name to avoid a signature clash.
     */
    @JvmName("markFromTimelineLayer")
    fun setFromTimelineLayer(fromTimelineLayer: Boolean) {
        isFromTimelineLayer = fromTimelineLayer
    }

    /**
     * True when a row of five 42dp items with the full 49dp gaps and 40dp of page padding is wider
     * than the screen, so the gaps have to be fitted to the screen width.
     */
    fun isFitToScreen(): Boolean =
        DisplayUtil.getScreenSize().x < DisplayUtil.dipToPx(42f * 5 + 49f * 5 + 40f)

    /** Menus take the tighter margins on screens where the menu row has to be fitted. */
    fun isCompactMode(): Boolean = isFitToScreen()

    /** The common timeline views exist (between onCreateView and onDestroyView). */
    fun isLayoutReady(): Boolean = commonBindingOrNull != null

    /** The editor's views exist and the fragment is shown. */
    fun isEditorVisible(): Boolean = bindingOrNull != null && isVisible

    /**
     * Adds to the composite passed in, which is not necessarily this fragment's own disposables.
     */
    fun addDisposable(disposable: Disposable, composite: CompositeDisposable) {
        composite.add(disposable)
    }

    /** Called once the editor is shown again (onResume, after the navigator is shown). */
    open fun onEditorShown() {
    }

    /** Closes the menu of the selected trim: the list goes back to this editor's own menu. */
    open fun closeTrimMenu() {
        // Closing the trim menu only resets the sub-menu state.
        onSubMenuReset()
    }

    open fun onSubMenuReset() {
        // Clears the keep-current-menu flag that the back button and onSubMenuChanged check.
        submenuViewModel.setKeepCurrentMenu(false)
    }

    /**
     * A child screen was shown or hidden in place (no back-stack change): the control bar follows
     * whether a child is visible now, as the back-stack listener does when one is added or popped.
     */
    open fun onChildFragmentToggled() {
        // Any child that is added and not hidden counts as visible.
        val childVisible = childFragmentManager.fragments.any { it.isAdded && !it.isHidden }
        mediaViewModel.snackbarEvents.onNext(if (childVisible) VisibilityMode.DISABLE else VisibilityMode.VISIBLE)
        if (!childVisible) {
            commonBindingOrNull?.mediaControlBar?.let {
                it.setPlayEnabled(true)
                it.setPrevEnabled(true)
                it.setNextEnabled(true)
            }
        }
    }

    /** Sizes the control area for the timeline state again and re-lays the menu row. */
    open fun refreshMenuLayout() {
        // Does nothing when the views are gone.
        if (commonBindingOrNull == null) return
        updateControlAreaHeight()
        requireCommonBinding.menuRecyclerView.requestLayout()
    }

    /**
     * Back with no child screen to close: saves the project and pops this editor (the back
     * button's plain path).
     */
    override fun onBackPressed(): Boolean {
        // Saves, then pops the child stack, or this editor when there is no child. It returns
        // false in both cases.
        mediaViewModel.saveProjectTrimAsync()
        if (!childFragmentManager.popBackStackImmediate()) {
            fragmentManager?.popBackStack()
        }
        return false
    }

    /**
     * Subclasses that override it decide whether to keep this logging call.
     */
    open fun loadSubMenuItems() {
        mediaViewModel.logMenuType(editorMenuType)
    }

    open fun onSubMenuItemsUpdated(items: List<EditorMenuItem>) {

    }

    fun onLayerScaleToggled(visible: Boolean) {

    }

    /**
     * Open, so subclasses can clear their own caches too.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    // The reverse of a clip, shared by the clip menu and the PIP layer menu: one task at a time;
    // its end (bindReverse) has setReverse play the clip from the reversed file, one undo step of reverseLabel.
    private var reverseTask: ReverseVideoTranscoder? = null
    /**
     * Set just before a job is submitted. It is reset when a result arrives or when the transcoder
     * rejects its arguments.
     */
    private var isReversing = false
    private var reverseFuture: Future<*>? = null
    /**
     * Each result holds the clip hash, the output path and whether the job was cancelled. A cancel
     * before the transcoder exists emits an empty path.
     */
    private val endReverseSubject: Subject<Triple<Int, String, Boolean>> = PublishSubject.create()
    private val reverseProgressSubject: Subject<Float> = PublishSubject.create()
    /**
     * One worker thread with an unbounded queue, so reverse jobs run one after another. The pool
     * is created lazily and shut down in onDestroy.
     */
    private val reverseExecutor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
    }
    /**
     * The undo label recorded after a reverse is applied or undone. Subclasses may override it.
     */
    open val reverseLabel: EditorLabel = EditorLabel.ToolButtonLabel.ReversePlayLabel

    /** Reverses the clip [findInfo] gives (a reversed one plays forwards again). */
    fun reversePlay(findInfo: () -> MediaPlayInfo?) {
        // Pauses the player even when the guard below returns.
        mediaViewModel.setPlaybackLocked()
        // Only one reverse may exist at a time. A second tap while a reverse is running only
        // pauses the player.
        if (reverseTask != null || isReversing) {
            return
        }
        // The event is logged only when a new reverse can start.
        analyticsExecutor.logEvent(EventTracker.EventType.REVERSE)
        // findInfo is called at once. The filter ends the chain for a null clip, and for a
        // non-video clip after showing a toast.
        val disposable = Maybe.just(findInfo())
            .filter { info: MediaPlayInfo? ->
                if (info == null) {
                    return@filter false
                }
                if (!info.videoResolution.isVideo) {
                    mediaViewModel.toastSubject.onNext(
                        ToastDisplay(
                            true,
                            ToastDisplay.DisplayType.TOP,
                            StuckyiApplication.getContext().getString(R.string.image_flow_control_desc)
                        )
                    )
                }
                info.videoResolution.isVideo
            }
            .doOnSuccess { info: MediaPlayInfo? ->
                if (info == null) {
                    return@doOnSuccess
                }
                // While true, the dialog's cancel callback returns false. It becomes false when
                // the transcoder's process callback runs, on the undo path, on a reused file, or
                // on an unexpected exception.
                var doNotCancel = true
                mediaViewModel.showProgressDialog(
                    true,
                    StuckyiApplication.getContext().getString(R.string.reverse_loading_title),
                    StuckyiApplication.getContext().getString(R.string.reverse_loading_desc),
                    cancelInvoke = {
                        if (doNotCancel) {
                            false
                        } else {
                            // A running transcoder is cancelled. Without one, a cancelled result
                            // is emitted so that bindReverse resets the flags. The future is
                            // interrupted and dropped either way.
                            if (reverseTask != null) {
                                reverseTask!!.cancel()
                            } else {
                                endReverseSubject.onNext(Triple(info.hash, "", true))
                            }
                            reverseFuture?.cancel(true)
                            reverseFuture = null
                            reverseTask = null
                            true
                        }
                    }
                )
                // A clip that is already reversed is switched back without transcoding. The
                // project is saved and an undo step recorded.
                if (info.videoResolution.reverse) {
                    mediaViewModel.setReverse(info.hash, false, isUserAction = true)
                    mediaViewModel.showProgressDialog(false)
                    doNotCancel = false
                    mediaViewModel.saveProjectTrimAsync()
                    mediaViewModel.onStackChanged(reverseLabel)
                    return@doOnSuccess
                }
                // The output path is keyed by the hash of the source path, so the same source maps
                // to the same reversed file.
                val output = mediaViewModel.internalFileProvider
                    .getReversePath(info.videoResolution.srcFilePath.hashCode())

                fun createReverse(onCodecError: ((MediaCodec.CodecException) -> Unit)? = null) {
                    try {
                        val task = ReverseVideoTranscoder(
                            info.hash,
                            info.filepath,
                            output,
                            info.videoResolution.resolution.width,
                            info.videoResolution.resolution.height,
                            info.videoResolution.avgFrameIntervalUs,
                            mediaViewModel.internalFileProvider
                        )
                        // The transcoder's result and progress streams feed the shared subjects
                        // that bindReverse observes.
                        task.resultSubject.subscribe(endReverseSubject)
                        task.progressSubject.subscribe(reverseProgressSubject)
                        reverseTask = task
                        task.process { doNotCancel = false }
                    } catch (e: MediaCodec.CodecException) {
                        e.printStackTrace()
                        // With a handler the error goes to it. Without one, invoke yields null, so
                        // the elvis rethrows the exception.
                        onCodecError?.invoke(e) ?: throw e
                    } catch (e: IllegalArgumentException) {
                        // Rejected arguments cancel the task, clear the running flag, show a toast
                        // and close the dialog.
                        e.printStackTrace()
                        reverseTask?.cancel()
                        isReversing = false
                        mediaViewModel.toastSubject.onNext(
                            ToastDisplay(true, ToastDisplay.DisplayType.TOP, "This video can not reverse")
                        )
                        mediaViewModel.showProgressDialog(false)
                    } catch (e: Exception) {
                        doNotCancel = false
                        e.printStackTrace()
                    }
                }

                // An already reversed file is reused unless it turns out to be broken
                val file = File(output)
                // A reversed file that already exists is reused only when VideoFileChecker finds
                // it valid; an invalid one is deleted and made again.
                val needsReverse: Boolean
                if (file.exists()) {
                    needsReverse = VideoFileChecker.isInvalid(output)
                    if (needsReverse) {
                        file.delete()
                    }
                } else {
                    needsReverse = true
                }
                if (!needsReverse) {
                    // The reused file's modified time is refreshed and a success result is emitted
                    // directly, without any job.
                    file.setLastModified(System.currentTimeMillis())
                    endReverseSubject.onNext(Triple(info.hash, output, false))
                    doNotCancel = false
                    return@doOnSuccess
                }
                // Set before submitting, so a second tap is refused while the job waits in the
                // queue.
                isReversing = true
                reverseFuture = reverseExecutor.submit {
                    // The first attempt runs on the executor thread. A codec error there retries
                    // once on the main thread with no handler, so a second codec error is thrown.
                    createReverse { mediaViewModel.runOnMain { createReverse() } }
                }
            }
            .subscribe()
        disposable.addTo(disposables)
    }

    /** Takes the reverse's progress and end (bindViewModels calls it). */
    fun bindReverse() {
        // Progress values are forwarded to the view model on the main thread.
        reverseProgressSubject.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { progress -> mediaViewModel.reverseProgress().onNext(progress) }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
        endReverseSubject.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { triple ->
                val (hash, output, isCancelled) = triple
                // The flags are reset first, so a new reverse can start whatever the outcome.
                isReversing = false
                reverseTask = null
                // For a non-empty path that was not cancelled, a valid file is applied, then the
                // project is saved and an undo step recorded. A RuntimeException from setReverse
                // counts as invalid.
                if (!StringUtils.isEmpty(output) && !isCancelled) {
                    mediaViewModel.showProgressDialog(false)
                    var invalid = VideoFileChecker.isInvalid(output)
                    if (!invalid) {
                        try {
                            mediaViewModel.setReverse(hash, true, output, true)
                        } catch (e: RuntimeException) {
                            e.printStackTrace()
                            invalid = true
                        }
                    }
                    // An invalid result switches the clip back to forward play and deletes the
                    // file, without saving.
                    if (invalid) {
                        mediaViewModel.setReverse(hash, false, isUserAction = false)
                        val file = File(output)
                        if (file.exists()) {
                            file.delete()
                        }
                        return@doOnNext
                    }
                    mediaViewModel.saveProjectTrimAsync()
                    mediaViewModel.onStackChanged(reverseLabel)
                    return@doOnNext
                }
                mediaViewModel.showProgressDialog(false)
                // On cancel or an empty path, the clip is set to forward. When setReverse returns
                // null, nothing else is done.
                val info = mediaViewModel.setReverse(hash, false, isUserAction = false) ?: return@doOnNext
                val path = mediaViewModel.internalFileProvider
                    .getReversePath(info.videoResolution.srcFilePath.hashCode())
                // The path is rebuilt from the clip's source; the file there is deleted if it is
                // invalid or the job was cancelled.
                if (VideoFileChecker.isInvalid(path) || isCancelled) {
                    val file = File(path)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Maps a menu type to its editor fragment and writes the launch flags that onViewCreated and
     * onDestroyView read.
     */
    companion object FACTORY {
        private const val TAG = "SubMenuFragment"

        fun create(
            menuType: EditorMenuType,
            index: Int? = null,
            openEditMode: Boolean = false,
            clickExpandTrim: Boolean = false,
            isFromTrimMenu: Boolean = false,
            moveSubFragment: String? = null,
            isNewLayer: Boolean = false
        ): Fragment = when (menuType) {
            // MEDIA_TRIM and any type not listed get the same fragment class.
            EditorMenuType.MEDIA_TRIM -> ViewBindingFragment()
            EditorMenuType.CANVAS_BACKGROUND -> BackgroundEditorFragment()
            // TEXT and STICKER use the same factory; they differ only in the first argument.
            EditorMenuType.TEXT -> DecorationEditFragment.create(false, index, openEditMode, isNewLayer)
            EditorMenuType.STICKER -> DecorationEditFragment.create(true, index, openEditMode, isNewLayer)
            EditorMenuType.PIP -> PipEditorFragment.createFragment(index, openEditMode)
            EditorMenuType.MOSAIC -> MosaicEditorFragment.newInstance(index, openEditMode)
            EditorMenuType.EFFECT -> EffectTrimFragment.newInstance(index, openEditMode, isNewLayer)
            // SOUND passes index as focusTrimId and fixed values for the first two arguments.
            EditorMenuType.SOUND -> AudioEditorFragment.newInstance(0L, true, focusTrimId = index)
            else -> ViewBindingFragment()
        }.apply {
            // A fragment from a subclass factory may already have arguments. The three keys are
            // then overwritten in that bundle, so the other entries are kept.
            if (arguments == null) {
                arguments = Bundle().also {
                    it.putBoolean("isFromTrimMenu", isFromTrimMenu)
                    it.putBoolean("clickExpandTrim", clickExpandTrim)
                    it.putString("moveSubFragment", moveSubFragment)
                }
            } else {
                arguments?.putBoolean("isFromTrimMenu", isFromTrimMenu)
                arguments?.putBoolean("clickExpandTrim", clickExpandTrim)
                arguments?.putString("moveSubFragment", moveSubFragment)
            }
        }

        /**
         * Returns the constant tag "SubMenuFragment".
         */
        fun tag(): String = TAG
    }
}
