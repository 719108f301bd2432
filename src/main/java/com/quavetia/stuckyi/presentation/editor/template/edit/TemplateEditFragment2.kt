/*
 * Applies a chosen template to a list of user files and loads the result into the editor.
 * subscribeTemplateMeta reads the template and the comma-separated file paths from the arguments
 * that newInstance builds. It then downloads the template contents, meta and stickers on an IO
 * thread while pushing progress to the view model. Next it writes each file into its selectable
 * slot, loads the template and rewinds playback. templateMetaSubject is shared state whose
 * emissions refresh the base track list. Missing arguments or any failure record a not-used action
 * and show a non-cancelable error dialog that pops the fragment.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.android.schedulers.AndroidSchedulers
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.data.template.converter.model.TrackPosition
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel.TemplateEditEvent.TemplateAction
import com.fendezo.vitacn.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import unnamed.ErrorLog
import unnamed.FilterRepository
import unnamed.StickerRepository
import unnamed.TemplateRepository

class TemplateEditFragment2 : TemplateMainFragment() {
    private var templateViewItem: TemplateViewItem? = null

    @Inject
    lateinit var filterRepository: FilterRepository

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var templateRepository: TemplateRepository

    /**
     * Cancel handler for the loading overlay. It emits false on flagSubject, disposes everything
     * in lifecycleDisposables (which stops a running download chain) and pops this fragment. It
     * always returns false.
     */
    private val dismissAction: () -> Boolean = {
        templateViewModel.flagSubject.onNext(false)
        lifecycleDisposables?.dispose()

        activity?.supportFragmentManager?.popBackStackImmediate()
        false
    }

    /**
     * Runs from the error dialog's OK button. It pops the fragment first and then emits true on
     * flagSubject, the opposite value to dismissAction.
     */
    private fun closeOnOkClick(view: View) {
        activity?.supportFragmentManager?.popBackStackImmediate()
        templateViewModel.flagSubject.onNext(true)
    }

    private fun showTemplateSelectError() {
        val builder = ConfirmDialog.Builder(activity!!, getString(R.string.template_select_error_desc)).apply {
            setConfirmButton(getString(R.string.ok_btn), Color.BLACK) { closeOnOkClick(it) }
        }
        // Kept in progressDialog so that onDestroyView can dismiss it if the view is torn down
        // while it is showing.
        progressDialog = ConfirmDialog(builder)
        builder.apply {
            isCancelable = false
            canceledOnTouchOutside = false
        }

        progressDialog!!.show()
    }

    /**
     * Emits the meta only after three stages: content download, meta load and sticker download.
     * Progress is set to 0.09 after the contents arrive, then sticker progress is scaled by 0.9,
     * so a sticker progress of 0.5 shows as 0.45. The template version must be non-null, or the
     * chain fails inside the first flatMapMaybe.
     */
    private fun downloadTemplateData(templateViewItem: TemplateViewItem): Maybe<TemplateMeta> {
        return Single.just(templateViewItem)
            .observeOn(Schedulers.io())
            .flatMapMaybe { viewItem ->
                downloader.downloadTemplateContents(
                    viewItem.template.id,
                    viewItem.template.version!!,
                    null,
                    null,
                    null
                )
            }
            .flatMapSingle { (templateId, success) ->
                Single.fromCallable {
                    // A reported failure becomes an error, so the subscriber's error branch runs
                    // instead of the chain going on without template contents.
                    if (!success) {
                        throw java.lang.RuntimeException("download template info fail")
                    }

                    templateId
                }
            }
            .flatMap { templateId ->
                templateViewModel.progressSubject.onNext(0.09f)
                downloader.templateMetaLoader.invoke(templateId, null).map { meta -> templateId to meta }
            }
            .flatMapMaybe { (templateId: Long, meta: TemplateMeta) ->
                templateStickerDownloader.downloadTemplate(meta, TemplateErrorFunction) { progress ->
                    templateViewModel.progressSubject.onNext(progress * 0.9f)
                }
            }
    }

    override fun subscribeTemplateMeta() {
        templateViewItem = arguments?.getParcelable("key_template")

        val resourceData = arguments?.getString("key_resource_data")?.split(",")
        arguments?.getString("key_from")

        val template = templateViewItem

        // Both the template and the resource list are required; if either is missing, the else
        // branch reports the failure without downloading anything.
        if (template != null && resourceData != null) {
            templateViewModel.updateOverlay(
                true,
                getString(R.string.template_apply_loading_title),
                getString(R.string.template_apply_loading_desc),
                0.8f,
                cancelInvoke = dismissAction
            )

            // Resets the shared meta to empty before the downloaded one arrives.
            templateViewModel.templateMetaSubject.onNext(TemplateMeta.EMPTY)

            // applyResourceData throws when the slot count or the files are invalid, and that
            // exception reaches the error branch below.
            downloadTemplateData(template)
                .map { applyResourceData(resourceData, it) }
                .doOnSuccess {
                    templateViewModel.templateMetaSubject.onNext(it)
                }
                .flatMap { templateMeta ->
                    templateLoader.loadTemplate(templateMeta)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Runs on the main thread. It completes the progress, rebuilds the
                        // timeline, reselects the current play info if there is one, seeks to the
                        // start and hides the overlay.
                        templateViewModel.progressSubject.onNext(1.0f)
                        mediaViewModel.mediaRepository.applyTimelineFrom(true)
                        mediaViewModel.currentPlayInfo?.let {
                            mediaViewModel.setInfoSelected(it, false)
                        }

                        mediaViewModel.seekTo(0)
                        templateViewModel.updateOverlay(false)
                    },
                    {
                        ErrorLog.logError(it)
                        templateViewModel.updateOverlay(false)
                        // Uses -1 when the template id or the category index is absent.
                        templateViewModel.trackTemplateAction(
                            templateViewItem?.template?.id ?: -1,
                            templateViewModel.categoryIndex ?: -1,
                            TemplateAction.NotUseTemplate
                        )
                        it.printStackTrace()

                        showTemplateSelectError()
                    }
                ).addTo(lifecycleDisposables)

            // Each meta emitted on the subject replaces the adapter's list with the merged items
            // of the BASE track.
            templateViewModel.templateMetaSubject
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    mainMediaListAdapter.submitList(it.getMergedShareTrackItemList(TrackPosition.BASE))
                }.subscribe().addTo(lifecycleDisposables)
        } else {
            if (template != null) {
                templateViewModel.trackTemplateAction(
                    template.template?.id ?: -1,
                    templateViewModel.categoryIndex ?: -1,
                    TemplateAction.NotUseTemplate
                )
            }

            showTemplateSelectError()
        }
    }

    override fun finishHost() {
        // Hands off to EditorTemplateActivity with the current template and category, using -1 for
        // either when it is unknown.
        EditorTemplateActivity.startFromFragment(
            fragment = this,
            templateId = templateViewItem?.template?.id ?: -1,
            templateCategoryId = templateViewModel.categoryIndex ?: -1
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        progressDialog?.dismiss()
    }

    companion object {
        fun newInstance(
            templateViewItem: TemplateViewItem,
            resourceData: String,
            from: String
        ): TemplateEditFragment2 {
            // These argument keys must match the ones read in subscribeTemplateMeta.
            return TemplateEditFragment2().apply {
                arguments = Bundle().apply {
                    putParcelable("key_template", templateViewItem)
                    putString("key_resource_data", resourceData)
                    putString("key_from", from)
                }
            }
        }

        /**
         * Needs exactly one path per selectable item, in the same order, and each path must name
         * an existing non-empty file; otherwise it throws before changing meta. For example, three
         * selectable slots with two paths throws "invalid resourceData".
         */
        private fun applyResources(urls: List<String>, meta: TemplateMeta): TemplateMeta {
            val source = meta.getSelectableViewItemList()

            if (source.size != urls.size) {
                throw RuntimeException("invalid resourceData")
            }

            urls.forEach {
                val file = File(it)

                if (!file.exists() || file.length() == 0L) {
                    throw RuntimeException("invalid file")
                }
            }

            // Each slot's path is written as an IMAGE into the track model the slot points to. It
            // is then written into every track model that shares that media key, so shared slots
            // show the same file.
            source.forEachIndexed { index, item ->
                val resourceUrl = urls[index]
                val connectTrackModel = item.trackModel

                val baseIndex = connectTrackModel.iosMetaIndex
                val trackType = connectTrackModel.trackPosition

                val targetClipItem = meta.getTrackModel(baseIndex, trackType)

                targetClipItem
                    .update(resourceUrl, MediaItemType.IMAGE)

                meta.getShareIndexList(targetClipItem.shareMediaKeyIdentifier)?.forEach {
                    meta.getTrackModel(it.iosMetaIndex, it.trackPosition)
                        .update(resourceUrl, MediaItemType.IMAGE)
                }
            }

            return meta
        }

        /**
         * Changes meta in place and returns the same instance.
         */
        fun applyResourceData(urls: List<String>, meta: TemplateMeta): TemplateMeta {
            applyResources(urls, meta)

            return meta
        }
    }
}
