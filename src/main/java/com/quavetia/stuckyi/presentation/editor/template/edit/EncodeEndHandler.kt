/*
 * Turns the end of an export into UI on the main looper, choosing one of three outcomes from the
 * message's flags. On success it scans the exported uri, reports it to the fragment and shows a
 * share dialog whose dismissal returns the editor to PLAY. On a failure the user did not cause, it
 * saves the uri to the gallery, returns to PLAY and pushes a retry dialog through the media view
 * model. On a cancel it only saves to the gallery and returns to PLAY. The message's what code is
 * not read.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.presentation.share.ExportShareDialogFragment
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.fendezo.vitacn.R
import unnamed.DeviceDetector

/**
 * Handles on the main thread, whichever thread makes it (the screen makes it lazily, at the first
 * encode's end, on the encoder's thread); obj must be an EncodeEndMessageInfo, or the cast throws.
 */
@SuppressLint("HandlerLeak")
internal class EncodeEndHandler(private val fragment: TemplateMainFragment) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val messageInfo = msg.obj as TemplateMainFragment.EncodeEndMessageInfo
        // Cleared first, so keep-screen-on drops for every outcome.
        fragment.templateViewModel.keepScreenOn.onNext(false)
        // The else-if below is reached only when isError is true, so the last else means an error
        // the user caused by cancelling.
        if (!messageInfo.isError) {
            fragment.requireContext().also { context ->
                DeviceDetector.scanMedia(context, messageInfo.uri)
            }
            fragment.notifyExportedUri(messageInfo.uri)
            ExportShareDialogFragment.newInstance(
                messageInfo.uri,
                messageInfo.resolution,
                messageInfo.templateId,
                messageInfo.categoryId,
                messageInfo.exportInfo,
                messageInfo.templateMetaId
            ).also { shareDialog ->
                shareDialog.show(
                    fragment.childFragmentManager.beginTransaction(),
                    "ShareMediaDialogFragment@shareMedia"
                )
                shareDialog.setOnDismissCallback {
                    fragment.mediaViewModel.setPhase(ProjectPhase.PLAY)
                }
            }
            // Runs the show transaction now, so the share dialog is added before this handler
            // returns.
            fragment.childFragmentManager.executePendingTransactions()
        } else if (!messageInfo.userCancel) {
            fragment.requireContext().also { context ->
                DeviceDetector.saveToGallery(context, messageInfo.uri)
            }
            fragment.mediaViewModel.setPhase(ProjectPhase.PLAY)
            // Any exception while building or emitting the dialog is printed and dropped; the
            // phase is already PLAY.
            try {
                fragment.mediaViewModel.dialogEvent.onNext(
                    ConfirmDialog.Builder(
                        fragment.requireActivity(),
                        fragment.getString(R.string.export_retry_pop_up_desc)
                    ).apply {
                        // Cancel only reports ExportRetry(false); the phase stays PLAY.
                        setCancelButton(fragment.getString(R.string.cancel_btn)) {
                            fragment.templateViewModel.handleExportState(
                                TemplateEditViewModel.TemplateEditEvent.ExportState.ExportRetry(
                                    false
                                )
                            )
                        }
                        setConfirmButton(fragment.getString(R.string.retry_btn)) {
                            fragment.templateViewModel.handleExportState(
                                TemplateEditViewModel.TemplateEditEvent.ExportState.ExportRetry(
                                    true
                                )
                            )
                            // With no media play infos there is nothing to encode again, so the
                            // editor state is refreshed instead of entering ENCODING.
                            if (fragment.mediaViewModel.mediaRepository.getMediaPlayInfos()
                                    .isEmpty()
                            ) {
                                fragment.refreshEditorState()
                            } else {
                                fragment.mediaViewModel.setPhase(ProjectPhase.ENCODING)
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            fragment.requireContext().also { context ->
                DeviceDetector.saveToGallery(context, messageInfo.uri)
            }
            fragment.mediaViewModel.setPhase(ProjectPhase.PLAY)
        }
    }
}
