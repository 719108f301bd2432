/*
 * Shows a horizontal list of styles grouped by category, lets the user pick one, downloads it,
 * loads its trims into the editor behind the screen, and on leaving either keeps the result or
 * drops it. onActivityCreated wires the lists, title bar, playback controls and seek bar, then
 * requestCategoryAndStylePackList loads the categories together with the project's earlier style
 * and handles a pending scheme. A pick runs downloadStyle, which hands the downloaded data to
 * applyStyle; applyStyle first strips any earlier style through removeStyleTrims. The two lists
 * stay in step through categoryOffsets and the scrolling flag, and styleTrims and styleTags are
 * shared with templateHost. onDestroyView reads submitted to decide between saving the project
 * with style info and resetting the selection.
 */
package com.quavetia.stuckyi.presentation.style

import io.reactivex.BackpressureStrategy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.addTo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.style.StyleTrimInfo
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.ProjectStyleInfo
import com.quavetia.stuckyi.data.local.model.DownloadPhase
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.setGone as hide
import com.quavetia.stuckyi.extension.setInvisible as invisible
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateCutOffMediator
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateLoaderHost
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateLoader
import com.quavetia.stuckyi.presentation.editor.template.edit.DecorationAddRequest
import com.quavetia.stuckyi.presentation.editor.template.edit.DecorationLoadParams
import com.quavetia.stuckyi.presentation.editor.template.edit.EffectTrimCreateParam
import com.quavetia.stuckyi.presentation.editor.template.edit.StickerPrepareParam
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateAssetDownloader
import com.quavetia.stuckyi.presentation.viewmodel.copyCurrentProject
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.clampDurationToTimeline
import com.quavetia.stuckyi.presentation.viewmodel.StyleLoadData
import com.quavetia.stuckyi.presentation.viewmodel.StyleSelectInfo
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel
import com.quavetia.stuckyi.presentation.viewmodel.saveProject
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.showStyleListLoadingDialog
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.addEffectTrim
import com.quavetia.stuckyi.presentation.viewmodel.addAudioTrim
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.addMosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.findDecorationByTag
import com.quavetia.stuckyi.presentation.viewmodel.addFilterTrim
import com.quavetia.stuckyi.presentation.viewmodel.loadPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.applyTransition
import com.quavetia.stuckyi.presentation.editor.template.edit.MosaicRenderTask
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.stack.countTrimsWithoutStyle as countEvents
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.ceil
import unnamed.FilterStrengthManager
import unnamed.FragmentStyleBinding
import unnamed.EmptyTrim
import unnamed.MediaTimelineManager
import unnamed.TimeFormatter
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.AnalyticsDispatcher

/**
 * Gets its dependencies from Dagger through DaggerFragment. binding exists only between
 * onCreateView and onDestroyView, so callbacks that can arrive after teardown go through _binding
 * instead.
 */
class StyleFragment : DaggerFragment() {

    /**
     * Editor view model shared with the editor screen; this fragment writes trims, playback
     * position, editing flags and the project into it.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /**
     * Holds the current selection subject, a working copy of the project, the recentIds deque and
     * the style repository; it is reset at the end of onDestroyView.
     */
    @Inject
    lateinit var styleViewModel: StyleViewModel

    /**
     * Per-clip filter strength and sticker id store; synced from the style trims on submit and set
     * to -1 for every clip in removeStyleTrims.
     */
    @Inject
    lateinit var filterValueContainer: FilterStrengthManager

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var stuckyiPreference: AppPreferences

    @Inject
    lateinit var stickerDownloader: ContentDownloader

    @Inject
    lateinit var templateLoader: TemplateLoader

    @Inject
    lateinit var templateStickerDownloader: TemplateAssetDownloader

    @Inject
    lateinit var requestManager: RequestManager

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Source of pending deep-link actions; the pending one is consumed when the lists start
     * loading, and observableConsumable feeds the scheme chain.
     */
    @Inject
    lateinit var schemeDispatcher: com.quavetia.stuckyi.data.scheme.SchemeRouter2

    /**
     * Disposed in onDestroyView; with RxJava a disposed CompositeDisposable disposes anything
     * added to it afterwards.
     */
    private val disposables = CompositeDisposable()
    private var _binding: FragmentStyleBinding? = null
    private val binding: FragmentStyleBinding
        get() = _binding!!
    // Null before onCreateView and after onDestroyView.
    val bindingOrNull: FragmentStyleBinding?
        get() = _binding
    /**
     * Created once in initRvSTyle; the null checks there keep decorations and click subscriptions
     * from being added twice.
     */
    private var styleAdapter: StyleListAdapter? = null
    private var categoryAdapter: StyleAdapter? = null

    /**
     * Holds the last dialog shown by confirmSaveNew or showErrorTip, so onDestroyView can dismiss
     * it.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Set to true only by the submit path after any confirmation, and set to false by the navigate
     * button; onDestroyView and isStyleApplied branch on it.
     */
    private var submitted = false

    /**
     * Trims loaded for the style on show, as collected by templateHost; emptied by applyStyle
     * before each load and by onDestroyView.
     */
    internal val styleTrims get() = templateHost.addedTrims
    /**
     * The running download-and-apply chain; disposed before a new one starts, so only one style
     * loads at a time.
     */
    private var applyDisposable: Disposable? = null
    /**
     * The scheme chain, which disposes itself once a scheme style has been handed to
     * downloadStyle.
     */
    private var loadDisposable: Disposable? = null
    private val styleTags get() = templateHost.addedTags
    /**
     * Total length in milliseconds, -1 until the first transition state arrives; used as the
     * divisor and multiplier of the seek bar mapping.
     */
    private var durationMs = -1L
    private var fromHome = false
    private var hideCloseButton = false
    /**
     * Style id to the excluded flag that loadStyle reports; read on submit to log the outro
     * analytics event.
     */
    private var outroExcludeMap = mutableMapOf<Long, Boolean>()

    // position of the first style of each category in the style list
    private val categoryOffsets = mutableListOf<Int>()

    // set before a programmatic scroll of the style list so that the scroll does not reselect the category
    private var scrolling = false
    /**
     * True when the editor history holds a style event after the last kept one. In that case the
     * earlier style is not preselected, and submitting a style asks whether to save it as new.
     */
    private var stackRestored = false

    // What the style is loaded into: the editor behind the screen (the template screens use the same host).
    private val templateHost by lazy { EditorTemplateLoaderHost(mediaViewModel, stickerDownloader) }

