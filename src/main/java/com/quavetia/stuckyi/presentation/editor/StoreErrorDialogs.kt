/*
 * Adds to MediaFragment an error dialog for store content that could not be used. The built
 * ConfirmDialog.Builder is pushed through editorViewModel.dialogEvent, and whatever observes that
 * stream displays it. Retry restarts the current package download. Going back stops and releases
 * the player, posts a close event and finishes the activity.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.fendezo.vitacn.R
import unnamed.CloseEvent
import unnamed.EventBus

fun MediaFragment.showStoreContentsErrorDialog(skipDialog: Boolean) {
    // Returning here means nothing is built or emitted to dialogEvent.
    if (skipDialog) {
        return
    }

    val activity = requireActivity()

    // With outside taps and cancelling disabled, the user must choose retry or go back.
    val builder = ConfirmDialog.Builder(activity, getString(R.string.store_item_end_use_error_pop_up_desc)).apply {
        canceledOnTouchOutside = false
        isCancelable = false
        setConfirmWithCheck(getString(R.string.try_again_btn)) {
            val mediaDownloadManager = contentsDownloadMediator

            // When there is no current package, the retry button does nothing.
            mediaDownloadManager.getCurrentPackage()?.let {
                mediaDownloadManager.startStoreItemDownload(it, mediaDownloadManager.getRequestParam(), true)
            }
        }
        setCancelButton(getString(R.string.go_back_btn)) {
            editorViewModel.player.stop()
            editorViewModel.releasePlayer()

            EventBus.post(CloseEvent("main"))
            requireActivity().finish()
        }
    }

    editorViewModel.dialogEvent.onNext(builder)
}
