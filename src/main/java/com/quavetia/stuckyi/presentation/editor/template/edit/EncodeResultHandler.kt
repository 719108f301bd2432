/*
 * Receives the encoder's result as (isError, userCancel, throwable) and runs one shared completion
 * block. That block tears down the export, records encoding time, posts an EncodeEndMessageInfo to
 * the fragment's encodeEndHandler and reports the export state to the template view model. The UI
 * for the outcome is left to that handler on the main looper. When a progress animator is given,
 * completion waits until the bar has animated to its end, and then the editor goes to PLAY and
 * seeks to the first media. Without one, completion runs at once on the calling thread. A null
 * categoryIndex is sent as -1.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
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
import unnamed.DisposableUtils

internal class EncodeResultHandler(
    private val progressAnimator: ((Float) -> Single<Unit>)?,
    private val fragment: TemplateMainFragment,
    private val uri: Uri,
    private val resolution: Int,
    private val fps: Int,
    private val progressEndOffset: Float
) : ((Boolean, Boolean, Throwable?) -> Unit) {

    override fun invoke(isError: Boolean, userCancel: Boolean, e: Throwable?) {
        onEncodeResult(isError, userCancel, e)
    }

    private fun onEncodeResult(isError: Boolean, userCancel: Boolean, e: Throwable?) {
        // Kept as one block so both paths run the same teardown and reporting exactly once.
        val complete = {
            fragment.templateViewModel.resetExport(false)
            fragment.mediaSurfaceRenderer.setMediaInfo(null)
            if (isError) {
                // After a failed or cancelled encode playback is locked; on success the music
                // confirm log is sent instead.
                fragment.mediaViewModel.setPlaybackLocked()
            } else {
                fragment.mediaViewModel.sendMusicConfirmLog()
            }
            fragment.applyGroup(null)
            val latencyEnabled = Latency.isEnabled()
            Latency.setEnabled(true)
            if (Latency.isEnabled()) {
                // Latency is forced on just before this and the saved flag is restored after the
                // read, so the ENCODING end is recorded whatever the earlier setting.
                val end = Latency.End(Latency.Key.ENCODING.name, ThresholdKind.Encoding)
                Latency.end(end.key, end.group, end.prefix, end.error)
            }
            var elapse = Latency.getLastLatency(Latency.Key.ENCODING.name)
            if (elapse == null) {
                // A missing measurement counts as 0, so ExportDone then reports 0.
                elapse = 0L
            }
            Latency.setEnabled(latencyEnabled)
            val endMessage = fragment.encodeEndHandler.obtainMessage(2)
            endMessage.obj = TemplateMainFragment.EncodeEndMessageInfo(
                isError,
                uri,
                resolution,
                fragment.templateViewModel.getSelectedTemplateId(),
                fragment.templateViewModel.categoryIndex ?: -1,
                fragment.templateViewModel.templateMetaSubject.value?.templateMetaInfo?.getExportInfo(),
                userCancel,
                fragment.templateViewModel.templateMetaSubject.value?.id
            )
            fragment.encodeEndHandler.sendMessage(endMessage)
            if (isError) {
                // The end message is already queued here; a cancel reports ExportCancel, while
                // other errors go to the log dump with the throwable, which may be null.
                if (userCancel) {
                    fragment.templateViewModel.handleExportState(TemplateEditViewModel.TemplateEditEvent.ExportState.ExportCancel)
                } else {
                    PluginConfig.dumpLogSubject.onNext(
                        DumpLogRequest(
                            "TemplateEncoding error. " +
                                    "templateId:${fragment.templateViewModel.getSelectedTemplateId()}",
                            MediaExceptionType.TemplateEncoding,
                            e
                        )
                    )
                }
            } else {
                // Elapse is divided by 1,000,000,000 in Long arithmetic, which truncates:
                // 2,500,000,000 becomes 2.
                fragment.templateViewModel.handleExportState(
                    TemplateEditViewModel.TemplateEditEvent.ExportState.ExportDone(
                        resolution,
                        fps,
                        elapse / 1000000000
                    )
                )
            }
        }
        progressAnimator?.also {
            MainThreadUtils.runOnUiThread {
                // With progressEndOffset 0.1 the bar animates to 0.9; doOnSuccess runs completion
                // before the subscriber, which switches to the main thread for PLAY and the seek.
                // The subscription joins the fragment's lifecycleDisposables.
                it.invoke(1f - progressEndOffset)
                    .doOnSuccess { complete.invoke() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        fragment.mediaViewModel.setPhase(ProjectPhase.PLAY)
                        // No media at index 0 means no seek.
                        fragment.mediaViewModel.mediaRepository.getMediaPlayInfoAt(0)
                            ?.also {
                                fragment.mediaViewModel.seekToMediaAt(
                                    it.hash,
                                    0L,
                                    true,
                                    true,
                                    {
                                        // Both seek callbacks schedule seekToStart on the main
                                        // looper, one after 300 ms and the other after 100 ms.
                                        fragment.encodeEndHandler.postDelayed({
                                            fragment.seekToStart()
                                        }, 300L)
                                    },
                                    {
                                        fragment.encodeEndHandler.postDelayed({
                                            fragment.seekToStart()
                                        }, 100L)
                                    }
                                )
                            }
                    }
                    .also { disposable ->
                        DisposableUtils.addDisposable(disposable, fragment.lifecycleDisposables)
                    }
            }
        } ?: run {
            complete.invoke()
        }
    }
}
