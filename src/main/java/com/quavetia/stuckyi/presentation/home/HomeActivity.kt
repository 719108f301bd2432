package com.quavetia.stuckyi.presentation.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.quavetia.stuckyi.MainActivity
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.AppPreferences
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.common.view.HtmlAlertDialog
import com.quavetia.stuckyi.common.view.SimpleWebViewActivity
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.PermissionPreferences
import com.quavetia.stuckyi.data.local.SamplePrefs
import com.quavetia.stuckyi.data.local.TooltipPreferences
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.SplashResult
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeParser
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.home.HomeViewModel.HomeTab
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialog
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDialogFragment
import com.quavetia.stuckyi.presentation.popupbanner.FullPopupBannerDisplay
import com.quavetia.stuckyi.presentation.popupbanner.PopupBannerDisplay
import com.quavetia.stuckyi.presentation.project.ProjectFragment
import com.quavetia.stuckyi.presentation.project.ProjectRenameActivity
import com.quavetia.stuckyi.presentation.project.ProjectViewModel
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import com.quavetia.stuckyi.presentation.splash.ShareProjectImporter
import com.quavetia.stuckyi.presentation.store.StoreFragment
import com.quavetia.stuckyi.presentation.store.StoreViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.FullscreenActivity
import unnamed.ProductTemplateFragment
import unnamed.ProjectRepository
import unnamed.UserAgentBuilder

/**
 * Home screen: three tabs (projects, templates, store) over one fragment container. The tab shown
 * follows HomeViewModel.tabState; a scheme or a share intent handed over by the launchers is
 * handled once the screen is up.
 */
class HomeActivity : FullscreenActivity() {

    @Inject
    lateinit var bus: AnalyticsDispatcher

    @Inject
    lateinit var prefs: ApiPrefs

    @Inject
    lateinit var viewModel: BannerViewModel

    @Inject
    lateinit var commonPrefs: CommonPrefs

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var popupQueue: LazyFragmentProvider<FullPopupBannerDialog>

    @Inject
    lateinit var homeViewModel: HomeViewModel

    @Inject
    lateinit var shareProjectImporter: ShareProjectImporter

    @Inject
    lateinit var bannerQueue: LazyFragmentProvider<PopupBannerDialog>

    @Inject
    lateinit var storagePermissionManager: StoragePermissionManager

    @Inject
    lateinit var permissionPreferences: PermissionPreferences

    @Inject
    lateinit var popupBannerDialogProvider: LazyFragmentProvider<PopupBannerDialogFragment>

    @Inject
    lateinit var projectRepository: ProjectRepository

    @Inject
    lateinit var projectStore: ProjectViewModel

    @Inject
    lateinit var glide: RequestManager

    @Inject
    lateinit var samplePrefs: SamplePrefs

    @Inject
    lateinit var projectList: SampleProjectViewModel

    @Inject
    lateinit var scheme: SchemeRouter2

    @Inject
    lateinit var store: StoreViewModel

    @Inject
    lateinit var userAgentBuilder: UserAgentBuilder

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var preferences: TooltipPreferences

    private var currentTab: HomeTab? = null

    private var editModeDisposable: Disposable? = null
    private val popupDisposables = CompositeDisposable()
    /** The agreement dialog while it is up, and a link handed over before the terms were agreed. */
    private var termsDialog: HtmlAlertDialog? = null
    private var pendingScheme: SchemeHandler? = null

    private val termsAgreed: Boolean
        get() = appPreferences.getBoolean("termsAgree", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        findViewById<View>(R.id.home_root).setOnApplyWindowInsetsListener(HomeActivityInsetsListener(this))

        findViewById<View>(R.id.home_tab_project).setOnClickListener { selectTab(HomeTab.PROJECT) }
        findViewById<View>(R.id.home_tab_template).setOnClickListener { selectTab(HomeTab.TEMPLATE) }
        findViewById<View>(R.id.home_tab_store).setOnClickListener { selectTab(HomeTab.STORE) }

        homeViewModel.tabState.observe(this) { tab -> showTab(tab) }
        homeViewModel.observeRepositories()
        homeViewModel.loadData(false)

        if (savedInstanceState == null) {
            selectTab(HomeTab.PROJECT)
        }
        observeProjectList()
        handleIntent(intent)
        if (!termsAgreed) {
            showTermsDialog()
        }
    }