    /**
     * Gives the style view model the project ratio and the media infos through getters, so each
     * read sees the editor's current values.
     */
    private val projectRatioProvider = object : StyleViewModel.MediaInfoSource {
        override val defaultRatio: Double? get() {
            return mediaViewModel.project?.configuration?.projectRatio
        }

        override val mediaInfos: List<MediaPlayInfo> get() {
            return mediaViewModel.getMediaPlayInfos()
        }
    }

    /**
     * Reads its flags, hooks the view model and loader to the editor, then builds the lists and
     * starts loading.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bundle.getBoolean returns false when the key is missing, so the arguments are read only
        // when there is no saved state.
        fromHome = savedInstanceState?.getBoolean(KEY_FROM_HOME)
            ?: arguments?.getBoolean(KEY_FROM_HOME)
            ?: false

        hideCloseButton = savedInstanceState?.getBoolean(KEY_HIDE_CLOSE_BTN)
            ?: arguments?.getBoolean(KEY_HIDE_CLOSE_BTN)
            ?: false

        // Set before requestCategoryAndStylePackList, which calls getCachedInfo on the view model.
        styleViewModel.setInfoAdapter(projectRatioProvider)

        with(binding) {
            titleBar.submitAlpha = 0.2f
            noContentsTv.text = getString(R.string.style_gl_list_none)
            if (hideCloseButton) {
                titleBar.hideNavigate()
            }
        }
        // Hides the snackbar, locks timeline editing, switches the menu to style and seeks to the
        // start; onDestroyView turns timeline editing back on.
        mediaViewModel.snackbarEvents.onNext(VisibilityMode.GONE)
        mediaViewModel.setTimelineEditable(false)
        mediaViewModel.setMenuType(EditorMenuType.STYLE)
        mediaViewModel.seekPlayback(0L, force = true)

        // Must be computed before initRvSTyle and requestCategoryAndStylePackList, since the
        // submit handler and the preselection read it.
        stackRestored = hasStyleHistory()

        // With a restored style history, a copy of the current project is made on the io thread
        // and kept in the style view model; on submit onDestroyView saves this copy under a fresh
        // id. Failures are only printed.
        if (stackRestored) {
            Maybe.fromCallable {
                mediaViewModel.copyCurrentProject()?.also { (project, projectTrim) ->
                    styleViewModel.project = project
                    styleViewModel.projectTrim = projectTrim
                }
            }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, Throwable::printStackTrace)
                .addTo(disposables)
        }

        // templateHost supplies the cut-off, decoration and media info callbacks to the loader, so
        // loaded trims go into the editor and into styleTrims and styleTags.
        templateLoader.setCutOffProvider(templateHost)

        templateLoader.setDecorationListener(templateHost)

        templateLoader.setMediaInfoProvider(templateHost)

        initRvSTyle()

        requestCategoryAndStylePackList()

        initDebug()

        // A one-time hint guarded by a preference key; it is not shown when the screen was opened
        // from home.
        if (!fromHome && !stuckyiPreference.getBoolean("showedStyleToast", false)) {
            mediaViewModel.showToast(getString(R.string.style_video_add_popup_desc))
            stuckyiPreference.putBoolean("showedStyleToast", true)
        }
    }

    /**
     * Falls back to loading nextAnim itself when the base class gives no animation, and attaches
     * StyleAnimationListener so the end-of-transition work runs when the animation ends.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        var animation = super.onCreateAnimation(transit, enter, nextAnim)
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(requireActivity(), nextAnim)
        }
        animation?.setAnimationListener(StyleAnimationListener(enter, this))
        // Without an animation no listener runs, so the end-of-transition work is done here right
        // away. Entering hides the blocking view; leaving reports isStyleApplied and shows
        // VisibilityMode.VISIBLE again.
        if (animation == null) {
            if (enter) {
                mediaViewModel.editorHostState.runWhenReady {
                    _binding?.baseBlockingView?.hide()
                }
            } else {
                mediaViewModel.editorHostState.setBusy(isStyleApplied())
                mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)
            }
        }
        return animation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; onDestroyView clears _binding again.
        _binding = FragmentStyleBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Finishes the session: stops playback and chains, then either commits the chosen style or
     * resets the selection, and finally removes the decorations this screen added.
     */
    override fun onDestroyView() {
        // Playback is paused before leaving so the editor does not keep playing.
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        // The blocking view is shown again while binding still exists; entering hides it once the
        // editor is ready.
        binding.baseBlockingView.show()
        super.onDestroyView()
        // Chains are disposed before the commit below, so an in-flight download or apply cannot
        // add trims afterwards.
        applyDisposable?.dispose()
        loadDisposable?.dispose()
        disposables.dispose()
        confirmDialog?.dismiss()
        _binding = null
        mediaViewModel.setTimelineEditable(true)
        // Commit path, reached only after the submit button set submitted.
        if (submitted) {
            val viewModel = styleViewModel
            // Only present when the history was restored: the project copy gets a new id built
            // from the current time, the trim takes the same id, and the copy becomes the editor's
            // project and is saved.
            if (viewModel.project != null && viewModel.projectTrim != null) {
                viewModel.project!!.id = Project.createId(System.currentTimeMillis())
                viewModel.projectTrim!!.id = viewModel.project!!.id!!
                mediaViewModel.project = viewModel.project
                mediaViewModel.saveProject(viewModel.project!!, viewModel.projectTrim!!)
            }
            val project = mediaViewModel.project
            val selectInfo = styleViewModel.selectInfoSubject.value
            // When a style is chosen and the project has an id, each style trim still present in
            // the editor is stamped with StyleTrimInfo; removeStyleTrims on a later visit finds
            // the trims of an applied style by this stamp.
            if (project?.id != null && selectInfo != null && selectInfo.hasStyleId()) {
                filterValueContainer.syncFilterStrengths(styleTrims)
                val appliedTrims = mutableListOf<Trim<*>>()
                for (trim in styleTrims) {
                    val found = mediaViewModel.findTrimById(trim.id)
                    if (found != null) {
                        found.styleTrimInfo = StyleTrimInfo(selectInfo.id, selectInfo.categoryId)
                        mediaViewModel.updateTrim(found)
                        appliedTrims.add(found)
                    }
                }
                // Stores the chosen style and category per project id together with the current
                // ratio, so loadProjectStyle can preselect it on the next visit.
                val info = ProjectStyleInfo(project.id!!, selectInfo.id, selectInfo.categoryId)
                info.ratio = project.configuration.projectRatio
                styleViewModel.saveProjectStyle(info)
                analyticsExecutor.logEvent(
                    EventTracker.EventType.STYLE_APPLY,
                    AnalyticsParam(itemId = selectInfo.id, categoryId = selectInfo.categoryId)
                )
                // Logged only when loadStyle reported a flag for this style: "1" when the outro
                // was excluded, "0" when it was not.
                outroExcludeMap[selectInfo.id]?.let { excluded ->
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.STYLE_OUTRO_EXCLUDE,
                        AnalyticsParam(
                            itemId = selectInfo.id,
                            categoryId = selectInfo.categoryId,
                            custom = if (excluded) "1" else "0"
                        )
                    )
                }
            } else if (selectInfo != null && !selectInfo.hasStyleId() && project != null) {
                // With the selection cleared, deleteProject is called with the project id.
                project.id?.let {
                    styleViewModel.deleteProject(it)
                }
            }
            // Pushes a style label onto the editor stack, saves the project trim in the
            // background, and puts the new last event id at the head of recentIds so the next
            // hasStyleHistory starts from it.
            mediaViewModel.onStackChanged(EditorLabel.StyleLabel)
            mediaViewModel.saveProjectTrimAsync()
            styleViewModel.recentIds.addFirst(mediaViewModel.editorHostState.eventStack?.getLastId() ?: -1L)
        } else {
            // Cancel path: resets the editing flags, publishes an empty selection and seeks to the
            // start.
            mediaViewModel.setEditingFlags(apply = true, resetToEmpty = false)
            styleViewModel.selectInfoSubject.onNext(StyleSelectInfo.empty())
            mediaViewModel.seekPlayback(0L, force = true)
        }
        // Runs on both paths: decoration views added for the style leave the layout, the shared
        // tag and trim lists are emptied, and the style view model is reset last.
        mediaViewModel.editorHostState.decorationLayout?.removeItems(styleTags.toList(), false)
        styleTags.clear()
        styleTrims.clear()
        styleViewModel.reset()
    }

    /**
     * Saves both flags so onActivityCreated restores them after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FROM_HOME, fromHome)
        outState.putBoolean(KEY_HIDE_CLOSE_BTN, hideCloseButton)
    }

    /**
     * Debug-only search that selects a style by typing its numeric id.
     */
    private fun initDebug() {
        if (!DebugSettings.isDebugMode()) return

        binding.debugInflater?.show()

        view?.findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.debug_search_layout)?.show()

        // Pans instead of resizing so the keyboard does not squeeze the lists.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The Enter key and the Go button feed one stream through this subject.
        val searchSubject = PublishSubject.create<Unit>()
        requireView().findViewById<EditText>(com.quavetia.stuckyi.R.id.search_edit).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                searchSubject.onNext(Unit)
                true
            } else {
                false
            }
        }

        val searchGo = requireView().findViewById<Button>(com.quavetia.stuckyi.R.id.search_go)
        // throttleFirst drops a second trigger within 100 ms, for example Enter and Go pressed
        // together.
        Observable.merge(searchGo.clicks(), searchSubject)
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                requireView().findViewById<EditText>(com.quavetia.stuckyi.R.id.search_edit).text.toString()
            }
            .map { idString ->
                KeyboardUtils.hideKeyboard(requireView().findViewById<EditText>(com.quavetia.stuckyi.R.id.search_edit))
                // Text that is not a number becomes -1, and the lookup below then emits nothing
                // unless an item carries that id.
                try {
                    idString.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    -1L
                }
            }
            .flatMapMaybe { styleId ->
                val target = styleAdapter?.items?.firstOrNull { it.id == styleId }
                // A match scrolls the style list to it and is passed on; no match ends the search
                // quietly.
                if (target != null) {
                    val index = styleAdapter!!.items!!.indexOf(target)
                    if (index < 0) {
                        Maybe.empty()
                    } else {
                        requireView().findViewById<RecyclerView>(com.quavetia.stuckyi.R.id.styleList).scrollToPosition(index)
                        Maybe.just(target)
                    }
                } else {
                    Maybe.empty()
                }
            }
            .subscribe({ item ->
                downloadStyle(item, item.categoryId)
                val fab = view?.findViewById<FloatingActionButton>(com.quavetia.stuckyi.R.id.fab_search)
                if (fab != null && fab.visibility != View.VISIBLE) {
                    view?.findViewById<FloatingActionButton>(com.quavetia.stuckyi.R.id.fab_search)?.show()
                    view?.findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.input_layout)?.invisible()
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // The floating button opens the input layout, focuses the field and shows the keyboard,
        // but only while the layout is hidden.
        view?.findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.debug_search_layout)
            ?.findViewById<FloatingActionButton>(com.quavetia.stuckyi.R.id.fab_search)
            ?.let { button ->
                button.clicks()
                    .throttleFirst(100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter {
                        view?.findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.input_layout) != null
                    }
                    .subscribe({
                        val root = requireView()
                        val inputLayout = root.findViewById<ConstraintLayout>(com.quavetia.stuckyi.R.id.input_layout)
                        if (inputLayout.visibility != View.VISIBLE) {
                            inputLayout.show()
                            root.findViewById<EditText>(com.quavetia.stuckyi.R.id.search_edit).requestFocus()
                            view?.findViewById<FloatingActionButton>(com.quavetia.stuckyi.R.id.fab_search)?.hide()
                            KeyboardUtils.showKeyboard(requireContext(), root.findViewById<EditText>(com.quavetia.stuckyi.R.id.search_edit))
                        }
                    }, { it.printStackTrace() })
                    .addTo(disposables)
            }
    }

    /**
     * Builds both adapters and their subscriptions once, then wires the title bar, play button,
     * seek bar and transition state on each call.
     */
    private fun initRvSTyle() {
        if (styleAdapter == null) {
            styleAdapter = StyleListAdapter(requestManager)
            binding.styleList.adapter = styleAdapter
            // Adds EDGE_SPACE before the first style and after the last one, CATEGORY_SPACE before
            // the first style of each category, and ITEM_SPACE after every other style.
            // scrollStyleListBy uses the same constants to compute distances, so the two must
            // change together.
            binding.styleList.addItemDecoration(
                com.quavetia.stuckyi.common.component.LambdaSpacingDecoration(
                    { position: Int, _: Int ->
                        if (position == 0) {
                            EDGE_SPACE
                        } else if (categoryOffsets.contains(position)) {
                            CATEGORY_SPACE
                        } else {
                            0
                        }
                    },
                    { position: Int, _: Int ->
                        if (styleAdapter?.items?.let { position == it.lastIndex } == true) EDGE_SPACE else ITEM_SPACE
                    }
                )
            )
            binding.styleList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // Keeps the selected category in step with manual scrolling. A programmatic scroll
            // sets scrolling, so its own callbacks skip the category sync, and the next idle state
            // clears the flag.
            binding.styleList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (scrolling) {
                            scrolling = false
                        } else {
                            resetCategory(null)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!scrolling) {
                        resetCategory(null)
                    }
                }
            })

            // Each subscription below maps the click stream on its own; one handles taps on the
            // selected style, the other taps on any other style.
            val itemClickShare = styleAdapter!!.viewHolderSubject.map { holder -> holder.adapterPosition }
            itemClickShare
                .filter { position -> styleAdapter?.items?.getOrNull(position)?.isSelected == true }
                .subscribe({
                    clearStyle()
                    binding.titleBar.submitAlpha = 1f
                }, Throwable::printStackTrace)
                .addTo(disposables)
            itemClickShare
                .filter { position -> styleAdapter?.items?.getOrNull(position)?.isSelected != true }
                .doOnNext { position ->
                    if (styleListScrollTo(position, true)) {
                        resetCategory(position, true)
                    }
                }
                .subscribe({ position ->
                    styleAdapter?.items?.getOrNull(position)?.let { item ->
                        analyticsExecutor.logEvent(
                            EventTracker.EventType.STYLE_SELECT,
                            AnalyticsParam(itemId = item.id, categoryId = item.categoryId)
                        )
                        // Logs the selection, then downloads and applies the style; downloadStyle
                        // cancels any style still loading.
                        downloadStyle(item, item.categoryId)
                    }
                }, Throwable::printStackTrace)
                .addTo(disposables)
        }
        if (categoryAdapter == null) {
            // Category spacing is 16dp before the first category and 22dp after each one,
            // converted to pixels once here.
            val firstSpace = 16f.dpToPx(StuckyiApplication.appContext()).toInt()
            val categorySpace = 22f.dpToPx(StuckyiApplication.appContext()).toInt()
            categoryAdapter = StyleAdapter()
            binding.categoryList.adapter = categoryAdapter
            binding.categoryList.addItemDecoration(
                com.quavetia.stuckyi.common.component.LambdaSpacingDecoration(
                    { position: Int, _: Int -> if (position == 0) firstSpace else 0 },
                    { _: Int, _: Int -> categorySpace }
                )
            )
            binding.categoryList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            // Centers the tapped category when its view is laid out. Example: list width 1000,
            // view x 700, width 100: 700 + 50 - 500 = 250 px of smooth scroll to the right.
            categoryAdapter!!.clicks
                .map { holder -> holder.adapterPosition }
                .doOnNext { position ->
                    // centers the clicked category
                    (binding.categoryList.layoutManager as? LinearLayoutManager)?.findViewByPosition(position)?.let { view ->
                        val center = binding.categoryList.width / 2
                        val dx = view.x + view.width / 2 - center
                        binding.categoryList.smoothScrollBy(dx.toInt(), 0)
                    }
                }
                .subscribe({ position ->
                    categoryOffsets.getOrNull(position)?.let { stylePosition ->
                        categoryAdapter?.items?.getOrNull(position)?.let { category ->
                            if (styleAdapter?.items?.getOrNull(stylePosition) != null) {
                                scrollStyleListBy(stylePosition, true)
                            }
                            categoryAdapter?.items?.forEach { it.isSelected = false }
                            category.isSelected = true
                            categoryAdapter?.notifyDataSetChanged()
                            analyticsExecutor.logEvent(
                                EventTracker.EventType.STYLE_CATEGORY,
                                AnalyticsParam(categoryId = category.id)
                            )
                        }
                    }
                }, Throwable::printStackTrace)
                .addTo(disposables)
        }

        // Submits through the title bar. A chosen style on a restored history first goes through
        // the save-as-new dialog; an answer of false keeps the screen open.
        binding.titleBar.submitClick
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapMaybe { _ ->
                val selectInfo = styleViewModel.selectInfoSubject.value!!
                // Reads the current selection from the subject, which receives its first value
                // when the lists finish loading.
                if (selectInfo.hasStyleId() && stackRestored) {
                    confirmSaveNew().flatMap { process ->
                        if (process) Maybe.just(true) else Maybe.just(false)
                    }
                } else {
                    Maybe.just(true)
                }
            }
            .subscribe({ confirmed ->
                if (confirmed) {
                    // submitted must be set before popBackStack, because onDestroyView reads it to
                    // commit.
                    submitted = true
                    fragmentManager?.popBackStack()
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // Only the first tap counts; leaving with submitted false makes onDestroyView discard the
        // style.
        binding.titleBar.navigateClick
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                analyticsExecutor.logEvent(EventTracker.EventType.STYLE_CANCEL, AnalyticsParam())
                submitted = false
                fragmentManager?.popBackStack()
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // Acts only while noneIv is fully opaque, which the selection observer sets when a style
        // is chosen.
        binding.noneLayout.clicks()
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { _binding?.noneIv?.alpha == 1f }
            .subscribe({
                _binding?.let { currentBinding ->
                    val selectInfo = styleViewModel.selectInfoSubject.value
                    if (selectInfo != null && selectInfo.hasStyleId()) {
                        clearStyle()
                        currentBinding.titleBar.submitAlpha = 1f
                    }
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // throttleLatest keeps the last tap of a burst, and each passing tap toggles between
        // pausing and playing.
        binding.playIv.clicks()
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                } else {
                    mediaViewModel.play()
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // The icon follows the editor's play state.
        mediaViewModel.playState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ playing ->
                if (playing) {
                    binding.playIv.setImageResource(R.drawable.btn_common_stop)
                } else {
                    binding.playIv.setImageResource(R.drawable.btn_common_play)
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // Times arrive in microseconds. worldEndTime divided by 1000 gives the duration in ms, and
        // a non-positive value becomes -1.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                updateTimes((state.worldEndTime / 1000).takeIf { it > 0L } ?: -1L)
                if (state.shouldApply()) {
                    // Progress is position over duration on a BAR_UNIT scale. Example: timeline
                    // 5,000,000 µs gives 5000 ms; with durationMs 20000 the progress is 0.25 ×
                    // 10000 = 2500.
                    binding.txCurTime.text = TimeFormatter.formatDuration(state.timeline / 1000)
                    binding.seekBar.progress = ((state.timeline / 1000).toFloat() / durationMs * BAR_UNIT).toInt()
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // While dragging, each user change seeks without force; on release one forced seek goes to
        // the last dragged value.
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the last user-chosen ms. It is cleared when a drag starts and by any
            // programmatic progress change, so release skips the forced seek if no user change
            // came last.
            private var tick: Long? = null

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tick = if (fromUser) {
                    // BAR_UNIT is a Double, so the division is floating. Example: progress 2500 /
                    // 10000.0 × 20000 = 5000 ms, and the seek gets 5,000,000 µs.
                    val toMs = (progress / BAR_UNIT * durationMs).toLong()
                    binding.txCurTime.text = TimeFormatter.formatDuration(toMs)
                    mediaViewModel.seekPlayback(toMs * 1000)
                    toMs
                } else {
                    null
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tick = null
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                tick?.let {
                    mediaViewModel.seekPlayback(it * 1000, force = true)
                }
            }
        })
    }

    /**
     * Loads the category list and the project's saved style, fills both lists, preselects,
     * publishes the selection, and then lets a pending scheme choose a style.
     */
    private fun requestCategoryAndStylePackList() {
        // Emits once the lists are filled; the scheme chain waits for it.
        val loadCompleted = BehaviorSubject.create<Unit>()
        // The pending scheme is consumed here, before the lists load, and only decides whether the
        // saved project style is ignored.
        val action = schemeDispatcher.consumePendingScheme()
        // a new or blank project opened for a style does not restore the project's previous style
        val ignoreProjectStyle =
            (action as? SchemeAction.MoveNewProject)?.landing == com.quavetia.stuckyi.data.scheme.SchemeParser.LANDING_STYLE ||
                (action as? SchemeAction.MoveBlankProject)?.landing == com.quavetia.stuckyi.data.scheme.SchemeParser.LANDING_STYLE

        // Waits for the editor's first initialized items, then pairs the style list with the
        // project style and takes only the first pair.
        mediaViewModel.initializedItems
            .toFlowable(BackpressureStrategy.LATEST)
            .firstElement()
            .flatMap { _ ->
                Flowable.combineLatest(
                    styleViewModel.loadStyleList(
                        styleViewModel.getCachedInfo().ratio,
                        styleViewModel.getCachedInfo().items,
                        if (fromHome) "home" else "main"
                    ).toFlowable(),
                    if (ignoreProjectStyle) {
                        Flowable.just(ProjectStyleInfo.EMPTY)
                    } else {
                        styleViewModel.loadProjectStyle(mediaViewModel.project).toFlowable()
                    },
                    { list, info -> list to info }
                ).firstElement()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (categoryItems, styleSelectInfo) ->
                if (categoryItems.isEmpty()) {
                    binding.dummyLayout.hide()
                    binding.noContentsTv.show()
                } else {
                    binding.listLayout.show()
                    binding.noContentsTv.hide()
                    binding.styleList.post {
                        _binding?.dummyLayout?.hide()
                    }
                }

                // Styles are flattened in category order. categoryOffsets gets the running start
                // index of each category: sizes 3, 5 and 2 give [0, 3, 8].
                val styleItems = ArrayList<StyleViewItem>()
                for (category in categoryItems) {
                    styleItems.addAll(category.items)
                }
                styleAdapter?.setItems(styleItems)
                categoryAdapter?.setItems(categoryItems)
                categoryOffsets.clear()
                var offset = 0
                for (category in categoryItems) {
                    categoryOffsets.add(offset)
                    offset += category.items.size
                }
                // A category id of 0 is filled from the first category holding the style id.
                if (styleSelectInfo.categoryId == 0L) {
                    categoryItems.firstOrNull { category ->
                        category.items.any { it.id == styleSelectInfo.styleId }
                    }?.let {
                        styleSelectInfo.categoryId = it.id
                    }
                }

                var index = -1
                var styleInfo: StyleViewItem? = null
                // The saved style is preselected only without restored history. Matching both the
                // id and the category marks only the entry under the saved category.
                if (!stackRestored) {
                    index = styleItems.indexOfFirst {
                        it.id == styleSelectInfo.styleId && it.categoryId == styleSelectInfo.categoryId
                    }
                    if (index != -1) {
                        styleInfo = styleItems[index]
                        styleInfo.isSelected = true
                    }
                }

                // Scrolls to the preselected style and syncs its category, else selects the first
                // category; then publishes the selection, which updates the list marks.
                if (styleInfo != null) {
                    if (index != -1 && styleListScrollTo(index, true)) {
                        resetCategory(index, true)
                    } else {
                        resetCategory(0)
                    }
                    styleViewModel.selectInfoSubject.onNext(StyleSelectInfo(styleInfo.id, styleInfo.categoryId))
                } else {
                    styleViewModel.selectInfoSubject.onNext(StyleSelectInfo.empty())
                    resetCategory(0)
                }
                // Lets the scheme chain run now that the adapters hold items.
                loadCompleted.onNext(Unit)
            }, {
                // A load failure shows the network error tip, and closing it leaves the screen.
                showErrorTip(getString(R.string.error_network_desc)) {
                    fragmentManager?.popBackStack()
                }
                it.printStackTrace()
            })
            .addTo(disposables)

        // Every entry with the selected id is marked used whatever its category, but isSelected
        // needs both the id and the category to match.
        styleViewModel.selectInfoSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectInfo ->
                styleAdapter?.items?.forEach { item ->
                    if (item.id == selectInfo.id) {
                        item.hasUsed = true
                    }
                    item.isSelected = item.id == selectInfo.id && item.categoryId == selectInfo.categoryId
                }
                styleAdapter?.notifyDataSetChanged()
                _binding?.let {
                    // noneIv alpha 1 means a style is chosen; the none button acts only at that
                    // alpha.
                    if (selectInfo.hasStyleId()) {
                        it.noneIv.alpha = 1f
                    } else {
                        it.noneIv.alpha = 0.4f
                    }
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // applies a style requested by a scheme once the lists are loaded
        loadDisposable = Flowable.combineLatest(loadCompleted.toFlowable(BackpressureStrategy.LATEST), schemeDispatcher.observableConsumable, { _, pair -> pair })
            .debounce(200L, TimeUnit.MILLISECONDS)
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .map { (handler, schemeAction) ->
                var selectedResult: Result<StyleViewItem?> = Result.success(null)
                // The callback returns false for actions that are not a CategoryTarget landing on
                // styles, and true for all others it handles.
                handler.invoke(schemeAction, handle@{ action: SchemeAction ->
                    val styleAction = action as? com.quavetia.stuckyi.data.scheme.CategoryTarget ?: return@handle false
                    if (styleAction.landing != com.quavetia.stuckyi.data.scheme.SchemeParser.LANDING_STYLE) return@handle false

                    // An id list from an IdListTarget takes precedence; otherwise the single
                    // contentId is used if present.
                    val styleIds = ArrayList<Long>()
                    (action as? com.quavetia.stuckyi.data.scheme.IdListTarget)?.contentIdList?.takeIf { it.isNotEmpty() }?.let {
                        styleIds.addAll(it)
                    }
                    if (styleIds.isEmpty()) {
                        styleAction.contentId?.let {
                            styleIds.add(it)
                        }
                    }

                    // The category id is kept only if that category is in the list; null lets a
                    // style from any category match.
                    val categoryId = categoryAdapter?.items?.firstOrNull { it.id == styleAction.categoryId }?.id

                    val target = if (styleIds.isNotEmpty()) {
                        styleAdapter?.items?.firstOrNull {
                            styleIds.contains(it.id) && (categoryId == null || categoryId == it.categoryId)
                        }
                    } else if (styleAction.contentId != null) {
                        styleAdapter?.items?.firstOrNull {
                            styleAction.contentId == it.id && (categoryId == null || categoryId == it.categoryId)
                        }
                    } else {
                        null
                    }

                    // A matching style is scrolled to, its category synced, and it is selected;
                    // the result then carries it into downloadStyle.
                    if (target != null) {
                        styleAdapter?.items?.indexOf(target)?.takeIf { it >= 0 }?.let { position ->
                            if (styleListScrollTo(position, true)) {
                                resetCategory(position, true)
                            }
                        }
                        styleViewModel.updateSelectInfo(StyleSelectInfo(target.id, target.categoryId))
                        selectedResult = Result.success(target)
                    } else if (categoryId != null) {
                        categoryAdapter?.items?.indexOfFirst { it.id == categoryId }?.takeIf { it >= 0 }?.let { categoryIndex ->
                            categoryOffsets.getOrNull(categoryIndex)?.let { position ->
                                if (styleAdapter?.items?.getOrNull(position) != null) {
                                    scrollStyleListBy(position, true)
                                    resetCategory(position, true)
                                }
                            }
                        }
                    }
                    true
                })
                // Only a found style passes the filter below.
                selectedResult
            }
            .filter { it.getOrNull() != null }
            .subscribe({ result ->
                // A style named by the scheme goes the way of a tapped one: downloaded, then
                // applied, with the same progress and error handling; the scheme is handled once.
                result.getOrNull()?.let { downloadStyle(it, it.categoryId) }
                loadDisposable?.dispose()
            }, Throwable::printStackTrace)
    }

    /**
     * Cancels any style still loading, then runs download, metadata, asset download and apply in
     * that order. Progress reports 0.1 after the style download, 0.2 after the metadata, and 0.2
     * to 0.5 during the assets.
     */
    private fun downloadStyle(item: StyleViewItem, categoryId: Long) {
        applyDisposable?.dispose()
        val disposable = Maybe.just(item)
            .doOnSuccess {
                // Runs on the caller's thread before the io hop: playback is paused and the
                // loading dialog is shown. Cancelling the dialog disposes this chain and clears
                // the style.
                mediaViewModel.setPlaybackLocked()
                mediaViewModel.showStyleListLoadingDialog {
                    applyDisposable?.dispose()
                    clearStyle()
                }
            }
            .observeOn(Schedulers.io())
            .flatMap { style ->
                styleViewModel.updateSelectInfo(StyleSelectInfo(style.templateView.id, categoryId))
                styleViewModel.styleRepository.downloadStyle(
                    style.templateView.id,
                    style.templateView.version!!,
                    null,
                    { _: Long ->
                        mediaViewModel.loadingProgress.onNext(0.1f)
                    },
                    { true },
                    { styleId: Long, phase: DownloadPhase ->
                        Log.d(TAG, "onPhaseChanged:$styleId, $phase")
                        // The STYLE_DOWNLOAD event is logged only for the INVALID phase.
                        if (phase == DownloadPhase.INVALID) {
                            analyticsExecutor.logEvent(
                                EventTracker.EventType.STYLE_DOWNLOAD,
                                AnalyticsParam(itemId = styleId, categoryId = categoryId)
                            )
                        }
                    }
                )
            }
            .flatMap { (styleId, version, _) ->
                Log.d(TAG, "stickerDownloader $styleId")
                styleViewModel.styleRepository.prepareStyleMeta(styleId, version, null)
                    .doOnSuccess {
                        mediaViewModel.loadingProgress.onNext(0.2f)
                    }
                    .map { meta -> styleId to meta }
            }
            .flatMap { (styleId, meta) ->
                Log.d(TAG, "downloadStickers $styleId")
                // Asset progress p maps to 0.2 + 0.3p, capped at 0.5; p = 0.5 reports 0.35.
                val homeSplitRange = Range(0.2f, 0.5f)
                val downloadErrorModels = mutableListOf<DownloadModel>()
                templateStickerDownloader.downloadTemplate(
                    meta,
                    { downloadError ->
                        downloadErrorModels.add(downloadError.downloadModel)
                        Maybe.just(Unit)
                    },
                    { progress: Float ->
                        mediaViewModel.loadingProgress.onNext(
                            ((homeSplitRange.upper - homeSplitRange.lower) * progress + homeSplitRange.lower)
                                .coerceAtMost(homeSplitRange.upper)
                        )
                    }
                ).map { _ ->
                    StyleLoadData(styleId, categoryId, meta, downloadErrorModels)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { showStyleLoadError() }
            .flatMap { loadData ->
                applyStyle(loadData)
            }
            .subscribe({ }, Throwable::printStackTrace)
        // Kept both in disposables for teardown and in applyDisposable so the next pick or a
        // dialog cancel can stop it.
        disposable.addTo(disposables)
        applyDisposable = disposable
    }

    /** A style that fails or loads nothing: clears it, hides the progress, redraws and shows the network error tip, whose close unselects every style. */
    private fun showStyleLoadError() {
        clearStyle()
        mediaViewModel.hideProgressDialog()
        // Re-posting the current frame redraws the preview without the removed trims.
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
        showErrorTip(getString(R.string.error_network_desc)) {
            styleAdapter?.let { adapter ->
                adapter.items?.forEach {
                    it.isSelected = false
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes the previous style's trims on the main thread, then loads the new style into
     * templateHost, which fills styleTrims and styleTags. A style that produces no trims still
     * gets a placeholder.
     */
    private fun applyStyle(loadData: StyleLoadData): Maybe<TemplateLoader.LoadResult> = Maybe.fromCallable { loadData }
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
            removeStyleTrims()
            styleTrims.clear()
        }
        .flatMap { data ->
            templateLoader.loadStyle(
                data.id,
                templateHost,
                { styleId: Long, excluded: Boolean ->
                    outroExcludeMap[styleId] = excluded
                },
                data.meta,
                data.downloadErrorModels,
                null
            )
        }
        .doOnSuccess {
            // An EmptyTrim is upserted on the first clip's hash, or -1 with no clips, so
            // styleTrims is never empty after a load. removeStyleTrims later removes it as an
            // unstamped style trim.
            if (styleTrims.isEmpty()) {
                val placeholderTrim = EmptyTrim()
                mediaViewModel.upsertTrim(mediaViewModel.getMediaPlayInfos().firstOrNull()?.hash ?: -1, placeholderTrim)
                styleTrims.add(placeholderTrim)
            }
        }
        .doOnComplete { showStyleLoadError() }
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
            // Enables submit, hides the progress and replays from the start.
            binding.titleBar.submitAlpha = 1f
            mediaViewModel.hideProgressDialog()
            mediaViewModel.seekPlayback(0L, force = true)
        }
        .doOnError {
            it.printStackTrace()
            clearStyle()
            mediaViewModel.hideProgressDialog()
            mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
            showErrorTip(getString(R.string.error_network_desc)) {
                styleAdapter?.let { adapter ->
                    adapter.items?.forEach {
                        it.isSelected = false
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

    /**
     * Asks whether to save the styled project as new. Confirm emits true and cancel emits false;
     * firstElement passes one answer.
     */
    private fun confirmSaveNew(): Maybe<Boolean> {
        val subject = PublishSubject.create<Boolean>()
        // The dialog opens on a later main-thread pass, after the caller has subscribed to the
        // returned Maybe. A PublishSubject drops values sent before subscription.
        Single.just(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val builder = ConfirmDialog.Builder(activity!!, getString(R.string.style_gl_reset_desc))
                builder.setConfirmButton(getString(R.string.ok_btn), Color.parseColor("#ff1146")) {
                    analyticsExecutor.logEvent(EventTracker.EventType.STYLE_SAVE_NEW, AnalyticsParam(enable = true))
                    subject.onNext(true)
                }
                builder.setCancelButton(getString(R.string.cancel_btn), Color.parseColor("#222222")) {
                    analyticsExecutor.logEvent(EventTracker.EventType.STYLE_SAVE_NEW, AnalyticsParam(enable = false))
                    subject.onNext(false)
                }
                // The dialog can close only through its buttons, so one answer always comes.
                builder.isCancelable = false
                builder.canceledOnTouchOutside = false
                confirmDialog = ConfirmDialog(builder)
                confirmDialog!!.show()
            }, Throwable::printStackTrace)
            .addTo(disposables)
        return subject.firstElement()
    }

    /**
     * Shows a one-button dialog that cannot be dismissed otherwise; its confirm runs function, if
     * given.
     */
    private fun showErrorTip(message: String, function: (() -> Unit)?) {
        Single.just(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val builder = ConfirmDialog.Builder(activity!!, message)
                builder.setConfirmButton(getString(R.string.ok_btn), builder.confirmTextColor) {
                    function?.invoke()
                }
                builder.isCancelable = false
                builder.canceledOnTouchOutside = false
                // Replaces the stored dialog, so onDestroyView dismisses only the latest one.
                confirmDialog = ConfirmDialog(builder)
                confirmDialog!!.show()
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Syncs the style event ids kept by the style view model with the editor's event stack and
     * returns whether a style event lies between the last kept one and the current event.
     */
    private fun hasStyleHistory(): Boolean {
        val currentHistoryId = mediaViewModel.editorHostState.eventStack?.getLastId() ?: -1L
        // The deque head, or -1 when nothing has been kept.
        var highestHistoryId = styleViewModel.recentIds.firstOrNull() ?: -1L

        // The deque in styleViewModel.recentIds holds style event ids newest first. When the editor has
        // moved past its head, only the events after that head are scanned, and each one of type
        // h.u.b is pushed to the front. The deque stays in descending order and its head ends up
        // as the newest style event.
        if (currentHistoryId > highestHistoryId) {
            // Example: head 7, current 12, style events at 10 and 11. The scan covers 8 to 12, the
            // deque becomes [11, 10, 7] and the highest id is 11.
            mediaViewModel.editorHostState.eventStack?.forEachState(highestHistoryId + 1L, currentHistoryId) { eventStackType, eventStackId ->
                if (eventStackType == EditorLabel.StyleLabel) {
                    styleViewModel.recentIds.addFirst(eventStackId)
                    highestHistoryId = eventStackId
                }
            }
        }

        // After the editor has undone past kept ids, heads are dropped until one is not newer than
        // the current event. Example: [12, 7, 3] with current 9 drops 12 and stops at 7; an
        // emptied deque gives -1.
        while (highestHistoryId > currentHistoryId) {
            val deque = styleViewModel.recentIds
            highestHistoryId = if (deque.removeFirstOrNull() != null) {
                deque.firstOrNull() ?: -1L
            } else {
                -1L
            }
        }
        // countEvents counts the events between the highest kept style id and the current one. Any
        // positive count means true, and no event stack means false.
        return (mediaViewModel.editorHostState.eventStack?.countEvents(highestHistoryId, currentHistoryId) ?: 0) > 0
    }

    /**
     * Empties the selection, pauses playback, strips the style trims and redraws the current
     * frame.
     */
    private fun clearStyle() {
        styleViewModel.updateSelectInfo(StyleSelectInfo.empty())
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        removeStyleTrims()
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
    }

    /**
     * Picks the category holding a style position, or the visible styles when the position is
     * null, and marks it as the only selected category. It returns early when that category is
     * already selected.
     */
    private fun resetCategory(stylePosition: Int?, scroll: Boolean = false) {
        val categories = categoryAdapter?.items ?: return
        val categoryIndex: Int
        if (stylePosition != null) {
            // The last offset not past the position: with offsets [0, 3, 8], position 5 gives
            // index 1.
            categoryIndex = categoryOffsets.indexOfLast { it <= stylePosition }
        } else {
            val manager = _binding?.styleList?.layoutManager as? LinearLayoutManager ?: return
            val lastPosition = manager.findLastVisibleItemPosition()
            val styles = styleAdapter?.items
            // When the last style is visible, the last category is chosen; otherwise a short last
            // category that cannot reach the left edge would never be selected by scrolling.
            categoryIndex = if (styles != null && lastPosition == styles.lastIndex) {
                categories.lastIndex
            } else {
                categoryOffsets.indexOfLast { it <= manager.findFirstVisibleItemPosition() }
            }
        }
        val category = categories.getOrNull(categoryIndex)?.takeIf { !it.isSelected } ?: return
        categories.forEach { it.isSelected = false }
        category.isSelected = true
        categoryAdapter?.notifyDataSetChanged()
        if (scroll) {
            val manager = _binding?.categoryList?.layoutManager as? LinearLayoutManager
            if (manager != null) {
                // The target's view, or the first laid-out category as a width estimate, sets the
                // offset that centers the category; with neither laid out, the list smooth-scrolls
                // instead.
                val view = manager.findViewByPosition(categoryIndex) ?: manager.findViewByPosition(0)
                if (view != null) {
                    manager.scrollToPositionWithOffset(categoryIndex, binding.categoryList.width / 2 - view.width / 2)
                } else {
                    _binding?.categoryList?.smoothScrollToPosition(categoryIndex)
                }
            }
        } else {
            _binding?.categoryList?.smoothScrollToPosition(categoryIndex)
        }
    }

    /**
     * Centers a style in the list and returns false only when the list has no LinearLayoutManager.
     * ignoreScrollEvent stops the resulting scroll callbacks from resyncing the category.
     */
    private fun styleListScrollTo(position: Int, ignoreScrollEvent: Boolean): Boolean {
        val manager = _binding?.styleList?.layoutManager as? LinearLayoutManager ?: return false
        val view = manager.findViewByPosition(position) ?: manager.findViewByPosition(0)
        if (view != null) {
            scrolling = ignoreScrollEvent
            // Offset (list width − item width) / 2 centers the item; the first item's width stands
            // in when the target is not laid out.
            manager.scrollToPositionWithOffset(position, binding.styleList.width / 2 - view.width / 2)
            // A jump without animation reaches no idle state, so the flag is cleared after its
            // layout pass.
            binding.styleList.post { scrolling = false }
        } else {
            scrolling = ignoreScrollEvent
            binding.styleList.smoothScrollToPosition(position)
        }
        return true
    }

    /**
     * Smooth-scrolls by a pixel distance counted from the first fully visible style. It assumes
     * all styles have that style's width plus ITEM_SPACE, and adds CATEGORY_SPACE for each
     * category start passed on the way.
     */
    private fun scrollStyleListBy(position: Int, ignoreScrollEvent: Boolean) {
        val manager = binding.styleList.layoutManager as? LinearLayoutManager ?: return
        val firstPosition = manager.findFirstCompletelyVisibleItemPosition()
        val view = manager.findViewByPosition(firstPosition) ?: return
        val itemWidth = (view.width + ITEM_SPACE).toFloat()
        var offset = 0f
        // When a partly visible style precedes the first full one, that style's x is added to the
        // offset.
        if (firstPosition != manager.findFirstVisibleItemPosition()) {
            offset = view.x
        }
        if (firstPosition == 0) {
            offset += EDGE_SPACE.toFloat()
        }
        if (position == 0) {
            offset -= EDGE_SPACE.toFloat()
        }
        // categories passed on the way add their extra leading space
        val from = minOf(firstPosition, position)
        val to = maxOf(firstPosition, position)
        // Example: offsets [0, 3, 8], first 2, target 8: the starts in 3..8 are 3 and 8, so dx = 6
        // × itemWidth + offset + 2 × CATEGORY_SPACE.
        val categoryCount = categoryOffsets.count { it in (from + 1)..to }
        val dx = (position - firstPosition) * itemWidth + offset +
            if (position > firstPosition) categoryCount * CATEGORY_SPACE else CATEGORY_SPACE * -categoryCount
        scrolling = ignoreScrollEvent
        binding.styleList.smoothScrollBy(dx.toInt(), 0)
    }

    /**
     * Re-formats the total only when the duration changes, but stores it on every call.
     */
    private fun updateTimes(duration: Long) {
        if (durationMs != duration) {
            _binding?.txTotalTime?.text = TimeFormatter.formatDuration(duration)
        }
        durationMs = duration
    }

    /**
     * True only after submit, with a project id and a chosen style; reported to the editor host
     * when the screen leaves.
     */
    fun isStyleApplied(): Boolean {
        if (submitted && mediaViewModel.project?.id != null) {
            val selectInfo = styleViewModel.selectInfoSubject.value
            if (selectInfo != null && selectInfo.hasStyleId()) {
                return true
            }
        }
        return false
    }

    /**
     * Removes style trims from the editor and returns them. Removed decoration trims also lose
     * their views and tags, and every clip's sticker id is reset.
     */
    private fun removeStyleTrims(): List<Trim<*>> {
        val removedTrims = ArrayList<Trim<*>>()
        // Two kinds: the trims of a style applied before (stamped with its info) and the trims
        // this screen added for the style on show now.
        mediaViewModel.findTrims { it.styleTrimInfo != null }.forEach { mediaViewModel.removeTrim(it); removedTrims.add(it) }
        // Skips trims already removed and trims no longer in the editor, so none is removed twice.
        styleTrims.filter { it !in removedTrims && mediaViewModel.findTrimById(it.id) != null }.forEach { mediaViewModel.removeTrim(it); removedTrims.add(it) }

        val decorationTags = removedTrims.filterIsInstance<DecorationTrim>().map { it.viewTag }
        mediaViewModel.editorHostState.decorationLayout?.removeItems(decorationTags, false)
        styleTags.removeAll(decorationTags)

        // Every pip clip and main clip gets putStickerId(hash, -1L) after the style is removed.
        for (info in mediaViewModel.pipTrims.map { it.source.mediaPlayInfo }) {
            filterValueContainer.putStickerId(info.hash, -1L)
        }
        for (info in mediaViewModel.getMediaPlayInfos()) {
            filterValueContainer.putStickerId(info.hash, -1L)
            // The filter trims anchored to each main clip are removed as well.
            mediaViewModel.removeTrims { it.type == TrimType.Filter && it.anchor.mediaKey == info.hash }
        }
        return removedTrims
    }

    companion object {
        val TAG = "StyleFragment"
        /**
         * Seek bar scale; as a Double it makes the progress division floating.
         */
        val BAR_UNIT = 10000.0
        val KEY_FROM_HOME = "key_from_home"
        val KEY_HIDE_CLOSE_BTN = "key_hide_close_btn"
        /**
         * Pixel sizes are computed once from the application context, when the companion object is
         * initialized.
         */
        private val EDGE_SPACE = 10f.dpToPx(StuckyiApplication.appContext()).toInt()
        private val ITEM_SPACE = 4f.dpToPx(StuckyiApplication.appContext()).toInt()
        private val CATEGORY_SPACE = 16f.dpToPx(StuckyiApplication.appContext()).toInt()

        /**
         * Puts both flags in the arguments; onActivityCreated reads them when there is no saved
         * state.
         */
        fun newInstance(fromHome: Boolean, hideCloseButton: Boolean = false): StyleFragment {
            val fragment = StyleFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_FROM_HOME, fromHome)
            bundle.putBoolean(KEY_HIDE_CLOSE_BTN, hideCloseButton)
            fragment.arguments = bundle
            return fragment
        }
    }
}
