/*
 * Finishes a project export once encoding reports success, cancellation or failure. invoke wraps
 * all cleanup, logging and result delivery in one action. When a progress call is supplied, that
 * action runs on the UI thread only after the call's Single succeeds, and playback then restarts
 * from the first media item. Without a progress call, the action runs at once on the calling
 * thread. The action ends by posting message 2 to the fragment's handler, so every other step
 * happens before the result is delivered.
 */
package com.quavetia.stuckyi.presentation.editor

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import android.net.Uri
import com.quavetia.plugin.media.codec.decoder.Latency
import com.quavetia.plugin.media.codec.decoder.ThresholdKind
import com.quavetia.plugin.media.config.DumpLogRequest
import com.quavetia.plugin.media.config.MediaExceptionType
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.sendMusicConfirmLog
import com.quavetia.stuckyi.presentation.viewmodel.seekToMediaAt
import unnamed.AnalyticsParam
import unnamed.EventTracker
import unnamed.Quintuple

class EncodeResultCallback(
    private val call: ((
        visibleDurationRatio: Float
    ) -> Single<Unit>)?,
    private val fragment: MediaFragment,
    private val exportType: Int,
    private val outputUri: Uri,
    private val progressEndOffset: Float
) : (Boolean, Boolean, Throwable?) -> Unit {
    override fun invoke(success: Boolean, canceled: Boolean, error: Throwable?) {
        val action: () -> Unit = {
            fragment.editorViewModel.setCaptionState(false)
            fragment.getEditorEngine()?.setMediaInfo(null)

            var timeSeconds = 0L

            if (success || canceled) {
                // Both success and cancellation lock playback and reset state; only a failure
                // sends the music confirm log.
                fragment.editorViewModel.setPlaybackLocked()
                fragment.editorViewModel.resetFirstInt()
            } else {
                fragment.editorViewModel.sendMusicConfirmLog()
            }

            fragment.handleMediaCommand(null)

            val isEnableLatency = Latency.isEnabled()
            Latency.setEnabled(true) // ensure enabled for encoding measurement
            if (Latency.isEnabled()) {
                // Latency is forced on so the encoding measurement is always closed and read, then
                // set back to its prior setting; a missing reading gives 0.
                val measure = Latency.End(Latency.Key.ENCODING.name, ThresholdKind.Encoding)
                Latency.end(measure.key, measure.group, measure.prefix, measure.error)
            }
            timeSeconds = Latency.getLastLatency(Latency.Key.ENCODING.name) ?: 0L
            Latency.setEnabled(isEnableLatency)

            if (success) {
                val ttsCount = fragment.editorViewModel.countTtsCharacters()
                // pendingMenuId is subtracted from the TTS count, so 120 and 80 give 40; a null
                // pendingMenuId subtracts nothing.
                val charCount = ttsCount - (fragment.pendingMenuId ?: 0)
                fragment.editorViewModel.reportExport(false, exportType, timeSeconds, charCount)
                // Only a positive count is charged to the TTS quota; zero or negative charges nothing.
                if (charCount > 0) {
                    fragment.editorViewModel.ttsRepository.addCharUsed(charCount)
                }
                // The full count is stored in selectedMenuIndex, not the charged difference.
                fragment.selectedMenuIndex = ttsCount
            } else if (canceled) {
                fragment.analyticsLogger.logEvent(EventTracker.EventType.PROJECT_EXPORT_CANCEL, AnalyticsParam())
            } else {
                // Failure forwards the error, which may be null, as a ProjectEncoding dump
                // request.
                PluginConfig.dumpLogSubject.onNext(
                    DumpLogRequest("ProjectEncoding error.", MediaExceptionType.ProjectEncoding, error)
                )
            }

            fragment.encodeTracker.release()

            fragment.handler.obtainMessage(2).also {
                // Field order is success, canceled, outputUri, exportType, projectId; the
                // handler must unpack it in this order.
                it.obj = Quintuple(
                    success,
                    canceled,
                    outputUri,
                    exportType,
                    fragment.editorViewModel.projectId
                )
            }.also(fragment.handler::sendMessage)
        }

        // also returns the non-null call itself, so the elvis branch runs action directly only
        // when no call was given.
        call?.also {
            MainThreadUtils.runOnUiThread {
                runWithProgress(
                    call = it,
                    progressEndOffset = progressEndOffset,
                    fragment = fragment,
                    action = action
                )
            }
        }
            ?: run(action)
    }

    private fun runWithProgress(
        call: (
            visibleDurationRatio: Float
        ) -> Single<Unit>,
        progressEndOffset: Float,
        fragment: MediaFragment,
        action: () -> Unit
    ) {
        // The call gets the share left after the end offset, so a progressEndOffset of 0.1 passes
        // 0.9.
        call(
            (1f - progressEndOffset)
        )
            .doOnSuccess {
                // doOnSuccess runs the action before the subscriber below, so export cleanup and
                // the result message come before the return to play; if the Single fails, the
                // action never runs.
                action()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                fragment.editorViewModel.setPhase(ProjectPhase.PLAY)
                // Playback restarts only when media exists at index 0; otherwise the phase changes
                // but no seek is made.
                val mediaPlayInfo = fragment.editorViewModel.mediaRepository.getMediaPlayInfoAt(0)
                if (mediaPlayInfo != null) {
                    // After the forced seek to 0 ms, seekToPosition is posted 1000 ms later when
                    // an image was provided and 100 ms later when none was.
                    fragment.editorViewModel.seekToMediaAt(
                        mediaHash = mediaPlayInfo.hash,
                        seekToMs = 0L,
                        isForced = true,
                        isPlayStateChanged = true,
                        onProvided = {
                            fragment.handler.postDelayed(
                                { fragment.seekToPosition() },
                                1_000
                            )
                        },
                        onNoImageProvided = {
                            fragment.handler.postDelayed(
                                { fragment.seekToPosition() },
                                100
                            )
                        }
                    )
                }
            }
            .addTo(fragment.disposables)
    }
}