    /** The terms agreement: agree stores "termsAgree" and runs the link kept meanwhile; disagree or back leaves the app. */
    private fun showTermsDialog() {
        val params = HtmlAlertDialog.Params(this, getString(R.string.terms_agree_desc, getString(R.string.privacy_url)), getString(R.string.terms_agree_title))
        val leave = { termsDialog?.dismiss(); finish() }
        params.setPositiveButton(getString(R.string.agree_btn)) { onTermsAgreed() }
        params.setNegativeButton(getString(R.string.terms_disagree_btn)) { leave() }
        params.setLinkClickListener { _, span ->
            startActivity(Intent(this, SimpleWebViewActivity::class.java).putExtra("title", "").putExtra("url", span.url).putExtra("isModal", true))
        }
        params.isCancelable = false
        params.onBackPressedAction = leave
        termsDialog = HtmlAlertDialog(params).apply { setCancelable(false); show() }
    }

    private fun onTermsAgreed() {
        termsDialog = null
        appPreferences.putBoolean("termsAgree", true)
        StuckyiApplication.instance.privacyAgreeEvent.onNext(true)
        pendingScheme?.let { runScheme(it) }
        pendingScheme = null
    }

    /** Hands a link to the router; template and store links show their tab, whose fragment consumes the link. */
    private fun runScheme(handler: SchemeHandler) {
        // A template or web view link that asks to be modal opens over this screen at once.
        if (scheme.tryOpenScheme(this, handler, false, null) { type, param -> bus.logEvent(type, param) }) return
        scheme.handleScheme(this, handler)
        when (val action = handler.action) {
            is SchemeAction.MoveTemplate, is SchemeAction.MoveTemplateTag -> homeViewModel.templateRepository.templateTabEvent.onNext(Unit)
            is SchemeAction.MoveStore -> selectTab(HomeTab.STORE)
            // Any other web view link opens its page here, as the editor's popup opens one (MediaFragment.openWebView).
            is SchemeAction.MoveWebView -> {
                scheme.reset()
                startActivity(Intent(this, SimpleWebViewActivity::class.java).putExtra("title", action.title ?: "").putExtra("url", action.url).putExtra("isModal", action.isModal))
            }
            // A link to an editor menu or to the music picker finds no project open: a new project's picker opens with the
            // landing, and its editor takes up the link, still pending (MediaFragment.openLanding, the music picker its tab).
            is SchemeAction.MoveEditProjectMenu -> MainActivity.startWithLanding(this, action.landing ?: -1, null)
            is SchemeAction.MoveMusicTab -> MainActivity.startWithLanding(this, SchemeParser.LANDING_MUSIC, null)
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        editModeDisposable?.dispose()
        popupDisposables.dispose()
    }

    /**
     * The server's popups (notice overview, as stored), once the terms are agreed: the first of
     * [popups] shows, in the queue of its kind, and counts as seen.
     */
    private fun showFirstPopup(popups: Flowable<List<SplashResult>>) {
        StuckyiApplication.instance.privacyAgreeEvent.filter { it }.firstElement()
            .flatMap { popups.filter { it.isNotEmpty() }.firstElement() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it.firstOrNull()?.let(::showPopup) }, Throwable::printStackTrace)
            .addTo(popupDisposables)
    }

