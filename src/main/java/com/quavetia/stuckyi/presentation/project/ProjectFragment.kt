/*
 * Drives the project home screen: a two-category grid of the user's projects plus sample projects
 * and of saved templates, a row of five shortcut buttons with "new" badges, an auto-rotating text
 * banner, an FAQ tooltip, an optional ad banner and a top toast. View-bound Rx subscriptions go
 * into disposables and are cleared in onDestroyView, while the tab-state subscription lives in
 * resumeDisposables between onResume and onPause. Which category is showing is held only in the
 * alpha of tvCategoryProjectName, which isProjectCategorySelected reads. Edit mode is shared state
 * in isEditMode, allSelected and the view models' selection sets, and resetEditMode returns all of
 * them to normal. Incoming scheme actions and activity results come back here through
 * schemeDispatcher and resultLauncher.
 */
package com.quavetia.stuckyi.presentation.project

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.toPublisher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.jakewharton.rxbinding4.view.clicks
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.GridSpacingDecoration
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.data.scheme.SchemeParser
import com.quavetia.stuckyi.data.scheme.SchemeConfig.scheme as appScheme
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.extension.setCurrentItem
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.template.edit.EditorTemplateActivity
import com.quavetia.stuckyi.presentation.help.EntryPoint
import com.quavetia.stuckyi.presentation.help.HelpActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.localpush.LocalPushPrefs
import com.quavetia.stuckyi.presentation.setting.SettingActivity
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.toast.TooltipView
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel
import com.fendezo.vitacn.R
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import unnamed.AccountListener
import unnamed.AccountManager
import unnamed.AdBannerManager
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.ExpoEasing
import unnamed.BaseFragment
import unnamed.ContentKind
import unnamed.DensityUtils
import unnamed.FragmentNavigation
import unnamed.ListItemModel
import unnamed.ListViewClickEvent
import unnamed.DeviceUtils
import unnamed.ProjectMainBinding
import unnamed.RegionUtils

/**
 * Each screen and flow in the overview hangs off this class, and the view models and routers it
 * reads are supplied by injection, so they are usable from onViewCreated onwards.
 */
class ProjectFragment : BaseFragment() {

    @Inject
    lateinit var homeViewModel: HomeViewModel

    @Inject
    lateinit var styleViewModel: StyleViewModel

    @Inject
    lateinit var bannerViewModel: BannerViewModel

    @Inject
    lateinit var projectViewModel: ProjectViewModel

    @Inject
    lateinit var sampleProjectViewModel: SampleProjectViewModel

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * View-scoped subscriptions; onDestroyView calls clear rather than dispose, so the same
     * container keeps accepting new subscriptions when the view is created again.
     */
    private val disposables = CompositeDisposable()

    private var _binding: ProjectMainBinding? = null
    /**
     * Non-null view access; requireNotNull throws if it is read before onCreateView or after
     * onDestroyView, which is why delayed callbacks in this class use _binding with safe calls
     * instead.
     */
    private val binding: ProjectMainBinding get() = requireNotNull(_binding)

    /**
     * Glide bound to this fragment, so image requests from both adapters follow the fragment's
     * lifecycle; built lazily on first adapter use.
     */
    private val requestManager: RequestManager by lazy {
        Glide.with(this)
    }

    /**
     * Lazy so that resultLauncher, declared further down, is already initialised by the time the
     * adapter is first built.
     */
    private val bannerAdapter: BannerAdapter by lazy { BannerAdapter(this, resultLauncher) }
    private val projectAdapter: ProjectItemAdapter by lazy { ProjectItemAdapter(requestManager) }
    private val templateAdapter: TemplateItemAdapter by lazy { TemplateItemAdapter(requestManager) }

    /**
     * True while the lists show selection checkboxes; decides whether a tap on a row selects it
     * (onEditClick) or opens it.
     */
    private var isEditMode: Boolean = false
    /**
     * True when every item in the active list is selected; set by the selection-count observers
     * and read by onEditClicked to decide between select-all and select-none.
     */
    private var allSelected: Boolean = false
    /**
     * Page last reported by onPageSelected; startAutoScroll advances from this value.
     */
    private var bannerIndex: Int = 0

    /**
     * The single pending banner step; startAutoScroll will not launch another while this one is
     * still active.
     */
    private var autoScrollJob: Job? = null

    /**
     * Last dialog shown, kept so onDestroyView can dismiss it.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Holds only the tab-state subscription, which runs from onResume to onPause.
     */
    private val resumeDisposables: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root view
        // itself.
        _binding = ProjectMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Re-reads the local-push preferences after a login; logout leaves the current push state
     * unchanged.
     */
    private val accountListener: AccountListener = object : AccountListener {
        override fun onLogin() {
            setupLocalPush()
        }

        override fun onLogout() {
        }
    }

    /**
     * Undoes onViewCreated: the listener added there is removed, all view and toast subscriptions
     * are cleared, the dialog is dismissed and the banner loader released before the binding is
     * dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        AccountManager.getInstance().removeListener(accountListener)
        disposables.clear()
        // Clearing this also stops a toast that is still waiting to fade out, so fadeOutTopToast
        // never runs against a null binding.
        toastDisposables.clear()
        confirmDialog?.dismiss()
        AdBannerManager.bannerLoader.release()

        _binding = null
    }

    /**
     * Leaving the screen stops the banner timer, drops any edit-mode selection, stops following
     * the tab state and hides the FAQ tooltip.
     */
    override fun onPause() {
        super.onPause()

        cancelAutoScroll()
        resetEditMode()
        resumeDisposables.clear()

        binding.tooltipFaq.setGone()
        binding.tooltipFaq.hide()
    }

    override fun onResume() {
        super.onResume()

        // Converts the lifecycle-aware tab state into a Flowable; distinctUntilChanged means only
        // real tab switches start or stop the banner rotation.
        io.reactivex.rxjava3.core.Flowable.fromPublisher(toPublisher(this, homeViewModel.tabState))
            .distinctUntilChanged()
            .subscribe({ status ->
                onStatusChanged(status)
            }, {
                it.printStackTrace()
            })
            .addTo(resumeDisposables)
    }

