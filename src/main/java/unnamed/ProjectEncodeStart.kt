package unnamed

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.quavetia.plugin.media.audio.converter.AudioMixer
import com.quavetia.plugin.media.audio.converter.MediaAudio
import com.quavetia.plugin.media.codec.decoder.ClipSettings
import com.quavetia.plugin.media.codec.decoder.Latency
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.util.MainThreadUtils
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Encodes the clips [infos] of [viewModel]'s project to an MP4 ([name]_<time>.mp4) at the export
 * resolution (its short side) and fps: [engine] plays the project from the start and hands each
 * frame to the encoder, which mixes in the clips' and music's sound. What the screens do their own
 * way: [start] sets the encoder's end for its output, resolution and fps; [progress] makes the
 * progress hand-off; [cancel] shows the progress with its cancel, refused once [cancel]'s flag is
 * set; [frames] subscribes the engine's drawing to the player's frames and keeps the subscription.
 */
fun startProjectEncode(
    context: Context,
    viewModel: EditorViewModel2,
    infos: List<MediaPlayInfo>,
    engine: EngineController?,
    name: String,
    start: (encoder: ProjectEncoder, outputUri: Uri, resolution: Int, fps: Int) -> Unit,
    progress: (encoder: ProjectEncoder, durationUs: Long) -> (Long) -> Unit,
    cancel: (finishing: Ref.BooleanRef, audioMixer: AudioMixer) -> Unit,
    frames: (encoder: ProjectEncoder, draw: (ClipSettings.DrainTimeline) -> Unit) -> Unit
) {
    val resolution = viewModel.exportResolution
    val fps = viewModel.exportFps
    val ratio = viewModel.project?.configuration?.projectRatio ?: 1.0
    val width = (if (ratio >= 1.0) resolution * ratio else resolution.toDouble()).toInt() / 2 * 2
    val height = (if (ratio >= 1.0) resolution.toDouble() else resolution / ratio).toInt() / 2 * 2
    val durationUs = infos.last().worldEndTimeUs
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
    val output = File(dir, "${name}_${System.currentTimeMillis()}.mp4")
    val outputUri = Uri.fromFile(output)
    viewModel.contentPaths = listOf(output.path)

    val encoder = ProjectEncoder(context)
    start(encoder, outputUri, resolution, fps)
    // Set once the encode is finishing: a cancel then comes too late and is refused.
    val finishing = Ref.BooleanRef()
    val onProgress = progress(encoder, durationUs)
    encoder.progressListener = { timestampUs ->
        onProgress(timestampUs)
        // Progress comes every fifth frame: the last report falls within five frames of the end.
        if (timestampUs >= durationUs - 5 * 1_000_000L / fps) {
            finishing.element = true
            encoder.stop()
        }
    }
    Latency.start(Latency.Key.ENCODING.name, true)
    if (engine == null) {
        encoder.finishWithResult(false, IllegalStateException("no preview engine to draw the frames"))
        return
    }
    val audioMixer = AudioMixer(
        viewModel.internalFileProvider,
        infos.map { MediaAudio.PlainAudio(it) },
        false,
        null,
        viewModel.audioTrims,
        emptyList(),
        { null }
    )
    cancel(finishing, audioMixer)
    // The settings switch: on, the encoder draws the watermark over the frames; off, none.
    val watermarkIds = if (viewModel.waterMarkPrefs.isUseWaterMark) com.quavetia.stuckyi.common.component.util.WatermarkResources.getWatermarkIds() else null
    engine.setMediaInfo(encoder)
    engine.queueGlRunnable(Runnable {
        try {
            encoder.start2(width, height, outputUri, { uri -> uri.path?.let { File(it).delete() } }, audioMixer, watermarkIds, durationUs, fps, null)
            MainThreadUtils.post {
                // The player's frames go to the engine, which draws each into the encoder, until the export ends.
                frames(encoder) { engine.seekTo(it.timeline, fps) }
                viewModel.seekTo(0L)
                viewModel.play()
            }
        } catch (e: Exception) {
            audioMixer.release()
            encoder.finishWithResult(false, e)
        }
    })
    // The engine runs its queued work on its next frame: one is asked for, so the encode starts now.
    engine.requestRender()
}
