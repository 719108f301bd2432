/*
 * Deferred seek: when invoked, it posts a start-time update on the view model's media repository
 * to the UI thread, then runs the optional completion callback.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.common.component.util.MainThreadUtils

class SeekCommand(
    private val forced: Boolean,
    private val viewModel: EditorViewModel2,
    private val time: Long,
    private val onDone: (() -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        run()
    }

    private fun run() {
        // The update and the callback run later on the UI thread, not on the calling thread, so
        // onDone fires only after the new start time is set.
        MainThreadUtils.runOnUiThread {
            applyPlayback(forced, viewModel, time, onDone)
        }
    }

    companion object {

        private fun applyPlayback(
            forced: Boolean,
            viewModel: EditorViewModel2,
            time: Long,
            callback: (() -> Unit)?
        ) {
            // When forced is true, setStartTimeUsForced is used; otherwise the regular
            // setStartTimeUs is used.
            if (forced) {
                viewModel.mediaRepository.setStartTimeUsForced(time)
            } else {
                viewModel.mediaRepository.setStartTimeUs(time)
            }

            callback?.invoke()
        }
    }
}
