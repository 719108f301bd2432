/*
 * Runs the template editor screen. It reads the launch extras and then takes one of three routes:
 * a vertical pager of a category's templates, a saved-template fragment, or an immediate download
 * for the onboarding popup. When the view model selects a template, setSelectedTemplate starts
 * downloadTemplate, which pushes DownloadProgress values into requestSubject. createApplyFlow is
 * rebuilt on each media-picker mode emission and reads that subject to drive the loading overlay;
 * once progress reaches 1 it swaps the pager for a fragment. The fields request and requestSubject
 * carry this state between the steps. Subscriptions live in CompositeDisposables or in
 * downloadDisposable and mediaDisposable, all of which onDestroy releases.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.StoragePermissionManager
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.InfoDialog
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.scheme.ZepetoLauncher
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import com.fendezo.vitacn.R

import kotlinx.android.synthetic.main.activity_editor_template.*

import unnamed.AdBannerManager
import unnamed.EventTracker
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BackPressHandler
import unnamed.BufferPool
import unnamed.FullscreenActivity
import unnamed.ProgressDialogFragment
import unnamed.RegionUtils
import androidx.core.content.res.ResourcesCompat
import unnamed.TemplateEditDialogFragment
import unnamed.TemplateVideoLoaderFragment

import java.util.concurrent.TimeUnit
import javax.inject.Inject

class EditorTemplateActivity : FullscreenActivity() {

    /**
     * Evaluated once, on first read, from the region check. When true, the music info button is
     * hidden on every page, whatever the template's media count.
     */
    private val featureEnabled: Boolean by lazy { RegionUtils.isJapan() }

    @Inject
    lateinit var viewModel: TemplateEditViewModel
    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var templateLoader: TemplateLoader
    @Inject
    lateinit var templateStickerDownloader: TemplateAssetDownloader
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var mediaViewModel: EditorViewModel2
    @Inject
    lateinit var permissionMediator: StoragePermissionManager
    @Inject
    lateinit var progressDialogFragmentController: LazyFragmentProvider<ProgressDialogFragment>
    @Inject
    lateinit var videoLoadDialogFragmentController: LazyFragmentProvider<TemplateEditDialogFragment>

    /**
     * Holds the running downloadTemplate chain. setSelectedTemplate disposes and replaces it
     * whenever a new download must start.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * Holds the chain built by createApplyFlow. It is replaced on every modeFlow emission and also
     * disposed from the overlay's callback once the apply is marked completed.
     */
    private var mediaDisposable: Disposable? = null

    private var errorDialog: ConfirmDialog? = null
    private var copyrightDialog: InfoDialog? = null

    /**
     * Cleared at the start of each displayToast call, so a new toast cancels the pending fade-in,
     * delay or fade-out of the previous one.
     */
    private var toastDisposables = CompositeDisposable()

    private var adapter: TemplatePagerAdapter? = null
    /**
     * The last page reported by the pager. finish returns it to the caller under
     * KEY_SCROLL_POSITION.
     */
    private var scrollPosition = 0

    private var templateSchemeFrom: String? = null
    /**
     * -1 when the launch extras carry no templateId. Only this class can set it; other classes can
     * read it.
     */
    var templateId: Long = -1
        private set
    private var templateMetaId: String? = null
    private var templateCategoryId: Int = -1
    private var templateTagId: Long = -1
    private var templateResource: String? = null

    private val disposables = CompositeDisposable()
    /**
     * Holds the chains started by loadTemplateView. It is cleared, not disposed, after each
     * outcome, so the same composite can take the next load.
     */
    private val fetchDisposables = CompositeDisposable()
    /**
     * Reapplies the immersive flags whenever the system UI visibility changes, for example after a
     * swipe reveals the bars.
     */
    private val uiVisibilityListener = View.OnSystemUiVisibilityChangeListener { applyImmersiveFlags() }

    override fun onDestroy() {
        errorDialog?.dismiss()
        copyrightDialog?.dismiss()
        // Uses the explicit launch id when there is one; otherwise falls back to the view model's
        // current selection, as in saved-meta launches that pass no usable id.
        val activeTemplateId = if (templateId != -1L) templateId else viewModel.getSelectedTemplateId()
        val lastTemplateId = viewModel.lastTemplateId
        // Removes the active template from the view model unless it equals lastTemplateId. A null
        // lastTemplateId also causes removal. Example: active 42 with last 42 keeps it; active 42
        // with last 7 removes 42.
        if (lastTemplateId == null || lastTemplateId != activeTemplateId) {
            viewModel.removeTemplateById(activeTemplateId)
        }
        downloadDisposable?.dispose()
        mediaDisposable?.dispose()
        disposables.dispose()
        toastDisposables.dispose()
        // Unlike disposables, this composite is cleared. Clearing still disposes every chain it
        // holds.
        fetchDisposables.clear()
        BufferPool.releaseIdle()
        super.onDestroy()
    }

    /**
     * Back presses go to the first fragment found among three tags, checked in this fixed order.
     * Each fragment found must implement BackPressHandler or the cast throws. Only when none of
     * them is attached does the default back handling run.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag("TemplateMainFragment") != null) {
            (supportFragmentManager.findFragmentByTag("TemplateMainFragment") as BackPressHandler).onBackPressed()
        } else if (supportFragmentManager.findFragmentByTag(SavedTemplateMainFragment.tag) != null) {
            (supportFragmentManager.findFragmentByTag(SavedTemplateMainFragment.tag) as BackPressHandler).onBackPressed()
        } else if (supportFragmentManager.findFragmentByTag(TemplateVideoLoaderFragment.getLogTag()) != null) {
            (supportFragmentManager.findFragmentByTag(TemplateVideoLoaderFragment.getLogTag()) as BackPressHandler).onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated from saved state, it dismisses any video-load dialog and
        // finishes instead of rebuilding. None of the setup below runs on a restore.
        if (savedInstanceState != null) {
            videoLoadDialogFragmentController.create(supportFragmentManager).dismiss()
            finish()
            return
        }
        setContentView(R.layout.activity_editor_template)
        overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)

        // The three ids fall back to -1 when missing. For the tag id, see getTemplateTagIdArg.
        templateId = getTemplateIdArg(intent.extras)
        templateCategoryId = getTemplateCategoryIdArg(intent.extras)
        templateTagId = getTemplateTagIdArg(intent.extras)

        val (fromSaved, templateMetaId) = parseSavedMetaArgs(intent.extras)
        // With no template id and no saved-meta flag, there is nothing to show, so the activity is
        // finished.
        if (templateId == -1L && !fromSaved) {
            finish()
        }

        // The modal flag from the extras is passed to the adapter. The pager's pages arrive later,
        // through categoryListSubject.
        adapter = TemplatePagerAdapter(supportFragmentManager, lifecycle, isModal(intent.extras))
        vertical_viewPager.adapter = adapter

        // The id list is empty unless the templateIds launch supplied one. Results come back
        // through categoryListSubject, handled below.
        viewModel.loadCategoryTemplates(templateCategoryId, templateId, getTemplateIdsArg(intent.extras))

        templateSchemeFrom = getTemplateSchemeFrom(intent.extras)
        templateResource = getTemplateResource(intent.extras)
        this.templateMetaId = templateMetaId

        // A saved-meta launch pushes SavedTemplateMainFragment onto the back stack directly.
        // Because fromSaved is true, the category-list and modeFlow handlers below ignore their
        // emissions.
        if (fromSaved && templateMetaId != null) {
            showFragmentWithOptions(
                R.id.fragment_area,
                SavedTemplateMainFragment.tag,
                addToBackStack = true,
                useCrossFadeAnimations = false
            ) {
                SavedTemplateMainFragment.newInstance(templateMetaId)
            }
        }

        val fromEditorOnboarding = isFromOnboardingPopup(intent.extras)
        // An onboarding launch skips the pager: it fetches and downloads the template at once and
        // hides the top bar. A negative id returns here, which leaves every subscription below
        // unregistered.
        if (fromEditorOnboarding) {
            val templateId = getTemplateIdArg(intent.extras)
            if (templateId < 0) {
                return
            }
            loadTemplateView(templateId)
            topLayout.setGone()
        }

        // Mirrors the view model's keep-screen-on state into the window flag on the main thread.
        viewModel.keepScreenOn.hide()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
            }, Throwable::printStackTrace)
            .addTo(disposables)

        viewModel.showTemplateSound.observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // Alpha is reset first, so each emission fades in from invisible even if an
                // earlier run stopped midway. Then it fades in for 500 ms, holds for 500 ms and
                // fades out for 500 ms.
                delete_template_sound_layout.alpha = 0F
                delete_template_sound_layout.fadeIn(500).delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .andThen(delete_template_sound_layout.fadeOut(500)).subscribe()
                    .addTo(disposables)
            },
            { it.printStackTrace() }
        ).addTo(disposables)

        // Ignored for saved-meta and onboarding launches. Both of those open a fragment instead of
        // filling the pager.
        viewModel.categoryListSubject
            .filter {
                !fromSaved && !fromEditorOnboarding
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { templatePack ->
                if (templateResource != null && templateSchemeFrom != null) {
                    // This branch runs when both the resource and scheme-from extras are present.
                    // It logs an apply event, empties the pager and opens the edit fragment for
                    // the launch template directly. If that template is not in the pack, nothing
                    // opens.
                    analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_APPLY, AnalyticsParam(
                        itemId = viewModel.getCurrentTemplateId(),
                        count = viewModel.categoryIndex
                    ))
                    adapter?.templateData = null

                    val position = templatePack.data.indexOfFirst { it.template.id == templateId }
                    if (position != -1) {
                        showFragmentWithOptions(R.id.fragment_area, "TemplateMainFragment", addToBackStack = true, useCrossFadeAnimations = false) {
                            TemplateEditFragment2.newInstance(templatePack.data[position], templateResource!!, templateSchemeFrom!!)
                        }
                    }
                } else {
                    // Otherwise the pack fills the pager, which jumps to the launch template
                    // without animation. Example: pack ids [5, 9, 42] with templateId 42 gives
                    // page 2. This programmatic jump is not treated as a swipe by the page
                    // callback.
                    adapter?.templateData = templatePack
                    val currentItem = templatePack.data.indexOfFirst { it.template.id == templateId }
                    if (currentItem != -1) {
                        vertical_viewPager.setCurrentItem(currentItem, false)
                    }
                }
            }
            .subscribe()
            .addTo(disposables)

        viewModel.flagSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { goToFrom ->
                if (goToFrom) {
                    templateSchemeFrom?.let {
                        ZepetoLauncher.openZepetoScheme(it, this)
                    }
                }

                // Both fields are cleared before the list is re-emitted. That way the
                // categoryListSubject handler takes the pager branch on the replayed value instead
                // of reopening the edit fragment.
                templateResource = null
                templateSchemeFrom = null

                // Replays the current pack through the same subject, so the pager is rebuilt
                // without a new load.
                viewModel.categoryListSubject.value?.let {
                    viewModel.categoryListSubject.onNext(it)
                }
            }
            .subscribe()
            .addTo(disposables)

        viewModel.showVideoLoadDialog
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Each request asks for storage permission. The dialog is shown only from the
                // second callback; the first does nothing.
                permissionMediator.requestPermission(this, lifecycle, {
                }, {
                    videoLoadDialogFragmentController.create(supportFragmentManager).show {}
                })
            }
            .subscribe()
            .addTo(disposables)

        // There is no observeOn here, so setSelectedTemplate runs on whatever thread emits the
        // template.
        viewModel.templateViewSubject
            .subscribe({
                setSelectedTemplate(it)
            }, Throwable::printStackTrace)
            .addTo(disposables)

        // Each mode emission, ignored for saved-meta launches, disposes the old apply flow and
        // builds a new one. This keeps a single chain watching requestSubject. LATEST keeps only
        // the newest mode if emissions outpace the subscriber.
        videoLoaderViewModel.modeFlow.filter { !fromSaved }.toFlowable(BackpressureStrategy.LATEST).subscribe({
            mediaDisposable?.dispose()
            mediaDisposable = createApplyFlow()
        }, { it.printStackTrace() })
            .addTo(disposables)

        // Each of the two handled error codes shows its own long toast. Any other errorType is
        // ignored.
        PluginConfig.frameSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.errorType) {
                    1000 -> {
                        Toast.makeText(applicationContext, getString(R.string.media_play_error_desc), Toast.LENGTH_LONG).show()
                    }
                    1001 -> {
                        Toast.makeText(applicationContext, getString(R.string.media_spec_error_desc), Toast.LENGTH_LONG).show()
                    }
                }
            }, { it.printStackTrace() })
            .addTo(disposables)

        // The more button shows the menu layout; tapping that layout anywhere hides it again.
        btnMore.clicks().observeOn(AndroidSchedulers.mainThread())
            .doOnNext { moreLayout.show() }
            .subscribe()
            .addTo(disposables)

        btnMusicInfo.clicks().observeOn(AndroidSchedulers.mainThread())
            .doOnNext { showCopyrightInfo() }
            .subscribe()
            .addTo(disposables)

        moreLayout.clicks().observeOn(AndroidSchedulers.mainThread())
            .doOnNext { moreLayout.setGone() }
            .subscribe()
            .addTo(disposables)

        // Taps are throttled to one per 500 ms. The template to report is read from the category
        // list at the pager's current index, and the menu closes after the chooser starts.
        reportLayout.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                val templateList = viewModel.categoryListSubject.value
                if (templateList != null) {
                    val item = templateList.data[vertical_viewPager.currentItem]
                    startActivity(Intent.createChooser(viewModel.createReportIntent(item.template.id), "Send Email"))
                    moreLayout.setGone()
                }
            }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)

        // take(1) ensures that only the first back-button tap calls finish.
        btnBack.clicks().take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { finish() }
            .subscribe()
            .addTo(disposables)

        vertical_viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Set when a drag starts and consumed on the next page selection. Only user swipes,
            // not setCurrentItem calls, select a template in the view model.
            private var userDragged = false

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    userDragged = true
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (userDragged) {
                    userDragged = false
                    val pagerAdapter = adapter ?: return
                    val value = pagerAdapter.templateData ?: return
                    val templateViewItem = value.data[position]

                    // A templateIds launch resolves the category asynchronously: the first
                    // category listing the template, or -1 if none does. It also passes the tag
                    // id. Other launches reuse the launch category id.
                    val isStartedWithTemplateIds = intent.extras?.getBoolean("isStartedWithTemplateIds") ?: false
                    if (isStartedWithTemplateIds) {
                        findFirstCategoryId(templateViewItem.template.id)
                            .subscribe({ categoryId ->
                                viewModel.selectTemplate(templateViewItem.template.id, categoryId, TemplateEditViewModel.TemplateEditEvent.TemplateAction.ViewSwipe, templateTagId)
                            }, Throwable::printStackTrace)
                            .addTo(disposables)
                    } else {
                        viewModel.selectTemplate(templateViewItem.template.id, templateCategoryId, TemplateEditViewModel.TemplateEditEvent.TemplateAction.ViewSwipe)
                    }
                }
                // Recorded for every selection, drag or not, so finish reports the page the user
                // is on.
                scrollPosition = position

                adapter?.templateData?.data?.getOrNull(position)?.let { item ->
                    val mediaCount = item.template.mediaCount
                    // The music info button appears when the media count is null or nonzero and
                    // the feature flag is off. Example: mediaCount 0 hides it; mediaCount null
                    // shows it.
                    if ((mediaCount == null || mediaCount != 0) && !featureEnabled) {
                        btnMusicInfo.show()
                    } else {
                        btnMusicInfo.setGone()
                    }
                }
            }
        })

        // Every toast request, including showSelectErrorToast's, is rendered by displayToast on
        // the main thread.
        viewModel.toastSubject.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                displayToast(it)
            }.subscribe()
            .addTo(disposables)

        // A visible config creates or reuses the progress dialog and binds the config to it. A
        // hidden config dismisses the dialog.
        viewModel.configSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { display ->
                    if (display.show) {
                        progressDialogFragmentController.create(supportFragmentManager).show { controller ->
                            controller.bind(display)
                        }
                    } else progressDialogFragmentController.create(supportFragmentManager).dismiss()
                }
            )
            .addTo(disposables)

        // Progress only updates a dialog that already exists. When no dialog is attached, the
        // value is dropped.
        viewModel.progressSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { it.printStackTrace() },
                onNext = { progress ->
                    val dialog = progressDialogFragmentController.create(supportFragmentManager).getFragment()
                    if (dialog != null) {
                        dialog.progress = progress
                        // Only while encoding with content paths set is progress also forwarded to
                        // the media view model, with the title showing a percentage.
                        if (mediaViewModel.projectPhase == ProjectPhase.ENCODING && mediaViewModel.contentPaths != null) {
                            mediaViewModel.progressSubject2.accept(progress)
                            // Truncates rather than rounds: 0.375 becomes 37, giving the title
                            // text followed by "37%".
                            val progressText: Int = (progress * 100).toInt()
                            dialog.title = getString(R.string.save_loading_title) + progressText.toString() + "%"
                            dialog.description = mediaViewModel.progressDescription(progress)
                        }
                    }
                }
            )
            .addTo(disposables)
    }

    /**
     * The meta id is read only when the flag is true. The possible results are (false, null) or
     * (true, id or null). (true, null) makes onCreate skip the saved fragment.
     */
    private fun parseSavedMetaArgs(bundle: Bundle?): Pair<Boolean, String?> {
        if (bundle == null) {
            return Pair(false, null)
        }
        val fromSaved = if (bundle.containsKey("template_from_saved_meta")) {
            bundle.getBoolean("template_from_saved_meta", false)
        } else {
            false
        }
        val templateMetaId = if (fromSaved && bundle.containsKey("template_meta_id")) {
            bundle.getString("template_meta_id")
        } else {
            null
        }
        return Pair(fromSaved, templateMetaId)
    }

    /**
     * Returns null when there are no extras or the key is absent.
     */
    private fun getTemplateSchemeFrom(bundle: Bundle?): String? {
        bundle ?: return null
        return if (bundle.containsKey("template_scheme_from")) {
            bundle.getString("template_scheme_from")
        } else null
    }

    /**
     * Returns null when there are no extras or the key is absent.
     */
    private fun getTemplateResource(bundle: Bundle?): String? {
        bundle ?: return null
        return if (bundle.containsKey("template_resource")) {
            bundle.getString("template_resource")
        } else null
    }

    /**
     * Defaults to false without extras or the key.
     */
    private fun isFromOnboardingPopup(bundle: Bundle?): Boolean {
        bundle ?: return false
        return bundle.getBoolean("isFromOnboardingPopup", false)
    }

    /**
     * Defaults to false without extras or the key.
     */
    private fun isModal(bundle: Bundle?): Boolean {
        bundle ?: return false
        return bundle.getBoolean("is_modal", false)
    }

    /**
     * Bundle.getLong without a default returns 0 for a missing key. So -1 results only when there
     * are no extras at all.
     */
    private fun getTemplateTagIdArg(bundle: Bundle?): Long {
        return bundle?.getLong("templateTagId") ?: -1
    }

    /**
     * Returns -1 both without extras and without the key.
     */
    private fun getTemplateCategoryIdArg(bundle: Bundle?): Int {
        bundle ?: return -1
        return if (bundle.containsKey("templateCategoryId")) {
            bundle.getInt("templateCategoryId", -1)
        } else -1
    }

    /**
     * Returns -1 both without extras and without the key.
     */
    private fun getTemplateIdArg(bundle: Bundle?): Long {
        bundle ?: return -1
        return if (bundle.containsKey("templateId")) {
            bundle.getLong("templateId", -1)
        } else -1
    }

    /**
     * An absent array gives an empty list, which onCreate passes on to loadCategoryTemplates.
     */
    private fun getTemplateIdsArg(bundle: Bundle?): List<Long> {
        return if (bundle != null) {
            bundle.getLongArray("templateIds")?.toList() ?: emptyList()
        } else emptyList()
    }

    private fun showCopyrightInfo() {
        val msg = getString(R.string.template_copyright_info_popup_desc)
        val title = getString(R.string.template_copyright_info_popup_title)
        val infoParams = InfoDialog.InfoDialogParams(this, msg, title)
        infoParams.setButton(getString(R.string.ok_btn)) {
        }
        // Kept in a field so onDestroy can dismiss it.
        copyrightDialog = InfoDialog(infoParams)
        copyrightDialog?.show()
    }

    /**
     * Identifies one download by template id and version. setSelectedTemplate builds it and
     * downloadTemplate consumes it.
     */
    private data class DownloadRequest(val id: Long, val version: Long)

    private fun setSelectedTemplate(item: TemplateView) {
        /**
         * A template without a version keeps the previous request. If there has never been one,
         * nothing starts.
         */
        if (item.version != null) {
            request = DownloadRequest(item.id, item.version!!)
        }
        val request = request ?: return
        val currentProgress = requestSubject.value
        /**
         * When the latest progress belongs to this template and has neither failed nor completed,
         * the download already running is left alone.
         */
        if (currentProgress != null && (currentProgress matchesId item.id)) {
            if (currentProgress.error == null && !currentProgress.completed) return
        }
        /**
         * Otherwise the old chain is disposed and a fresh download starts. Example: reselecting
         * template 5 after its error restarts it; reselecting it mid-download does not.
         */
        downloadDisposable?.dispose()
        downloadDisposable = downloadTemplate(request)
    }

    /**
     * The last template that had a version. createApplyFlow captures it when it builds its chain.
     */
    private var request: DownloadRequest? = null

    /**
     * A BehaviorSubject, so a newly built apply flow immediately receives the latest progress.
     */
    private val requestSubject: BehaviorSubject<DownloadProgress> = BehaviorSubject.create()

    /**
     * Only id is a constructor parameter, so data-class equality compares ids alone. The other
     * fields are mutated in place by updateOrCreate and by the overlay callback.
     */
    private data class DownloadProgress(val id: Long) {
        var completed: Boolean = false
        var error: Throwable? = null
        var progress: Float = 0f
        var loading: Boolean = false

        // Done means the same id with progress at least 1. Example: id 5 at 0.95 is not done; at
        // 1.0 it is.
        infix fun isDone(that: Long?): Boolean = that != null && this.id == that && this.progress >= 1

        // For the same id, it mutates and returns this object. For a different id, it builds a
        // fresh one, so progress from another template never carries over.
        fun updateOrCreate(template: Long, body: DownloadProgress.() -> Unit): DownloadProgress {
            return if (this.id != template) {
                val next = DownloadProgress(template)
                body.invoke(next)
                next
            } else {
                body.invoke(this)
                this
            }
        }

        infix fun matchesId(that: Long) = this.id == that
    }

    /**
     * Returns null when no request exists. That leaves mediaDisposable null until a later mode
     * emission.
     */
    private fun createApplyFlow(): Disposable? {
        return request?.let { request ->
            requestSubject.toFlowable(BackpressureStrategy.LATEST)
                .map {
                    Pair(it, request)
                }
                .doOnNext {
                    // A stored download error is rethrown here, which sends the chain to the error
                    // handler below.
                    it.first.error?.let { error -> throw error }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { (progress, request) ->
                    if (progress isDone request.id) return@doOnNext
                    // The loading flag shows the overlay once per progress object. Later emissions
                    // for the same object only update the progress value.
                    if (!progress.loading) {
                        progress.loading = true
                        // The overlay's callback marks the current progress as completed and
                        // disposes this whole chain.
                        viewModel.updateOverlay(true,
                            getString(R.string.template_apply_loading_title),
                            getString(R.string.template_apply_loading_desc),
                            progress = progress.progress
                        ) {
                            requestSubject.value?.apply {
                                error = null
                                loading = false
                                completed = true
                            }
                            mediaDisposable?.dispose()
                            true
                        }
                    }
                    // Forwards each progress value to the view model. The progress dialog reads it
                    // there.
                    viewModel.progressSubject.onNext(progress.progress)
                }.doFinally {
                    // Hides the overlay however the chain ends: completion, error or disposal.
                    viewModel.updateOverlay(false)
                }
                .filter { (progress, request) -> progress isDone request.id }
                .doOnNext {
                    // Reached only for finished downloads. It logs the apply, detaches the pager
                    // and opens the saved-template fragment for templateMetaId.
                    analyticsExecutor.logEvent(EventTracker.EventType.TEMPLATE_APPLY, AnalyticsParam(
                        itemId = viewModel.getCurrentTemplateId(),
                        count = viewModel.categoryIndex
                    ))
                    adapter?.templateData = null
                    vertical_viewPager.adapter = null

                    // The "TemplateMainFragment" tag means onBackPressed routes to this fragment
                    // first.
                    showFragmentWithOptions(R.id.fragment_area, "TemplateMainFragment", addToBackStack = true, useCrossFadeAnimations = false) {
                        SavedTemplateMainFragment.newInstance(
                            templateMetaId
                        )
                    }
                }
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The 100 ms debounce above collapses repeated finished emissions, so cleanup
                    // runs once after the last one.
                    viewModel.updateOverlay(false)
                    videoLoadDialogFragmentController.create(supportFragmentManager).dismiss()
                }, {
                    // On a failed download, reports that the template is not used, shows a modal
                    // error dialog and hides the overlay.
                    it.printStackTrace()
                    viewModel.selectTemplate(templateId, templateCategoryId, TemplateEditViewModel.TemplateEditEvent.TemplateAction.NotUseTemplate, templateTagId)
                    showSelectErrorDialog()
                    viewModel.updateOverlay(false)
                })
        }
    }

    /**
     * Runs on the io scheduler in three stages: content download, meta load, then asset download.
     * Every outcome is published into requestSubject.
     */
    private fun downloadTemplate(request: DownloadRequest): Disposable {
        return stickerDownloader.downloadTemplateContents(request.id, request.version, {
            // The start callback publishes a fresh progress at 0 for this id, replacing any
            // earlier template's entry.
            requestSubject.onNext(DownloadProgress(request.id))
        }, null) {
            // The content downloader's failure callback only shows the error toast. A failed
            // result is handled below.
            showSelectErrorToast()
        }
            .subscribeOn(Schedulers.io())
            .flatMapSingle {
                val id = it.first

                // A false success flag becomes an error, so the subscriber records it against the
                // request id.
                if (!it.second) {
                    Single.error(IllegalStateException("template content download failed."))
                } else {
                    stickerDownloader.templateMetaLoader.invoke(id, null)
                        .map { meta -> id to meta }
                }
            }
            .flatMapMaybe {
                val h = it.first
                templateStickerDownloader.downloadTemplate(it.second, {
                    Maybe.error(it)
                }, {
                    // Maps asset progress onto 0.1 to 1.0: 0 becomes 0.1, 0.5 becomes 0.55 and 1
                    // becomes 1.0.
                    val value = it * 0.9f + 0.1f
                    // Updates the entry in place for the same id, or starts a fresh one if the
                    // subject is empty or holds another id.
                    val next = requestSubject.value?.updateOrCreate(h) {
                        progress = value
                    } ?: DownloadProgress(h).apply { progress = value }
                    requestSubject.onNext(next)
                }).map { m -> h to m }
            }.subscribe({
                // When all stages succeed, progress is set to exactly 1, which makes isDone true.
                val h = it.first
                val next = requestSubject.value?.updateOrCreate(h) {
                    progress = 1f
                } ?: DownloadProgress(h).apply { progress = 1f }
                requestSubject.onNext(next)
            }, { throwable ->
                val id = request.id
                // The error is stored on the progress entry. createApplyFlow rethrows it from
                // there.
                val next = requestSubject.value?.updateOrCreate(id) {
                    error = throwable
                } ?: DownloadProgress(id).apply { error = throwable }
                requestSubject.onNext(next)
                throwable.printStackTrace()
            })
    }

    /** Downloads the template's info and opens its media picker: the onboarding popup's template and a page's use button. */
    fun loadTemplateView(templateId: Long) {
        // Fetches the template on io, then chains info download and meta load. The final handling
        // runs on the main thread.
        viewModel.templateRepository.getTemplate(templateId)
            .subscribeOn(Schedulers.io())
            .subscribe({ template ->
                val thumbnailUrl = viewModel.buildThumbnailUrl(template)
                val templateViewItem = TemplateViewItem(template, thumbnailUrl)
                Single.just(templateViewItem).observeOn(Schedulers.io())
                    .flatMapMaybe {
                        stickerDownloader.downloadTemplateInfo(it.template.id, it.template.version!!, null, null) {
                            // Posting to toastLayout moves the toast and finish onto the main
                            // thread. Nothing runs if the layout is gone.
                            toastLayout?.post {
                                showSelectErrorToast()
                                finish()
                            }
                        }
                    }
                    .flatMapSingle { id ->
                        stickerDownloader.templateMetaLoader
                            .invoke(id, null)
                            .map { id to it }
                    }
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        val id = it.first
                        val meta = it.second
                        // Unavailable meta shows the error toast and finishes the activity.
                        if (meta.isAvailableMeta) {
                            viewModel.updateTemplateStatus(id)
                            meta.templateTitle = templateViewItem.template.name ?: ""
                            meta.mediaCount = templateViewItem.template.mediaCount ?: 0
                            // Duration arrives in seconds and is stored in milliseconds: 2.5
                            // becomes 2500.
                            meta.totalDuration = ((templateViewItem.template.duration ?: 0F) * 1000).toLong()
                            meta.templateId = templateViewItem.template.id
                            meta.templateCategoryId = viewModel.categoryIndex
                            viewModel.templateMetaSubject.onNext(meta)
                            templateMetaId = meta.id
                            // Publishing the template reaches setSelectedTemplate through
                            // templateViewSubject, which starts the download.
                            viewModel.templateViewSubject.onNext(templateViewItem.template)
                            showFragmentWithOptions(
                                R.id.fragment_area,
                                TemplateVideoLoaderFragment.getLogTag(),
                                addToBackStack = true,
                                useCrossFadeAnimations = false
                            ) {
                                // Finishing from the photo callback closes this activity along
                                // with the loader.
                                TemplateVideoLoaderFragment.newInstance().apply {
                                    setPhotoMediaCallback { finish() }
                                }
                            }
                        } else {
                            showSelectErrorToast()
                            finish()
                        }
                        // Cleared after either outcome, so a later call starts from an empty
                        // composite.
                        fetchDisposables.clear()
                    }, {
                        it.printStackTrace()
                        showSelectErrorToast()
                        fetchDisposables.clear()
                        finish()
                    })
                    .addTo(fetchDisposables)
            }, {
                it.printStackTrace()
                toastLayout?.post {
                    showSelectErrorToast()
                    finish()
                }
            })
            .addTo(fetchDisposables)
    }

    private fun showSelectErrorDialog() {
        // Moves dialog creation onto the main thread whatever thread the caller is on.
        Single.just(Unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The dialog is non-cancelable, and its OK button only closes it.
                val dialogBuilder = ConfirmDialog.Builder(this, getString(R.string.template_select_error_desc))
                dialogBuilder.setConfirmButton(getString(R.string.ok_btn), Color.BLACK) {}
                errorDialog = ConfirmDialog(dialogBuilder)
                dialogBuilder.isCancelable = false
                dialogBuilder.canceledOnTouchOutside = false
                errorDialog?.show()
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Sent through toastSubject, so displayToast renders it on the main thread.
     */
    private fun showSelectErrorToast() {
        viewModel.toastSubject.onNext(TemplateToastDisplay(
            desc = getString(R.string.template_select_error_desc)
        ))
    }

    private fun displayToast(currentDisplay: TemplateToastDisplay) {
        if (toastLayout == null) return
        // Cancels the previous toast's fades before handling this one.
        toastDisposables.clear()
        // A hide request fades the layout to INVISIBLE only when it is currently visible.
        if (!currentDisplay.show) {
            if (toastLayout.visibility == View.VISIBLE) {
                toastLayout.fadeOut(100, toVisibility = View.INVISIBLE).subscribe()
                    .addTo(toastDisposables)
            }
            return
        }
        // The height is converted from dp to pixels using the application context.
        tv_toast.text = currentDisplay.desc
        (toastLayout.layoutParams as ConstraintLayout.LayoutParams).height =
            currentDisplay.heightDp.dpToPx(StuckyiApplication.appContext).toInt()
        toastLayout.setBackgroundColor(currentDisplay.background)
        // The end drawable is set only when requested. Otherwise a drawable from an earlier toast
        // stays in place.
        if (currentDisplay.isWithDrawableEnd) {
            val drawable = ResourcesCompat.getDrawable(resources, currentDisplay.drawableResId, null)
            tv_toast.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            tv_toast.compoundDrawablePadding = currentDisplay.drawablePadding.dpToPxFloat(this).toInt()
        }
        // Taps are throttled to one per 100 ms before the callback runs.
        val callback = currentDisplay.onClick
        if (callback != null) {
            toastLayout.clicks()
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback.run()
                }, {
                    it.printStackTrace()
                })
                .addTo(disposables)
        }

        // Fades in, waits for the duration in seconds, then fades out. All of it is tied to
        // toastDisposables.
        toastLayout.fadeIn()
            .delay(currentDisplay.duration, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                toastLayout.fadeOut().subscribe()
                    .addTo(toastDisposables)
            }
            .subscribe()
            .addTo(toastDisposables)
    }

    /**
     * Fetches categories on io and keeps the first one whose templateIds contains the id.
     */
    private fun findFirstCategoryId(id: Long) = viewModel.templateRepository.getCategories()
        .subscribeOn(Schedulers.io())
        .map {
            // Stays -1 when no category lists the id or when every templateIds list is null.
            var index = -1
            for (category in it) {
                if (category.templateIds?.contains(id) == true) {
                    index = category.id
                    break
                }
            }
            index
        }

    @Suppress("DEPRECATION")
    override fun finish() {
        // The result is set before super.finish so the caller receives the scroll position and,
        // when ads are enabled, the refresh flag.
        val intent = Intent(this, EditorTemplateActivity::class.java)
        intent.putExtra("KEY_SCROLL_POSITION", scrollPosition)
        if (AdBannerManager.isAdEnabled()) {
            intent.putExtra("KEY_EXTRA_REFRESH_AD", true)
        }
        setResult(Activity.RESULT_OK, intent)

        super.finish()

        // Custom exit animation (slide out to the right)
        overridePendingTransition(0, R.anim.slide_to_right_200)
    }

    /**
     * A new intent delivered to this instance finishes it and relaunches with that intent, so
     * onCreate parses the new extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        finish()
        startActivity(intent)
    }

    /**
     * The listener is attached and the flags reapplied on every resume, so fullscreen is restored
     * after returning.
     */
    override fun onResume() {
        super.onResume()
        window.decorView.setOnSystemUiVisibilityChangeListener(uiVisibilityListener)
        applyImmersiveFlags()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    private fun applyImmersiveFlags() {
        // Starts from the current flags and only adds to them, so flags set elsewhere are kept.
        var options = window.decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= 14) {
            options = options or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        }
        if (Build.VERSION.SDK_INT >= 16) {
            options = options or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        }
        if (Build.VERSION.SDK_INT >= 19) {
            options = options or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        // The two layout flags are applied on every API level, independent of the version checks
        // above.
        options = options or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        options = options or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.decorView.systemUiVisibility = options
    }

    companion object {
        /**
         * SINGLE_TOP with CLEAR_TOP sends the launch to a running instance's onNewIntent, which
         * restarts it with these extras.
         */
        fun start(
            activity: Activity,
            templateId: Long,
            templateCategoryId: Int,
            templateResource: String?,
            templateSchemeFrom: String?,
            isModal: Boolean
        ) {
            val intent = Intent(activity, EditorTemplateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateCategoryId", templateCategoryId)
            intent.putExtra("template_resource", templateResource)
            intent.putExtra("template_scheme_from", templateSchemeFrom)
            intent.putExtra("is_modal", isModal)
            activity.startActivity(intent)
        }

        /**
         * A launcher, when given, lets the caller receive the result that finish sets. Otherwise
         * it is a plain start.
         */
        fun startFromFragment(
            fragment: Fragment,
            templateId: Long,
            templateCategoryId: Int,
            templateResource: String? = null,
            templateSchemeFrom: String? = null,
            isFromOnboardingPopup: Boolean = false,
            launcher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(fragment.context, EditorTemplateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateCategoryId", templateCategoryId)
            intent.putExtra("template_resource", templateResource)
            intent.putExtra("template_scheme_from", templateSchemeFrom)
            intent.putExtra("isFromOnboardingPopup", isFromOnboardingPopup)
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                fragment.startActivity(intent)
            }
        }

        /**
         * Sets the saved-meta flag that parseSavedMetaArgs requires before it reads the meta id.
         */
        fun startWithSavedMeta(
            fragment: Fragment,
            templateMetaId: String,
            templateId: Long,
            launcher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(fragment.context, EditorTemplateActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("template_meta_id", templateMetaId)
            intent.putExtra("template_from_saved_meta", true)
            // The id is passed too, so onCreate does not treat the launch as empty and onDestroy
            // has an id to keep or remove.
            intent.putExtra("templateId", templateId)
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                fragment.startActivity(intent)
            }
        }

        fun startWithTemplateIds(
            fragment: Fragment,
            templateId: Long,
            templateIds: List<Long>,
            templateTagId: Long? = null,
            launcher: ActivityResultLauncher<Intent>? = null
        ) {
            // These flags are not set, so each call creates a new instance.
            val intent = Intent(fragment.context, EditorTemplateActivity::class.java)
            intent.putExtra("templateId", templateId)
            intent.putExtra("templateIds", templateIds.toLongArray())
            intent.putExtra("isStartedWithTemplateIds", true)
            // When omitted, getTemplateTagIdArg yields 0 from the non-null extras.
            if (templateTagId != null) {
                intent.putExtra("templateTagId", templateTagId)
            }
            if (launcher != null) {
                launcher.launch(intent)
            } else {
                fragment.startActivity(intent)
            }
        }
    }
}