    private fun showPopup(splash: SplashResult) {
        val cdnPrefix = prefs.noticeCdnPrefix().get()
        homeViewModel.markSplashSeen(splash)
        when (splash.type) {
            PopupType.FULL_SPLASH -> popupQueue.create(supportFragmentManager).show { it.setPopupData(FullPopupBannerDisplay(cdnPrefix, splash) {}) }
            PopupType.TEMPLATE_POPUP -> bannerQueue.create(supportFragmentManager).show { it.setData(PopupBannerDialog.Display(cdnPrefix, splash)) }
            // "Don't show" hands the time until which the popup stays hidden.
            else -> popupBannerDialogProvider.create(supportFragmentManager).show {
                it.setData(PopupBannerDisplay(cdnPrefix, splash, { until -> until?.let { homeViewModel.setSplashTime(splash, it) } }) {
                    splash.schemeUri()?.let { uri -> runScheme(SchemeHandler(uri, "splash")) }
                })
            }
        }
    }

    /**
     * The project list's more buttons open their item's menu; its edit mode swaps the tab bar for
     * the delete bar, whose delete takes the selected items out and whose cancel deletes nothing.
     * Both end edit mode (the list ends it on the flush).
     */
    private fun observeProjectList() {
        projectStore.projectPositionLiveData.observe(this) { (place, project) ->
            showMoreMenu(place, { projectStore.duplicateProject(project) }, { ProjectRenameActivity.startForProject(this, project.id) }) {
                projectStore.cancelProjectPush(project)
            }
        }
        projectStore.templatePositionLiveData.observe(this) { (place, template) ->
            showMoreMenu(place, { projectStore.duplicateTemplate(template) }, { ProjectRenameActivity.startForTemplate(this, template.id) }) {
                projectStore.deleteTemplate(template)
            }
        }
        projectList.preview.observe(this) { (place, sample) ->
            val id = sample.template.id
            showMoreMenu(place, null, null) {
                samplePrefs.addSampleId(id)
                projectList.removeProject(id)
                projectList.deleteHistory(id)
            }
        }
        editModeDisposable = projectStore.editModeSubject.subscribe { editing ->
            findViewById<View>(R.id.home_tab_bar).visibility = if (editing) View.GONE else View.VISIBLE
            findViewById<View>(R.id.bottom_delete_project_layout).visibility = if (editing) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.delete_project_list_layout).setOnClickListener {
            projectList.removeSelectedProjects()
            projectStore.flushSelections()
        }
        findViewById<View>(R.id.cancel_delete_project_list_layout).setOnClickListener {
            projectList.selectedProjects.clear()
            projectStore.clearSelections()
            projectStore.flushSelections()
        }
    }

    /**
     * An item's more menu, over the screen under its more button ([place]): duplicate and rename
     * (left out where null) and delete. A tap beside it closes it.
     */
    private fun showMoreMenu(place: Rect, duplicate: (() -> Unit)?, rename: (() -> Unit)?, delete: () -> Unit) {
        val root = window.decorView as ViewGroup
        val menu = layoutInflater.inflate(R.layout.home_more_menu, root, false)
        menu.setOnClickListener { root.removeView(menu) }
        listOf(R.id.copyLayout to duplicate, R.id.renameLayout to rename, R.id.deleteLayout to delete).forEach { (id, action) ->
            menu.findViewById<View>(id).apply {
                visibility = if (action == null) View.GONE else View.VISIBLE
                setOnClickListener {
                    root.removeView(menu)
                    action?.invoke()
                }
            }
        }
        val box = menu.findViewById<View>(R.id.cl_more_button_area)
        box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        box.x = (place.right - box.measuredWidth).coerceAtLeast(0).toFloat()
        box.y = place.bottom.coerceAtMost(root.height - box.measuredHeight).toFloat()
        root.addView(menu)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun selectTab(tab: HomeTab) {
        homeViewModel.tabState.value = tab
    }

    private fun showTab(tab: HomeTab) {
        if (tab == currentTab) {
            return
        }
        currentTab = tab
        val tag = tab.name
        val transaction = supportFragmentManager.beginTransaction()
        // Tabs already made are hidden, not removed, so each keeps its state across switches.
        supportFragmentManager.fragments
            .filter { it.id == R.id.home_fragment_container && it.tag != tag }
            .forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            transaction.add(R.id.home_fragment_container, createTabFragment(tab), tag)
            // A tab made for the first time shows its popups: the start's full splash or popup, the store's, and the template's while its onboarding asks for it.
            when (tab) {
                HomeTab.PROJECT -> showFirstPopup(homeViewModel.getPopupSplashes())
                HomeTab.STORE -> showFirstPopup(homeViewModel.getStorePopups())
                HomeTab.TEMPLATE -> if (homeViewModel.noticeSplashRepository.needToShowTemplateTooltip) {
                    homeViewModel.setTemplatePopupShown(false)
                    showFirstPopup(homeViewModel.getTemplatePopups())
                }
            }
        } else {
            transaction.show(fragment)
        }
        transaction.commitNow()

        findViewById<View>(R.id.home_tab_project).isSelected = tab == HomeTab.PROJECT
        findViewById<View>(R.id.home_tab_template).isSelected = tab == HomeTab.TEMPLATE
        findViewById<View>(R.id.home_tab_store).isSelected = tab == HomeTab.STORE

        homeViewModel.emitTab(tab)
        homeViewModel.emitHomeType(tab)
    }

