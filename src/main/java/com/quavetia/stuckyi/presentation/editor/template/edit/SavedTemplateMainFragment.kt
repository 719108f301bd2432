/*
 * Loads a saved template, identified by the meta id in the fragment arguments, into the template
 * editor, and returns to the template activity when the user leaves. subscribeTemplateMeta runs
 * the load chain: it publishes the meta and waits for missing media through a loader dialog,
 * downloads resources for the first half of the progress, and loads videos into later progress
 * ranges. On the main thread it then applies the timeline and hides the overlay. A second
 * subscription on templateMetaSubject keeps the base and pip adapters in step with each meta
 * emitted. Back press and the navigation click both save the meta, log TEMPLATE_SAVE and call
 * finishHost. View lookups go through a map cache that onDestroyView clears.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import android.os.Bundle
import android.view.View
import androidx.annotation.CheckResult
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.view.AppNavigationBar
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import java.io.File
import javax.inject.Inject
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.BackPressHandler
import unnamed.FilterRepository
import unnamed.AudioRepository
import unnamed.StickerRepository
import unnamed.StoragePaths
import unnamed.TemplateEditDialogFragment
import unnamed.TemplateTrimFragment

class SavedTemplateMainFragment : TemplateMainFragment() {
    companion object {
        val tag = "SavedTemplateMainFragment"

        /**
         * The id is stored under "key_template_meta_id", the same key subscribeTemplateMeta reads.
         * A null id leads that method straight to its error path.
         */
        fun newInstance(templateMetaId: String?) = SavedTemplateMainFragment().apply {
            arguments = Bundle().apply {
                putString("key_template_meta_id", templateMetaId)
            }
        }

        /** A step of a chain that goes on with its template meta whatever the loader mode. */
        @JvmStatic
        fun withMediaLoaderMode(meta: TemplateMeta, mode: MediaLoaderMode): TemplateMeta = meta
    }

    @Inject
    lateinit var soundHistoryWriter: AudioRepository

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var filterHistoryRepository: FilterRepository

    @Inject
    lateinit var videoLoaderViewModel: MediaPickerViewModel

    @Inject
    lateinit var videoLoadDialogFragmentController: LazyFragmentProvider<TemplateEditDialogFragment>

    private var templateViewItem: TemplateViewItem? = null

    override fun subscribeTemplateMeta() {
        val metaId = arguments?.getString("key_template_meta_id")
        // With no id, no load is subscribed. The NotUseTemplate action is tracked, with -1 for any
        // missing template or category id, and the error dialog is shown.
        if (metaId.isNullOrEmpty()) {
            templateViewModel.trackTemplateAction(
                templateViewItem?.template?.id ?: -1,
                templateViewModel.categoryIndex ?: -1,
                TemplateEditViewModel.TemplateEditEvent.TemplateAction.NotUseTemplate
            )
            showTemplateSelectError()
            return
        }

        // Each step takes the meta from the step before and passes it on. subscribeOn moves the
        // upstream work onto the io scheduler, and observeOn delivers the final result on the main
        // thread. An error from any step goes to onTemplateLoadError.
        val templateDisposable = templateViewModel.fetchTemplateMeta(metaId)
            .flatMapMaybe { prepareTemplateMedia(it) }
            .flatMap { loadTemplateResources(it) }
            .subscribeOn(Schedulers.io())
            .flatMap { loadTemplateVideos(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onTemplateLoaded(it) },
                { e -> onTemplateLoadError(e) }
            )
        // Adding the subscription to lifecycleDisposables lets finishAction cancel a load that is
        // still running.
        templateDisposable.addTo(lifecycleDisposables)

        val metaDisposable = templateViewModel.templateMetaSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { meta ->
                mainMediaListAdapter.submitList(meta.getMergedShareTrackItemList(TrackPosition.BASE))
                // The pip list and trims are refreshed only while the pip tab layout is visible.
                // This needs that view to exist, because the cast does not accept a null lookup
                // result.
                if ((findCachedView(ViewIds.pip_tap_layout) as ConstraintLayout).visibility == View.VISIBLE) {
                    val list = meta.getMergedShareTrackItemList(TrackPosition.PIP)
                    pipAdapter.submitList(list)
                    // The list is cleared and then refilled, so no trims are duplicated. The trims
                    // are sorted by anchor start time: starts of 3000000 and 0 become 0, 3000000.
                    pipTrims.clear()
                    pipTrims.addAll(
                        mediaViewModel.pipTrims.sortedBy { it.anchor.startPresentationTimeUsInWorld }
                    )
                }
            }
            .subscribe()
        metaDisposable.addTo(lifecycleDisposables)
    }

    @CheckResult
    private fun prepareTemplateMedia(meta: TemplateMeta): MaybeSource<TemplateMeta> {
        meta.updateAllTrackList()
        // The meta is published before any media is loaded, so observers of templateMetaSubject
        // see it at once.
        templateViewModel.templateMetaSubject.onNext(meta)
        // A BehaviorSubject keeps the last meta. A value emitted before the returned Maybe is
        // subscribed is still delivered to it.
        val subject = BehaviorSubject.create<TemplateMeta>()

        val needLoadList = ArrayList<TemplateTrackModel>()

        // A track needs loading in two cases: its selected file does not exist (a null path is
        // turned into an empty-path File), or its path equals the plugin's blank image path even
        // though that file exists.
        meta.allTrackList.forEach {
            // GIF tracks are handled as still images
            if (it.isGif) {
                it.type = MediaItemType.IMAGE
            }
            val selectedFile = File(it.selectedPath ?: "")
            val isSaved = selectedFile.exists()
            if (isSaved.not()) {
                needLoadList.add(it)
            } else if (it.selectedPath == PluginConfig.blankImagePath) {
                needLoadList.add(it)
            }
        }

        if (needLoadList.isNotEmpty()) {
            // Dismissing the loader dialog also finishes the activity, so cancelling it abandons
            // the template.
            videoLoadDialogFragmentController.create(childFragmentManager).show { fragment ->
                fragment.dismissCallback = {
                    fragment.dismissAllowingStateLoss()
                    activity?.finish()
                }
            }
            // Only the first modeFlow emission is used, and its value is swapped for the meta. The
            // dialog is hidden, and the meta is then fed into the subject.
            videoLoaderViewModel.modeFlow.take(1).map { meta }
                .doOnNext { hideVideoLoadDialog(it) }
                .subscribe(subject)
        } else {
            // When no media is missing, the meta is emitted at once and no dialog is shown.
            subject.onNext(meta)
        }

        // firstElement turns the subject into a Maybe that emits one meta and then completes.
        return subject.toFlowable(BackpressureStrategy.LATEST).firstElement()
    }

    private fun hideVideoLoadDialog(meta: TemplateMeta) {
        // The dialog is dismissed through another create call on the same child fragment manager
        // used to show it.
        videoLoadDialogFragmentController
            .create(childFragmentManager)
            .dismiss()
    }

    @CheckResult
    private fun loadTemplateResources(meta: TemplateMeta): MaybeSource<TemplateMeta> {
        // The overlay's cancel action is finishAction, so cancelling during download disposes the
        // subscriptions and finishes the activity.
        templateViewModel.updateOverlay(
            isShow = true,
            title = getString(com.fendezo.vitacn.R.string.resource_loading_title),
            desc = getString(com.fendezo.vitacn.R.string.resource_loading_desc),
            dimAlpha = 0.8f,
            cancelInvoke = finishAction
        )
        // Errors are rethrown as Maybe.error, so they reach onTemplateLoadError. Download progress
        // is halved: 0.6 is reported as 0.3.
        return templateStickerDownloader.downloadTemplate(
            meta,
            { Maybe.error(it) },
            onProgress = { progress -> // resource download fills the first half of the progress
                templateViewModel.progressSubject.onNext(progress * 0.5f)
            }
        )
    }

    @CheckResult
    private fun loadTemplateVideos(meta: TemplateMeta): MaybeSource<TemplateLoader.LoadResult> {
        return templateLoader.loadTemplate(
            meta
        ) { progressRange ->
            { progress: Float ->
                val modifyProgress =
                    (progressRange.upper - progressRange.lower) * progress + progressRange.lower
                val clipProgress = modifyProgress.coerceAtMost(progressRange.upper)

                templateViewModel.progressSubject.onNext(clipProgress)
                clipProgress
            }
        }
    }

    private fun onTemplateLoaded(result: TemplateLoader.LoadResult) {
        // Progress is forced to 1 before the timeline is applied, playback is reset to the start,
        // and then the overlay is removed.
        templateViewModel.progressSubject.onNext(1f)
        mediaViewModel.mediaRepository.applyTimelineFrom(true)
        mediaViewModel.currentPlayInfo?.let { mediaViewModel.setInfoSelected(it, false) }
        mediaViewModel.seekTo(0)

        templateViewModel.updateOverlay(isShow = false)
    }

    override fun onBackPressed(): Boolean {
        // An open trim fragment takes the back press first. Otherwise the meta is saved and logged
        // before the host is finished. Returning true marks the event as consumed in both cases.
        if (childFragmentManager.findFragmentByTag(TemplateTrimFragment.tag) != null) {
            (childFragmentManager.findFragmentByTag(TemplateTrimFragment.tag) as BackPressHandler).onBackPressed()
        } else {
            templateViewModel.saveCurrentMeta()
            // The analytics event is logged only when the subject holds a meta.
            val meta = templateViewModel.templateMetaSubject.getValue()
            if (meta != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.TEMPLATE_SAVE,
                    AnalyticsParam(
                        itemId = meta.templateId,
                        categoryId = meta.templateCategoryId
                    )
                )
            }
            finishHost()
        }
        return true
    }

    override fun finishHost() {
        // The template id is taken from templateViewItem first, then from the current meta, and
        // falls back to -1.
        EditorTemplateActivity.startFromFragment(
            fragment = this,
            templateId = templateViewItem?.template?.id ?: templateViewModel.templateMetaSubject.getValue()?.templateId ?: -1,
            templateCategoryId = templateViewModel.categoryIndex ?: -1
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The error dialog is dismissed, and the cached views are dropped because they belong to
        // the destroyed view.
        progressDialog?.dismiss()
        clearViewCache()
    }

    private fun onTemplateLoadError(e: Throwable) {
        templateViewModel.updateOverlay(isShow = false)
        e.printStackTrace()
        templateViewModel.trackTemplateAction(
            templateViewItem?.template?.id ?: -1,
            templateViewModel.categoryIndex ?: -1,
            TemplateEditViewModel.TemplateEditEvent.TemplateAction.NotUseTemplate
        )
        showTemplateSelectError()
    }

    /**
     * finishAction disposes every lifecycle subscription, finishes the activity and returns false.
     */
    private val finishAction = {
        lifecycleDisposables.dispose()
        activity?.finish()
        false
    }

    override fun subscribeNavigation() {
        val navigationDisposable = (findCachedView(ViewIds.app_navigation_bar) as AppNavigationBar).navigateClick
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Playback is locked only when the player is ready, before the meta is saved.
                if (mediaViewModel.isPlayerReady()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .subscribe(
                {
                    // This follows the same save, log and finish steps as onBackPressed.
                    templateViewModel.saveCurrentMeta()
                    val meta = templateViewModel.templateMetaSubject.getValue()
                    if (meta != null) {
                        analyticsExecutor.logEvent(
                            EventTracker.EventType.TEMPLATE_SAVE,
                            AnalyticsParam(
                                itemId = meta.templateId,
                                categoryId = meta.templateCategoryId
                            )
                        )
                    }
                    finishHost()
                },
                { e -> e.printStackTrace() }
            )
        navigationDisposable.addTo(lifecycleDisposables)
    }

    private fun showTemplateSelectError() {
        // The dialog cannot be cancelled or dismissed by touching outside it. Its confirm button
        // pops the activity's back stack and emits true on flagSubject.
        ConfirmDialog.Builder(
            activity!!,
            getString(com.fendezo.vitacn.R.string.template_select_error_desc)
        )
            .apply { setConfirmButton(getString(com.fendezo.vitacn.R.string.ok_btn), -16777216) {
                activity?.supportFragmentManager?.popBackStackImmediate()
                templateViewModel.flagSubject.onNext(true)
            } }.apply {
                // The dialog is kept in progressDialog so that onDestroyView can dismiss it.
                progressDialog = ConfirmDialog(this)
                isCancelable = false
                canceledOnTouchOutside = false
            }
        progressDialog!!.show()
    }

    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        // The cache is checked before the fragment's view. Only views that are found are stored,
        // so a lookup made before the view exists returns null and is tried again on the next
        // call.
        val view = viewCache[id] ?: getView()?.findViewById<View>(id)
        if (view != null) {
            viewCache[id] = view
        }
        return view
    }
}