    /**
     * Wiring order: the display-cutout listener, then clicks and adapters, then every data
     * observer, local-push state, the ad banner, and finally the account listener that
     * onDestroyView removes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cutout modes on window attributes exist from API 28, so older devices skip this
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            binding.cutoutView.setOnApplyWindowInsetsListener { _, windowInsets ->
                binding.cutoutView.updateCutoutHeight(requireActivity().window.attributes.layoutInDisplayCutoutMode)
                // The insets are returned unchanged; the listener only uses the event to resize
                // cutoutView.
                windowInsets
            }
        }

        bindClickHandlers()
        observeProjects()
        observeTemplateMetaList()
        observeEditSelection()
        observeShortcutVisibility()
        observeSchemeActions()
        observeTemplateCompletion()
        observeFaq()
        setupLocalPush()
        showAdBanner()
        observeHomeTab()

        AccountManager.getInstance().addListener(accountListener)
    }

    private fun bindClickHandlers() {
        setupHelpAndSetting()
        setupNewProjectButton()
        setupBanner()
        setupShortcuts()
        setupCategoryClicks()
        setupEditClick()
        setupProjectList()
        setupTemplateList()
        // Starts both lists with the bottom padding used when no ad banner is shown.
        updateBottomPadding(false)
        setupStartButtons()
    }

    /**
     * Keeps the five shortcut badges in sync with the per-shortcut "new" flags from the view
     * model.
     */
    private fun observeShortcutVisibility() {
        val projectStream = projectViewModel.observeNew(ProjectShortcut.THUMBNAIL).distinctUntilChanged()
        val animationStream = projectViewModel.observeNew(ProjectShortcut.ANIMATION).distinctUntilChanged()
        val effectStream = projectViewModel.observeNew(ProjectShortcut.EFFECT).distinctUntilChanged()
        val soundStream = projectViewModel.observeNew(ProjectShortcut.SOUND).distinctUntilChanged()
        val textStream = projectViewModel.observeNew(ProjectShortcut.TEXT).distinctUntilChanged()
        val transitionStream = projectViewModel.observeNew(ProjectShortcut.TRANSITION).distinctUntilChanged()
        val ttsStream = projectViewModel.observeNew(ProjectShortcut.TTS).distinctUntilChanged()
        val voiceStream = projectViewModel.observeNew(ProjectShortcut.VOICE_CHANGER).distinctUntilChanged()

        // combineLatest emits only once all eight flag streams have produced a value, then emits a
        // fresh map whenever any one changes; the per-stream distinctUntilChanged drops repeated
        // values before they reach the combiner.
        Observables.combineLatest(
            projectStream,
            animationStream,
            effectStream,
            soundStream,
            textStream,
            transitionStream,
            ttsStream,
            voiceStream
        ) { thumbnail, animation, effect, sound, text, transition, tts, voiceChanger ->
            hashMapOf(
                ProjectShortcut.THUMBNAIL to thumbnail,
                ProjectShortcut.ANIMATION to animation,
                ProjectShortcut.EFFECT to effect,
                ProjectShortcut.SOUND to sound,
                ProjectShortcut.TEXT to text,
                ProjectShortcut.TRANSITION to transition,
                ProjectShortcut.TTS to tts,
                ProjectShortcut.VOICE_CHANGER to voiceChanger
            )
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ flagMap ->
                applyShortcutBadges(flagMap)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * Badge N shows the flag of the N-th entry of shortcutTypes(); a type with no entry in the map
     * counts as false and its badge is hidden.
     */
    private fun applyShortcutBadges(flagMap: HashMap<ProjectShortcut, Boolean>) {
        val badgeViews = listOf(
            binding.rclShortcutNewBadge1,
            binding.rclShortcutNewBadge2,
            binding.rclShortcutNewBadge3,
            binding.rclShortcutNewBadge4,
            binding.rclShortcutNewBadge5
        )

        // shortcutTypes() must return exactly five entries here, since each index is used on the
        // five-element badgeViews list.
        val types = shortcutTypes()
        types.forEachIndexed { index, shortcut ->
            val visible = flagMap[shortcut] ?: false
            badgeViews[index].visibility = visible.toVisibility()
        }
    }

    /**
     * Feeds the project grid by merging user projects, sample projects and the sample repository's
     * error flag.
     */
    private fun observeProjects() {
        // A one-element array so the subscriber lambda can carry a mutable count from one emission
        // to the next.
        val previousItemCount = intArrayOf(0)
        // combineLatest waits for all three sources to emit once, then re-merges on any later
        // change; an error from any of them ends the combined stream and goes to
        // showProjectLoadError.
        RxJavaBridge.toV3Flowable(
            io.reactivex.Flowable.combineLatest(
                toPublisher(this, projectViewModel.projectsLiveData),
                toPublisher(this, sampleProjectViewModel.sampleListLiveData),
                sampleProjectViewModel.templateRepository.shouldShowError.toFlowable(io.reactivex.BackpressureStrategy.LATEST),
                io.reactivex.functions.Function3<List<Project>, List<ListItemModel>, Boolean, List<ListItemModel>> { projects, sampleProjects, showNetworkError ->
                    mergeProjectItems(projects, sampleProjects, showNetworkError)
                }
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                updateProjectList(items, previousItemCount)
            }, { error ->
                showProjectLoadError(error)
            })
            .addTo(disposables)
    }

    /**
     * Builds the project grid contents: user projects wrapped as ProjectItem plus the sample
     * items, ordered newest first by updatedAt.
     */
    private fun mergeProjectItems(
        projects: List<Project>,
        sampleProjects: List<ListItemModel>,
        showNetworkError: Boolean
    ): List<ListItemModel> {
        val items = ArrayList<ListItemModel>()
        // The network toast needs both the repository flag and the view model's own check; the
        // list is still built either way.
        if (showNetworkError && sampleProjectViewModel.shouldShowNetworkError()) {
            showTopToast(getString(R.string.error_network_desc), Color.parseColor("#222222"))
        }
        val mergedItems = ArrayList<ListItemModel>()
        mergedItems.addAll(projects.map { ListItemModel.ProjectItem(it) })
        mergedItems.addAll(sampleProjects)
        // sortByDescending is stable, so a project and a sample with the same updatedAt keep their
        // order (projects first).
        mergedItems.sortByDescending { it.updatedAt }
        items.addAll(mergedItems)
        return items
    }

    private fun showProjectLoadError(error: Throwable) {
        val toastMessage = getString(R.string.project_home_list_loading_error_desc)
        showTopToast(toastMessage, Color.parseColor("#222222"))
        error.printStackTrace()
    }

    /**
     * Applies one merged list to the grid, the empty view, the project count and the edit button.
     */
    private fun updateProjectList(items: List<ListItemModel>, previousItemCount: IntArray) {
        // The empty view shows only while the project category is active, so an empty project list
        // does not cover the template grid.
        binding.clEmptyProject.visibility = if (items.isEmpty() && isProjectCategorySelected()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // previousItemCount[0] holds the project-and-sample total stored at the end of the
        // previous call; when it equals this list's size the item animator is removed so the rows
        // are redrawn without animation, otherwise a DefaultItemAnimator is set.
        if (previousItemCount[0] == items.size) {
            binding.rvProject.itemAnimator = null
        } else {
            binding.rvProject.itemAnimator = DefaultItemAnimator()
        }

        // Only sample projects and user projects are counted.
        val projectContentItemList = items.filter {
            it.type == ContentKind.SampleProject || it.type == ContentKind.Project
        }
        // For example, three user projects, two samples and one item of another kind give a count
        // label of 5.
        val total = projectContentItemList.size
        binding.tvCategoryProjectCount.text = total.toString()
        previousItemCount[0] = total

        projectAdapter.setItems(items)

        // The edit button is left alone while the template category is showing, because
        // updateTemplateList controls it then.
        if (isProjectCategorySelected()) {
            if (total > 0) {
                binding.tvEdit.show()
            } else {
                binding.tvEdit.setInvisible()
            }
        }
    }

    /**
     * Receives scheme routes meant for this screen and answers each one in handleSchemeAction.
     */
    private fun observeSchemeActions() {
        RxJavaBridge.toV3Flowable(schemeDispatcher.observableConsumable)
            .subscribe({ (parse, schemeAction) ->
                handleSchemeAction(parse to schemeAction)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * The pair's first element is a function that takes the action and a handler; the handler
     * below acts on the action and returns a Boolean to that function, and the value differs per
     * branch as each branch shows.
     */
    private fun handleSchemeAction(
        actionPair: Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Any?, SchemeAction>
    ) {
        // MoveHome and MoveTemplate need nothing from this screen and return false straight away.
        actionPair.first(actionPair.second) { action ->
            when (action) {
                is SchemeAction.MoveHome,
                is SchemeAction.MoveTemplate -> false
                is SchemeAction.MoveSample -> {
                    // Deferred until the sample list exists: MoveSampleObserver receives the
                    // live-data values, scoped to the view's lifecycle.
                    sampleProjectViewModel.sampleListLiveData.observe(
                        viewLifecycleOwner,
                        MoveSampleObserver(this, action)
                    )
                    true
                }
                is SchemeAction.MoveNewProject -> {
                    // With a landing the activity is opened on that landing, otherwise the plain
                    // activity is opened; both go through resultLauncher so the ad-banner refresh
                    // in resultCallback sees the result.
                    if (action.landing != null) {
                        MainActivity.startWithLanding(
                            requireActivity(),
                            action.landing,
                            resultLauncher
                        )
                    } else {
                        startActivityWithLauncher(requireActivity(), MainActivity::class.java, resultLauncher)
                    }
                    analyticsExecutor.logEvent(
                        AnalyticsEventType.SCHEME_NEW_PROJECT,
                        AnalyticsParam(
                            from = action.from,
                            landing = action.landing
                        )
                    )
                    // Returns true only when no landing was given.
                    action.landing == null
                }
                is SchemeAction.MovePushLoadProject -> {
                    // The tap is logged even when projectId is null, but then no project is
                    // loaded; the branch returns true in both cases.
                    val schemeProjectId = action.projectId

                    analyticsExecutor.logEvent(
                        AnalyticsEventType.LOCAL_PUSH_MESSAGE_TAP,
                        AnalyticsParam(type = "project")
                    )

                    schemeProjectId?.let {
                        // The lookup runs on the IO scheduler and the result is handled on the
                        // main thread, where it either opens or shows the resource error dialog.
                        projectViewModel.getProjectById(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess { project -> openProjectFromPush(project) }
                            .subscribe({}, { error -> error.printStackTrace() })
                            .addTo(disposables)
                    }
                    true
                }
                is SchemeAction.MovePushLoadTemplate -> {
                    // Same flow as the project push: log, load by the stored template id, then
                    // open or show the template error dialog; true is returned even without an id.
                    val templateId = action.storedTemplateId

                    analyticsExecutor.logEvent(
                        AnalyticsEventType.LOCAL_PUSH_MESSAGE_TAP,
                        AnalyticsParam(type = "template")
                    )

                    templateId?.let {
                        // getTemplateById returns an RxJava 2 Single, so it is bridged to RxJava 3
                        // before being scheduled.
                        RxJavaBridge.toV3Single(projectViewModel.getTemplateById(it))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess { template -> openTemplateFromPush(template) }
                            .subscribe({}, { error -> error.printStackTrace() })
                            .addTo(disposables)
                    }
                    true
                }
                is SchemeAction.MoveBlankProject -> {
                    // The blank project starts from a copy of the first VideoViewItem's data; a
                    // duration of 5000 on the action replaces its duration, and a null duration
                    // keeps the original one.
                    val blankItem = VideoViewItem.firstItem.data
                    val firstContentInfo = blankItem.copy(duration = action.duration ?: blankItem.duration)
                    val project = Project.create(listOf(firstContentInfo))

                    // Content durations are updated only for a style landing that the action
                    // reports as available.
                    if (action.landing == SchemeParser.LANDING_STYLE && action.isAvailable) {
                        val contentIds = ArrayList<Long>()
                        // An explicit content id list takes priority over a single content id;
                        // with neither, an empty list is passed.
                        if (action.contentIdList != null) {
                            contentIds.addAll(action.contentIdList!!)
                        } else if (action.contentId != null) {
                            contentIds.add(action.contentId!!)
                        }
                        styleViewModel.updateContentDurations(
                            project.configuration.projectRatio,
                            listOf(firstContentInfo.duration),
                            contentIds
                        )
                    }

                    MediaActivity.launch(requireActivity(), project, true, launcher = resultLauncher)

                    analyticsExecutor.logEvent(
                        AnalyticsEventType.SCHEME_BLANK,
                        AnalyticsParam(
                            categoryId = action.categoryId,
                            contentId = action.contentId,
                            duration = action.duration,
                            from = action.from,
                            landing = action.landing
                        )
                    )
                    false
                }
                is SchemeAction.MoveSampleLanding -> {
                    // Like MoveSample, handled once the sample list arrives, here through
                    // MoveSampleLandingObserver; this branch returns false.
                    sampleProjectViewModel.sampleListLiveData.observe(
                        viewLifecycleOwner,
                        MoveSampleLandingObserver(this, action)
                    )
                    false
                }
                else -> false
            }
        }
    }

    /**
     * Push-opened projects use resultLauncher, unlike taps in the list, so their result reaches
     * resultCallback.
     */
    private fun openProjectFromPush(project: Project) {
        if (projectViewModel.isProjectAvailable(project)) {
            MediaActivity.launch(requireContext(), project, false, launcher = resultLauncher)
        } else {
            showResourceErrorDialog(project)
        }
    }

    /**
     * A null templateId is passed to the editor as -1.
     */
    private fun openTemplateFromPush(model: TemplateMeta) {
        if (projectViewModel.isTemplateAvailable(model)) {
            EditorTemplateActivity.startWithSavedMeta(this, model.id, model.templateId ?: -1L, resultLauncher)
        } else {
            showTemplateErrorDialog(model)
        }
    }

    /**
     * The view model decides whether the FAQ tooltip should appear; each answer is shown or hidden
     * against ivHelp.
     */
    private fun observeFaq() {
        projectViewModel.showFAQ()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show ->
                _binding?.ivHelp?.post {
                    showHelpTooltip(show)
                }
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * Picks the five shortcuts by region, checking Korea before Japan; it is called again on each
     * click, so the clicked index maps to the same list that set up the icons.
     */
    private fun shortcutTypes(): List<ProjectShortcut> {
        return when {
            RegionUtils.isKorea() -> ProjectShortcutSets.defaultShortcuts
            RegionUtils.isJapan() -> ProjectShortcutSets.voiceShortcuts
            else -> ProjectShortcutSets.animationShortcuts
        }
    }

    private fun Boolean.toVisibility(): Int {
        return if (this) View.VISIBLE else View.GONE
    }

    /**
     * Runs later than the subscription that scheduled it, so it checks again that the fragment is
     * attached and the view still exists, and any error from layout measurement is only printed.
     */
    private fun showHelpTooltip(show: Boolean) {
        if (isAdded && _binding != null) {
            try {
                showTooltip(binding.ivHelp, show)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps the template grid in sync with the saved template metadata; the one-element array
     * plays the same role as in observeProjects.
     */
    private fun observeTemplateMetaList() {
        val previousTemplateItemCount = intArrayOf(0)
        projectViewModel.templatesLiveData.observe(
            viewLifecycleOwner
        ) { metaList ->
            updateTemplateList(metaList, previousTemplateItemCount)
        }
    }

    /**
     * Shows the template list newest first and updates the empty view, the template count and the
     * edit button.
     */
    private fun updateTemplateList(
        metaList: List<TemplateMeta>,
        previousTemplateItemCount: IntArray
    ) {
        val templateItems = metaList.map { ListItemModel.TemplateMetaItem(it) }
        val items = ArrayList(templateItems)
        // The empty view appears only while the template category is showing.
        binding.clEmptyTemplate.visibility = if (items.isEmpty() && !isProjectCategorySelected()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Same animator rule as the project grid: an unchanged item count swaps items without
        // animation.
        if (previousTemplateItemCount[0] == items.size) {
            binding.rvTemplate.itemAnimator = null
        } else {
            binding.rvTemplate.itemAnimator = DefaultItemAnimator()
        }
        previousTemplateItemCount[0] = items.size
        val size = items.size
        // The count is taken before sorting, which only reorders and so cannot change it.
        items.sortByDescending { it.updatedAt }
        binding.tvCategoryTemplateCount.text = size.toString()
        templateAdapter.setItems(items.toList())

        // Only the active category controls the edit button.
        if (!isProjectCategorySelected()) {
            if (size > 0) {
                binding.tvEdit.show()
            } else {
                binding.tvEdit.setInvisible()
            }
        }
    }

    /**
     * Clears the shortcut's "new" badge, logs the tap with its type name, then routes a newproject
     * scheme URI whose landing parameter selects the editor landing.
     */
    private fun handleShortcutClick(shortcutType: ProjectShortcut) {
        // The badge is cleared before the TTS quota check, so a refused TTS tap still loses its
        // badge.
        projectViewModel.clearNewBadge(shortcutType)

        when (shortcutType) {
            ProjectShortcut.THUMBNAIL -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "thumbnail"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_COVER}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.EFFECT -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "effect"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_EFFECT}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.SOUND -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "music"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_MUSIC}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.TEXT -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "text"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_TEXT}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.TRANSITION -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "transition"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_TRANSITION}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.TTS -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "textTts"))
                // With no TTS remaining a red toast built from ttsCount appears and the route is
                // skipped.
                if (!hasTtsRemaining()) {
                    val toastMessage = getString(R.string.text_tts_word_excess_error_toast_desc).format(projectViewModel.ttsCount)
                    showTopToast(toastMessage, Color.parseColor("#ff1146"))
                    return
                }
                val routeIntent = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_TTS}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(routeIntent))
            }
            ProjectShortcut.ANIMATION -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "animation"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_ANIMATION}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            ProjectShortcut.VOICE_CHANGER -> {
                analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "voiceChange"))
                val parse = Uri.parse("$appScheme://newproject?landing=${SchemeParser.LANDING_VOICE_CHANGER}")
                schemeDispatcher.route(requireActivity(), SchemeHandler(parse))
            }
            else -> {
            }
        }
    }

    /**
     * The banner only rotates while the project tab is the current home tab.
     */
    private fun onStatusChanged(status: HomeViewModel.HomeTab) {
        if (status == HomeViewModel.HomeTab.PROJECT) {
            startAutoScroll()
        } else {
            cancelAutoScroll()
        }
    }

    /**
     * Category taps are throttled to one per 300 ms, and the filters let through only taps on the
     * category that is not already showing.
     */
    private fun setupCategoryClicks() {
        binding.clCategoryProject.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !isProjectCategorySelected() }
            .subscribe({
                onCategoryProjectClicked()
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        binding.clCategoryTemplate.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isProjectCategorySelected() }
            .subscribe({
                onCategoryTemplateClicked()
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    private fun onCategoryProjectClicked() {
        showProjectCategory()
        analyticsExecutor.logEvent(AnalyticsEventType.PROJECT_PROJECT_LIST)
    }

    private fun onCategoryTemplateClicked() {
        showTemplateCategory()
        analyticsExecutor.logEvent(AnalyticsEventType.PROJECT_TEMPLATE_LIST)
    }

    /**
     * Only user projects and sample projects open from here; other item kinds are ignored.
     */
    private fun onItemClick(item: ListItemModel) {
        if (item is ListItemModel.ProjectItem) {
            val project = item.project

            // An unavailable project gets the resource error dialog instead; the tap is logged in
            // both cases.
            if (projectViewModel.isProjectAvailable(project)) {
                MediaActivity.launch(requireContext(), project, false)
            } else {
                showResourceErrorDialog(project)
            }
            analyticsExecutor.logEvent(AnalyticsEventType.PROJECT_USER_PROJECT_TAP)
            return
        }
        if (item is ListItemModel.SampleProjectItem) {
            // Samples open by the template id of their view item and report back through
            // resultLauncher.
            MediaActivity.launchSample(requireContext(), true, item.templateViewItem.template.id, resultLauncher)
            analyticsExecutor.logEvent(
                AnalyticsEventType.PROJECT_SAMPLE_PROJECT_TAP,
                AnalyticsParam(itemId = item.templateViewItem.template.id)
            )
            return
        }
    }

    /**
     * Passes the item's current selected flag and its model to the view model that owns that
     * kind's selection set.
     */
    private fun onEditClick(item: ListItemModel) {
        if (item is ListItemModel.ProjectItem) {
            projectViewModel.toggleSelectedProject(item.selected, item.project)
        } else if (item is ListItemModel.SampleProjectItem) {
            sampleProjectViewModel.updateSelection(item.selected, item.templateViewItem)
        } else if (item is ListItemModel.TemplateMetaItem) {
            projectViewModel.toggleSelectedTemplate(item.selected, item.templateMeta)
        }
    }

    private fun setupEditClick() {
        binding.tvEdit.clicks()
            .throttleFirst(300L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onEditClicked(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * Three-column vertical grid; the adapter's attachSubject events are treated as row taps and
     * detachSubject events as taps on the more button.
     */
    private fun setupProjectList() {
        binding.rvProject.adapter = projectAdapter
        binding.rvProject.layoutManager = GridLayoutManager(
            context,
            3,
            GridLayoutManager.VERTICAL,
            false
        )
        binding.rvProject.addItemDecoration(createItemDecoration())

        RxJavaBridge.toV3Observable(projectAdapter.attachSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                onProjectClick(event)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        RxJavaBridge.toV3Observable(projectAdapter.detachSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                onProjectMoreClick(event)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        // Each signalLiveData emission scrolls whichever list is showing back to the top.
        projectViewModel.signalLiveData.observe(viewLifecycleOwner) {
            scrollToTopOnCategory()
        }
    }

    /**
     * Same three-column setup for templates; here row taps go to onSampleProjectClick and
     * detachSubject events to onTemplateMoreClick.
     */
    private fun setupTemplateList() {
        binding.rvTemplate.adapter = templateAdapter
        binding.rvTemplate.layoutManager = GridLayoutManager(
            context,
            3,
            GridLayoutManager.VERTICAL,
            false
        )
        binding.rvTemplate.addItemDecoration(createItemDecoration())

        RxJavaBridge.toV3Observable(templateAdapter.attachSubject)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event ->
                onSampleProjectClick(event)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)

        RxJavaBridge.toV3Observable(templateAdapter.detachSubject)
            .subscribe({ event ->
                onTemplateMoreClick(event)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * getOrNull means a tap whose position is no longer in the list is ignored; in edit mode the
     * tap toggles selection instead of opening.
     */
    private fun onProjectClick(event: ListViewClickEvent) {
        val position = event.viewHolder.position
        projectAdapter.currentList?.getOrNull(position)?.let {
            if (isEditMode) {
                onEditClick(it)
            } else {
                onItemClick(it)
            }
        }
    }

    private fun onSampleProjectClick(event: ListViewClickEvent) {
        val position = event.viewHolder.position
        templateAdapter.currentList?.getOrNull(position)?.let {
            if (isEditMode) {
                onEditClick(it)
            } else {
                onSampleItemClick(it)
            }
        }
    }

    /**
     * Publishes the on-screen rectangle of the row's more button together with the tapped project
     * or sample, so an observer can open the menu there.
     */
    private fun onProjectMoreClick(event: ListViewClickEvent) {
        val position = event.viewHolder.position
        projectAdapter.currentList?.let { items ->
            val item = items[position]
            if (item is ListItemModel.ProjectItem) {
                projectViewModel.projectPositionLiveData.postValue(moreButtonPlace(event) to item.project)
            } else if (item is ListItemModel.SampleProjectItem) {
                sampleProjectViewModel.postPreview(moreButtonPlace(event) to item.templateViewItem)
            }
        }
    }

    /**
     * Only template metadata rows publish a menu position.
     */
    private fun onTemplateMoreClick(event: ListViewClickEvent) {
        val position = event.viewHolder.position
        templateAdapter.currentList?.let { items ->
            val item = items[position]
            if (item is ListItemModel.TemplateMetaItem) {
                // postValue hands the value to the main thread, so the menu observers run there
                // whichever thread this event arrives on.
                projectViewModel.templatePositionLiveData.postValue(moreButtonPlace(event) to item.templateMeta)
            }
        }
    }

    /** The clicked row's more button on screen, where its menu opens. */
    private fun moreButtonPlace(event: ListViewClickEvent) =
        Rect().also { event.viewHolder.itemView.findViewById<View>(R.id.iv_more).getGlobalVisibleRect(it) }

    /**
     * Opens a saved template in the editor if its resources are available, otherwise shows the
     * template error dialog; the tap is logged with template and category ids either way.
     */
    private fun onSampleItemClick(item: ListItemModel) {
        if (item is ListItemModel.TemplateMetaItem) {
            val model = item.templateMeta

            if (projectViewModel.isTemplateAvailable(model)) {
                EditorTemplateActivity.startWithSavedMeta(this, model.id, model.templateId ?: -1L, resultLauncher)
            } else {
                showTemplateErrorDialog(model)
            }
            analyticsExecutor.logEvent(
                AnalyticsEventType.PROJECT_TEMPLATE_TAP,
                AnalyticsParam(itemId = model.templateId, categoryId = model.templateCategoryId)
            )
        }
    }

    /**
     * Applies the ad-banner or default bottom padding to both grids, keeping their other three
     * paddings.
     */
    private fun updateBottomPadding(isVisible: Boolean) {
        val padding = if (isVisible) resources.getDimension(R.dimen.project_list_bottom_padding_with_ad_banner)
        else resources.getDimension(R.dimen.project_list_bottom_padding_default)
        binding.rvProject.setPadding(binding.rvProject.paddingLeft, binding.rvProject.paddingTop, binding.rvProject.paddingRight, padding.toInt())
        binding.rvTemplate.setPadding(binding.rvTemplate.paddingLeft, binding.rvTemplate.paddingTop, binding.rvTemplate.paddingRight, padding.toInt())
    }

    /**
     * The first tap enters edit mode; later taps act as select-all or select-none on the active
     * category.
     */
    private fun onEditClicked(it: Unit) {
        // Every item gets the opposite of allSelected and is passed to onEditClick; for example
        // with four items all selected, allSelected is true and each item is set to false.
        if (isEditMode) {
            // 전체 선택
            if (isProjectCategorySelected()) {
                projectAdapter.currentList?.forEach { item ->
                    item.selected = !allSelected
                    onEditClick(item)
                }
                projectAdapter.notifyDataSetChanged()
            } else {
                templateAdapter.currentList?.forEach { item ->
                    item.selected = !allSelected
                    onEditClick(item)
                }
                templateAdapter.notifyDataSetChanged()
            }
        } else {
            // Entering edit mode starts from empty selection sets and announces the mode on
            // editModeSubject.
            sampleProjectViewModel.selectedProjects.clear()
            projectViewModel.selectedProjects.clear()
            projectViewModel.selectedTemplates.clear()
            projectViewModel.editModeSubject.onNext(true)

            isEditMode = true
            binding.tvEdit.text = getString(R.string.store_favorite_edit_select_all_btn)

            projectAdapter.selectionEnabled = true
            projectAdapter.notifyDataSetChanged()

            templateAdapter.selectionEnabled = true
            templateAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Places the FAQ bubble under the help icon with its arrow pointing up at it, or hides it when
     * show is false.
     */
    private fun showTooltip(view: View, show: Boolean) {
        if (!show) {
            binding.tooltipFaq.setGone()
            binding.tooltipFaq.hide()
            return
        }

        val locationInWindow = IntArray(2)
        view.getLocationInWindow(locationInWindow)

        val text = getString(R.string.home_faq_tooltip_desc)

        // Bubble width is the text width plus fixed dp padding.
        val msgTextWidth = binding.tooltipFaq.measureTextWidth(text) +
                2.dpToPxFloat(requireContext()) +
                14.dpToPxFloat(requireContext()) +
                14.dpToPxFloat(requireContext())

        // The width is capped at the screen width.
        val containerWidth = if (msgTextWidth > DisplayUtil.getScreenSize().x) {
            DisplayUtil.getScreenSize().x.toFloat()
        } else {
            msgTextWidth
        }
        // Bubble height is the text height plus fixed dp padding, used for the vertical offset
        // below.
        val msgTextHeight =
            binding.tooltipFaq.measureTextHeight(text) + 2.dpToPxFloat(requireContext()) +
                10.dpToPxFloat(requireContext()) + 11.dpToPxFloat(requireContext()) +
                12.dpToPxFloat(requireContext())

        // The bubble sits flush with the right edge: with a 1080 px screen, a 600 px bubble and 3
        // px per dp, leftMargin is 480 - 45 = 435 px.
        val restWidth = DisplayUtil.getScreenSize().x - containerWidth
        val leftWidth = if (restWidth < 0) 0f else restWidth
        val leftMargin = (leftWidth - 15.dpToPxFloat(requireContext()))
        // Arrow padding is measured from the right screen edge to the centre of the help icon,
        // less the 15 dp edge margin, half the arrow width and 1 dp.
        val rightMargin =
            (DisplayUtil.getScreenSize().x - locationInWindow[0]) -
                15.dpToPxFloat(requireContext()) - view.width / 2 - TooltipView.getArrowWidth() / 2 -
                1.dpToPxFloat(requireContext())

        // The popup is flagged as shown before it is displayed.
        homeViewModel.setPopupShown(true)
        val shift = 43.dpToPxFloat(requireContext())

        // displayMills of Long.MAX_VALUE keeps the bubble up until it is hidden or touched
        // outside, since clearOnTouchOutside is true.
        binding.tooltipFaq.showDisplay(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = text,
                x = leftMargin.toInt(),
                y = (shift + msgTextHeight).toInt(),
                displayMills = Long.MAX_VALUE,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.RIGHT,
                arrowPadding = rightMargin.toInt(),
                onClickListener = {},
                onDismiss = {},
                arrowDirection = ToastDisplay.ArrowDirection.UP,
                clearOnTouchOutside = true
            )
        )
    }

    /**
     * Owns only the current toast's fade chain, so a new toast or onDestroyView can cancel it.
     */
    private val toastDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Both empty-state start buttons accept one tap per 500 ms.
     */
    private fun setupStartButtons() {
        binding.rclStartProjectButton.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onClickStartNewProject(it) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.rclStartTemplateButton.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onClickStartTemplate(it) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Network error dialog with an OK button whose handler does nothing; kept in confirmDialog so
     * onDestroyView can dismiss it.
     */
    private fun showNetworkErrorDialog() {
        val dialogBuilder =
            ConfirmDialog.Builder(requireActivity(), getString(R.string.error_network_desc))
        val okButtonText = getString(R.string.ok_btn)
        dialogBuilder.setConfirmButton(okButtonText, dialogBuilder.confirmTextColor) {
        }
        confirmDialog = ConfirmDialog(dialogBuilder)
        confirmDialog?.show()
    }

    private fun onClickStartNewProject(it: Unit) {
        startActivityWithLauncher(requireActivity(), MainActivity::class.java, resultLauncher)
        analyticsExecutor.logEvent(AnalyticsEventType.NEW_BTN)
    }

    /**
     * Opens the template flow by routing a MoveTemplate action with both arguments null.
     */
    private fun onClickStartTemplate(it: Unit) {
        schemeDispatcher.route(requireActivity(), SchemeAction.MoveTemplate(null, null).toNavigation())
    }

    /**
     * No-op when ad banners are disabled or the view is gone; called on view creation, on
     * project-tab ad refreshes and from resultCallback.
     */
    private fun showAdBanner() {
        if (!AdBannerManager.isEnabled) {
            return
        }
        val activity = requireActivity()
        _binding?.llAdContainer?.let {
            AdBannerManager.bannerLoader.show(it, activity, object : AdBannerManager.Listener {})
        }
    }

    /**
     * Alpha 1.0 on the project name is what isProjectCategorySelected reads, so these values also
     * switch the category logic.
     */
    private fun showProjectCategory() {
        binding.tvCategoryProjectName.alpha = 1.0f
        binding.tvCategoryProjectCount.alpha = 1.0f

        binding.tvCategoryTemplateName.alpha = 0.3f
        binding.tvCategoryTemplateCount.alpha = 0.3f

        binding.rvProject.show()
        binding.rvTemplate.setGone()
        binding.clEmptyTemplate.setGone()

        // Switching category always leaves edit mode.
        resetEditMode()

        // The empty state and edit button follow the adapter's current list, which may be null
        // before the first emission.
        val projects = projectAdapter.currentList
        if (projects == null || projects.isEmpty()) {
            binding.clEmptyProject.show()
            binding.tvEdit.setInvisible()
        } else {
            binding.clEmptyProject.setGone()
            binding.tvEdit.show()
        }
    }

    /**
     * Mirror of showProjectCategory: the 0.3 alpha on the project name makes
     * isProjectCategorySelected return false.
     */
    private fun showTemplateCategory() {
        binding.tvCategoryTemplateName.alpha = 1.0f
        binding.tvCategoryTemplateCount.alpha = 1.0f

        binding.tvCategoryProjectName.alpha = 0.3f
        binding.tvCategoryProjectCount.alpha = 0.3f

        binding.rvTemplate.show()
        binding.rvProject.setGone()
        binding.clEmptyProject.setGone()

        resetEditMode()

        val projectList = templateAdapter.currentList
        if (projectList == null || projectList.isEmpty()) {
            binding.clEmptyTemplate.show()
            binding.tvEdit.setInvisible()
        } else {
            binding.clEmptyTemplate.setGone()
            binding.tvEdit.show()
        }
    }

    private fun setupNewProjectButton() {
        binding.rclNewProject.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNewProjectClicked(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * The cancel button does nothing, and OK still opens the project through
     * openProjectFromDialog.
     */
    private fun showResourceErrorDialog(project: Project) {
        val dialogBuilder = ConfirmDialog.Builder(
            requireContext(),
            getString(R.string.resource_loading_error_popup_first_desc) + "\n" + getString(R.string.resource_loading_error_popup_second_desc)
        )
        val cancelButtonText = getString(R.string.cancel_btn)
        dialogBuilder.setCancelButton(cancelButtonText) {
        }
        val okButtonText = getString(R.string.ok_btn)
        dialogBuilder.setConfirmButton(okButtonText) {
            openProjectFromDialog(project, it)
        }
        confirmDialog = ConfirmDialog(dialogBuilder)
        confirmDialog?.show()
    }

    /**
     * Opens the project in MediaActivity without resultLauncher; the tapped view is not used.
     */
    private fun openProjectFromDialog(
        project: Project,
        view: View
    ) {
        MediaActivity.launch(requireContext(), project, false)
    }

    /**
     * The template error dialog has only an OK button, which opens the template anyway.
     */
    private fun showTemplateErrorDialog(model: TemplateMeta) {
        val dialogBuilder = ConfirmDialog.Builder(
            requireContext(),
            getString(R.string.resource_loading_error_popup_first_desc) + "\n" + getString(R.string.resource_loading_error_popup_second_desc)
        )
        val okButtonText = getString(R.string.ok_btn)
        dialogBuilder.setConfirmButton(okButtonText, Color.parseColor("#222222")) {
            onTemplateErrorOk(model, it)
        }
        confirmDialog = ConfirmDialog(dialogBuilder)
        confirmDialog?.show()
    }

    /**
     * A null templateId becomes -1, and the editor is started without resultLauncher.
     */
    private fun onTemplateErrorOk(model: TemplateMeta, it: View) {
        EditorTemplateActivity.startWithSavedMeta(this, model.id, model.templateId ?: -1L)
    }

    private fun onNewProjectClicked(it: Unit) {
        startActivityWithLauncher(requireActivity(), MainActivity::class.java, resultLauncher)
        analyticsExecutor.logEvent(AnalyticsEventType.HOME_SHORTCUT, AnalyticsParam(type = "newProject"))
    }

    private fun scrollToTopOnCategory() {
        if (isProjectCategorySelected()) {
            binding.rvProject.scrollToPosition(0)
        } else {
            binding.rvTemplate.scrollToPosition(0)
        }
    }

    /**
     * Reads the category from the project name's alpha; returns false once the view is gone, since
     * the null alpha is not equal to 1.0f.
     */
    private fun isProjectCategorySelected(): Boolean {
        return _binding?.tvCategoryProjectName?.alpha == 1.0f
    }

    /**
     * Returns edit mode to normal in both view models, the flags, the edit button label and every
     * item of both adapters; called on pause, category switch and template completion.
     */
    private fun resetEditMode() {
        projectViewModel.clearSelections()
        projectViewModel.editModeSubject.onNext(false)

        isEditMode = false
        allSelected = false
        binding.tvEdit.text = getString(R.string.media_edit_btn)

        projectAdapter.selectionEnabled = false
        projectAdapter.currentList?.forEach {
            it.selected = false
        }
        projectAdapter.notifyDataSetChanged()

        templateAdapter.selectionEnabled = false
        templateAdapter.currentList?.forEach {
            it.selected = false
        }
        templateAdapter.notifyDataSetChanged()
    }

    /**
     * Any throw from scheduling the toast on the UI thread is printed and ignored.
     */
    private fun showTopToast(msg: String, color: Int) {
        try {
            MainThreadUtils.runOnUiThread {
                showTopToastNow(color, msg)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the five shortcut slots from shortcutTypes() in order and wires each slot's throttled
     * click to its index.
     */
    private fun setupShortcuts() {
        val shortcutTypes = shortcutTypes()

        binding.ivShortcutIcon1.setImageResource(shortcutTypes[0].iconResId)
        binding.ivShortcutIcon2.setImageResource(shortcutTypes[1].iconResId)
        binding.ivShortcutIcon3.setImageResource(shortcutTypes[2].iconResId)
        binding.ivShortcutIcon4.setImageResource(shortcutTypes[3].iconResId)
        binding.ivShortcutIcon5.setImageResource(shortcutTypes[4].iconResId)

        binding.tvShortcutName1.text = getString(shortcutTypes[0].nameResId)
        binding.tvShortcutName2.text = getString(shortcutTypes[1].nameResId)
        binding.tvShortcutName3.text = getString(shortcutTypes[2].nameResId)
        binding.tvShortcutName4.text = getString(shortcutTypes[3].nameResId)
        binding.tvShortcutName5.text = getString(shortcutTypes[4].nameResId)

        binding.clShortcut1.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onShortcutClick(0) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.clShortcut2.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onShortcutClick(1) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.clShortcut3.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onShortcutClick(2) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.clShortcut4.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onShortcutClick(3) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.clShortcut5.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onShortcutClick(4) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * A new toast clears the previous fade chain first: fade in 500 ms, hold 1500 ms, fade out 500
     * ms, about 2.5 s in all.
     */
    private fun showTopToastNow(color: Int, msg: String) {
        if (_binding == null) return
        toastDisposables.clear()

        binding.tvTopToast.setBackgroundColor(color)
        binding.tvTopToast.text = msg
        // Completable.delay delays the fade-in's completion, so doOnComplete starts the fade-out
        // 1500 ms after the text is fully shown.
        RxJavaBridge.toV3Completable(binding.tvTopToast.fadeIn(500L))
            .delay(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                fadeOutTopToast()
            }
            .doOnError { it.printStackTrace() }
            .subscribe()
            .addTo(toastDisposables)
    }

    private fun fadeOutTopToast() {
        RxJavaBridge.toV3Completable(binding.tvTopToast.fadeOut(500L))
            .subscribe()
            .addTo(toastDisposables)
    }

    /**
     * Looks the type up again from the index, so the badge clear and route match the slot's icon.
     */
    private fun onShortcutClick(index: Int) {
        handleShortcutClick(shortcutTypes()[index])
    }

    /**
     * Sets up the text banner pager, its page-change callback and a fade transformer, then loads
     * the project banners.
     */
    private fun setupBanner() {
        binding.vpTextBanner.adapter = bannerAdapter
        binding.vpTextBanner.registerOnPageChangeCallback(pageChangeCallback)

        // offset is 1 on the centred page (position 0), 0 on a page one step away (position ±1)
        // and 0.5 at ±0.5; ExpoEasing turns it into the page alpha.
        binding.vpTextBanner.setPageTransformer { page, position ->
            val offset = abs(1f - abs(position))
            page.alpha = ExpoEasing.easeIn(offset, 0f, 1f, 1f)
        }

        RxJavaBridge.toV3Observable(bannerViewModel.projectTextBanners)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onBannerList(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * An empty list leaves the notice area and pager unchanged; otherwise the area is shown and
     * rotation starts.
     */
    private fun onBannerList(list: List<Banner>) {
        if (list.isEmpty()) {
            return
        }
        binding.rclNoticeArea.show()
        bannerAdapter.banners = list
        startAutoScroll()
    }

    /**
     * Schedules one step: wait 3 s, then move to the next banner; the page callback's return to
     * idle calls this again, which keeps the rotation going.
     */
    private fun startAutoScroll() {
        if (autoScrollJob?.isActive == true) return

        val count = bannerAdapter.banners.size
        // With no banners the modulo below would divide by zero, so rotation does not start.
        if (count <= 0) return

        val noticeArea = _binding?.rclNoticeArea
        // Rotation waits until the notice area is visible, which onBannerList arranges.
        if (noticeArea != null && noticeArea.visibility != View.VISIBLE) {
            return
        }
        autoScrollJob = lifecycleScope.launch {
            delay(3000L)
            // With three banners and bannerIndex 2, next is (2 + 1) % 3 = 0; moving back to the
            // first page jumps without animation, every other step scrolls smoothly.
            val next = (bannerIndex + 1) % count
            val smooth = next != 0

            // The smooth step uses the setCurrentItem extension with 340L and the pager height;
            // the safe call skips the step if the view is gone.
            _binding?.vpTextBanner?.let { vp ->
                if (smooth) vp.setCurrentItem(
                    next,
                    340L,
                    vp.height
                ) else vp.setCurrentItem(
                    next,
                    false
                )
            }
        }
    }

    /**
     * Cancels the pending step, if any; the next startAutoScroll may launch a new one.
     */
    private fun cancelAutoScroll() {
        autoScrollJob?.cancel()
    }

    private fun setupHelpAndSetting() {
        binding.ivHelp.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onHelpClicked(it) }, { it.printStackTrace() })
            .addTo(disposables)
        binding.ivSetting.clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSettingClicked(it) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    private fun observeTemplateCompletion() {
        projectViewModel.completionSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onCompositionDone(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    /**
     * Offline, a dialog appears instead of the help screen; the tap is tracked either way.
     */
    private fun onHelpClicked(it: Unit) {
        if (!DeviceUtils.isNetworkAvailable()) {
            showNetworkErrorDialog()
        } else {
            val bundle = Bundle()
            bundle.putSerializable("previousPage", EntryPoint.HOME)
            // previousPage tells the help screen it was opened from HOME.
            FragmentNavigation.startActivityWithBundle(this@ProjectFragment, HelpActivity::class.java, bundle, resultLauncher)
        }
        projectViewModel.trackHomeHelpClick()
    }

    private fun onSettingClicked(it: Unit) {
        startActivityWithLauncher(requireActivity(), SettingActivity::class.java, resultLauncher)
    }

    /**
     * The project edit label depends on two counts, projects and samples, so each observer adds
     * the other's current value; the template label needs only its own count.
     */
    private fun observeEditSelection() {
        sampleProjectViewModel.getSelectedCount().observe(viewLifecycleOwner) {
            updateEditSelectionText(it, projectViewModel.selectedProjectCountLiveData.value)
        }
        projectViewModel.selectedProjectCountLiveData.observe(viewLifecycleOwner) {
            updateEditSelectionText(it, sampleProjectViewModel.getSelectedCount().value)
        }
        projectViewModel.selectedTemplateCountLiveData.observe(viewLifecycleOwner) {
            updateTemplateSelectionText(it)
        }
    }

    /**
     * The label switches to select-none when the selections cover the whole list: with 5 items and
     * 3 projects plus 2 samples selected, 5 <= 5 sets allSelected to true.
     */
    private fun updateEditSelectionText(selected: Int, otherSelectedCount: Int?) {
        val selectedCount = otherSelectedCount ?: 0
        val totalSelectedCount = selected + selectedCount

        val items = projectAdapter.currentList
        // An empty or null list counts as fully selected, because 0 is never greater than the
        // count.
        if ((items?.size ?: 0) <= totalSelectedCount) {
            binding.tvEdit.text = getString(R.string.home_project_edit_select_none_btn)
            allSelected = true
        } else {
            binding.tvEdit.text = getString(R.string.store_favorite_edit_select_all_btn)
            allSelected = false
        }
    }

    /**
     * Same rule for templates: once the selected count reaches the list size, the next edit tap
     * deselects everything.
     */
    private fun updateTemplateSelectionText(selected: Int) {
        val items = templateAdapter.currentList
        if ((items?.size ?: 0) <= selected) {
            binding.tvEdit.text = getString(R.string.home_project_edit_select_none_btn)
            allSelected = true
        } else {
            binding.tvEdit.text = getString(R.string.store_favorite_edit_select_all_btn)
            allSelected = false
        }
    }

    /**
     * Any completion, whatever its value, ends edit mode.
     */
    private fun onCompositionDone(completion: Boolean) {
        resetEditMode()
    }

    /**
     * TTS shortcuts are allowed only while the remaining count is above zero.
     */
    private fun hasTtsRemaining(): Boolean {
        return projectViewModel.remainingTtsCount > 0
    }

    /**
     * Push is on when the stored int for this key differs from the default 2; the stored project
     * id, or the default given, goes to the view model with that flag.
     */
    private fun setupLocalPush() {
        val pushEnable =
            LocalPushPrefs.getInt2(requireContext(), "pushNestDate", 2) != 2
        val projectId = LocalPushPrefs.getString2(StuckyiApplication.appContext(), "pushProjectID", "")
        projectViewModel.updateProjectPush(projectId, pushEnable)
    }

    private fun createItemDecoration(): GridSpacingDecoration {
        // Column gap example: a 1080 px screen, 300 px thumbnails and 3 px per dp give (1080 - 900
        // - 48 - 48) / 2 = 42 px, converted to 14 dp.
        val thumbnailWidth = resources.getDimension(R.dimen.project_thumbnail_width)
        val start = DensityUtils.dpToPx(16.0f)
        val end = DensityUtils.dpToPx(16.0f)
        // Spacing between the three columns, in dp
        val spacing = DensityUtils.pxToDp(
            ((DisplayUtil.getScreenSize().x - thumbnailWidth * 3 - start - end) / 2).toInt()
        ).toInt()
        return GridSpacingDecoration(spacing, 17, false, false)
    }

    /**
     * Only with ad banners enabled: each refresh event for the project tab reloads the ad banner.
     */
    private fun observeHomeTab() {
        if (!AdBannerManager.isEnabled) {
            return
        }

        RxJavaBridge.toV3Observable(homeViewModel.refreshAdBanner)
            .filter { isProjectTab(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onHomeTabChanged(it)
            }, {
                it.printStackTrace()
            })
            .addTo(disposables)
    }

    private fun isProjectTab(it: HomeViewModel.HomeTab) = it == HomeViewModel.HomeTab.PROJECT

    private fun onHomeTabChanged(it: HomeViewModel.HomeTab) {
        showAdBanner()
    }

    /**
     * A drag or settle cancels the pending banner step, and returning to idle starts the 3 s wait
     * again, so the timer restarts after each page change.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            if (state != ViewPager2.SCROLL_STATE_IDLE) {
                cancelAutoScroll()
            } else {
                startAutoScroll()
            }
        }

        // Records the page for the next step and logs a view for the banner shown.
        override fun onPageSelected(position: Int) {
            bannerIndex = position
            // Landing on the first page cancels before restarting: cancelling makes the old job
            // inactive, so startAutoScroll is not stopped early by a job still marked active.
            if (position == 0) {
                cancelAutoScroll()
                startAutoScroll()
            }

            val banner = bannerAdapter.banners.getOrNull(position)
            if (banner != null) {
                analyticsExecutor.logEvent(
                    AnalyticsEventType.HOME_TEXT_NOTICE_BANNER_VIEW,
                    AnalyticsParam(itemId = banner.id)
                )
            }
        }
    }

    /**
     * RESULT_OK reloads the ad banner only when the result's extras set KEY_EXTRA_REFRESH_AD to
     * true; RESULT_CANCELED always reloads it; any other code does nothing.
     */
    private val resultCallback = fun(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val refreshAdBanner = result.data?.extras?.getBoolean(
                "KEY_EXTRA_REFRESH_AD", false
            ) ?: false

            if (refreshAdBanner) {
                showAdBanner()
            }
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            showAdBanner()
        }
    }

    /**
     * Registered as a property initialiser so registration happens while the fragment is created,
     * as AndroidX requires; every launch through it ends in resultCallback.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        resultCallback.invoke(result)
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = ProjectFragment()
    }

    /**
     * Opens [activityClass] through [launcher], so this screen gets its result back.
     */
    private fun startActivityWithLauncher(activity: Activity, activityClass: Class<*>, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(activity, activityClass))
    }
}