    private fun createTabFragment(tab: HomeTab): Fragment = when (tab) {
        HomeTab.PROJECT -> ProjectFragment.newInstance()
        HomeTab.TEMPLATE -> ProductTemplateFragment.newInstance()
        HomeTab.STORE -> StoreFragment.newInstance()
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val schemeUri = intent.getParcelableExtra<Uri>(EXTRA_SCHEME_URI)
        if (schemeUri != null) {
            intent.removeExtra(EXTRA_SCHEME_URI)
            val handler = SchemeHandler(schemeUri, intent.getStringExtra(EXTRA_SCHEME_FROM))
            // Before the terms are agreed the link waits for the agreement (handing it on would open this screen again).
            if (termsAgreed) runScheme(handler) else pendingScheme = handler
            return
        }
        when (intent.action) {
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE -> {
                // The shared media becomes a new project, saved and opened in the editor; the import reads a copy of the intent.
                shareProjectImporter.createProject(contentResolver, Intent(intent)) { error ->
                    runOnUiThread { Toast.makeText(this, error.getErrorMessage(), Toast.LENGTH_LONG).show() }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ project ->
                        projectRepository.saveProject(project)
                        MediaActivity.launch(this, project, true)
                    }, Throwable::printStackTrace)
                    .addTo(popupDisposables)
                intent.action = null
            }
        }
    }

    /**
     * Opens the home screen, reusing the one already on the task.
     */
    object launcher {
        fun open(activity: Activity) {
            start(activity)
        }

        fun openWithScheme(context: Context, scheme: SchemeHandler) {
            context.startActivity(intentOf(context).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_SCHEME_URI, scheme.uri)
                putExtra(EXTRA_SCHEME_FROM, scheme.from)
            })
        }
    }

    companion object {
        private const val EXTRA_SCHEME_URI = "home_scheme_uri"
        private const val EXTRA_SCHEME_FROM = "home_scheme_from"

        private fun intentOf(context: Context) = Intent(context, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(intentOf(context))
        }

        /**
         * Hands a share intent (ACTION_SEND / ACTION_SEND_MULTIPLE) over to the home screen.
         */
        @JvmStatic
        fun startWithIntent(context: Context, intent: Intent) {
            context.startActivity(intentOf(context).apply {
                action = intent.action
                type = intent.type
                intent.extras?.let { putExtras(it) }
                clipData = intent.clipData
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            })
        }

        /**
         * Keeps the tab bar clear of the navigation bar.
         */
        @JvmStatic
        fun applyWindowInsets(activity: HomeActivity, view: View, insets: WindowInsets) {
            activity.findViewById<View>(R.id.home_tab_bar).let { bar ->
                bar.setPadding(bar.paddingLeft, bar.paddingTop, bar.paddingRight, insets.systemWindowInsetBottom)
            }
        }
    }
}
