/*
 * Runs once to extract preview frames from the first video track of `trimInfo.srcPath`. For each
 * frame it writes a high-quality JPEG and a downscaled copy to paths supplied by
 * `presentationTimeFileName`. `run` selects the track, creates a decoder that renders into an
 * `OffscreenSurface`, and wires `SimpleRenderer`'s `GlRenderer` to that surface's texture. It then
 * starts the codec and lets `feedInput` loop: seek to a sync sample, queue it, and call
 * `drainOutput`, which invokes the `onTex` callback for each newly rendered frame. Failures are
 * reported through `failCallback`, and `release` runs in `finally`, so an instance is not reusable
 * after `run`.
 */
package com.quavetia.plugin.media.codec.decoder

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.Matrix
import android.util.Log
import android.view.Surface

import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import unnamed.CodecRecovery
import unnamed.FrameLayer
import unnamed.GlFilterRenderer
import unnamed.GlRenderer
import unnamed.MediaCodecHelper
import unnamed.OffscreenSurface
import unnamed.SimpleRenderer

/**
 * A `startTime` of -1 means start at 0 and accept any sample time; `presentationTimeFileName`
 * returning null skips saving that frame.
 */
class FrameTrimmer (
    val trimInfo: ThumbnailInfo,
    private val startTime: Long,
    outputRootPath: String,
    private val presentationTimeFileName: (pts: Long, isHighQuality: Boolean) -> String?,
    private val failCallback: (path: String) -> Unit
) : Runnable {

    companion object {
        /**
         * Longer clips are sampled at `duration / frameDivisor` instead of every
         * `defaultInterval`.
         */
        private const val frameDivisor = 5
    }

    private var offscreen: OffscreenSurface? = null
    private var renderer: GlRenderer? = null
    private var codec: MediaCodec? = null
    /**
     * Guards `stop()` in `release`, which a codec that was never started would reject.
     */
    private var codecStarted = false
    private var extractor: MediaExtractor? = null
    private val tag = FrameTrimmer::class.java.simpleName
    /**
     * Three seconds, in microseconds, to match `MediaExtractor` and `MediaCodec` timestamps.
     */
    private val defaultInterval = 3 * 1000 * 1000L
    private var frameInterval: Long = defaultInterval
    private val mimePrefix = "video/"
    private val codecHelper = MediaCodecHelper()
    /**
     * The first rendered frame is reported with timestamp 0, whatever its actual PTS.
     */
    private var firstFrame = true

    // 创建一个图层渲染，在基本渲染器上套一个渲染器链
    private val inputRenderer = GlRenderer(0)

    // 渲染模块
    private val simpleRenderer = SimpleRenderer(mutableListOf<FrameLayer>().apply { add(inputRenderer) })
    private val filterRenderer = GlFilterRenderer(false)


    /**
     * Later frames trigger `onTex` only if their PTS is strictly greater than this value.
     */
    private var lastPresentationTime = -1L

    /**
     * On failure it reports through `failCallback` but still returns the extractor.
     */
    private fun openExtractor(srcPath: String): MediaExtractor {
        val ext = MediaExtractor()
        try {
            val uri = FileUri.getOrCreate(srcPath).uri
            ext.setDataSource(PluginConfig.appContext, uri, null)
        } catch (e: Exception) {
            failCallback(srcPath)
        }
        return ext
    }

    /**
     * Uses the surface color format so decoded frames go straight to the offscreen surface; if
     * configuring fails, it reports the failure, logs the format and rethrows, leaving cleanup to
     * the caller.
     */
    private fun createCodec(idx: Int, ext: MediaExtractor, surface: Surface): MediaCodec {
        val inputFormat = ext.getTrackFormat(idx)
        inputFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        inputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
        // Rotation is cleared so the decoder emits unrotated frames, and the draw callback applies
        // trimInfo.rotation instead.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0)
        }

        val decoder = try {
            MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
        } catch (e: IOException) {
            throw IllegalStateException(e)
        } catch (e: NullPointerException) {
            throw NullPointerException()
        }
        try {
            CodecRecovery.configure(decoder, inputFormat, surface, null, 0)
        } catch (e: Exception) {
            failCallback(trimInfo.srcPath)
            Log.e(tag, "inputFormat: $inputFormat")
            throw e
        }
        return decoder
    }

    /**
     * Loops past format and buffer change notices until it gets one real buffer or
     * `INFO_TRY_AGAIN_LATER`, and handles at most one buffer per call. It returns true when a
     * non-empty buffer was rendered, even if an equal or older PTS suppressed the callback.
     */
    private fun drainOutput(
        dec: MediaCodec,
        info: MediaCodec.BufferInfo,
        renderPts: Long,
        onTex: (Long) -> Unit
    ): Boolean {
        var drained = false
        while (true) {
            val decoderStatus: Int = dec.dequeueOutputBuffer(info, MediaCodecHelper.outputTimeoutUs)
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // keep polling for an output buffer
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            } else if (decoderStatus < 0) {
                throw RuntimeException("unexpected result from decoder.dequeueOutputBuffer: $decoderStatus")
            } else {
                val doRender = info.size != 0
                // Rendering to the surface must happen before `onTex`, whose `awaitFrame` waits
                // for that frame to arrive.
                dec.releaseOutputBuffer(decoderStatus, doRender)
                if (doRender) {
                    val currentPts = info.presentationTimeUs
                    if (firstFrame) {
                        firstFrame = false
                        onTex(0)
                        lastPresentationTime = 0
                    } else if (currentPts > lastPresentationTime) {
                        onTex(currentPts)
                        lastPresentationTime = currentPts
                    }

                    drained = true
                }
                break
            }
        }
        return drained
    }

    /**
     * Each round seeks to `targetVideoPts`, feeds one sample and drains one output. The target
     * advances by `frameInterval` after a rendered frame, or immediately when the seek lands on a
     * sample at or before the last rendered one.
     */
    private fun feedInput(ext: MediaExtractor, dec: MediaCodec, onTex: (Long) -> Unit) {
        val info = MediaCodec.BufferInfo()
        val timeoutUs = 20_000L
        var lastRenderedPts = startTime
        var targetVideoPts = startTime
        var maxFailed = 0
        if (startTime == -1L) {
            // With no start time, this floor lets any sample at 0 or later pass the check below.
            lastRenderedPts = -10_000_000L
            targetVideoPts = 0
        }

        var retry = 0
        while (targetVideoPts < trimInfo.duration) {
            ext.seekTo(targetVideoPts, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            val realPts = ext.sampleTime
            // A negative sample time means the seek found no sample. The same target is retried,
            // and the fourth miss in total, since `retry` is never reset, ends the loop.
            if (realPts < 0) {
                if (++retry > 3) {// 累计3次以上读不出帧则停止
                    break
                }
                continue
            }

            if (realPts <= lastRenderedPts) {
                targetVideoPts += frameInterval
                continue
            }

            val input = codecHelper.dequeueInputWithTimeout(dec, timeoutUs)

            val inBuf: ByteBuffer? = if (input >= 0) {
                MediaCodecHelper.inputBufferFunction(dec, input)
            } else null

            val size = if (input >= 0 && inBuf != null) {
                try {
                    ext.readSampleData(inBuf, 0)
                } catch (e: IllegalArgumentException) {
                    -1
                }
            } else {
                -1
            }
            // The dequeued buffer is queued back empty so the codec gets it back. `maxFailed` is
            // shared with empty drains and reset only after a rendered frame, so the 22nd
            // consecutive failure throws.
            if (size < 0) {
                if (input >= 0) dec.queueInputBuffer(input, 0, 0, realPts, 0)
                if (!ext.advance()) continue

                if (maxFailed++ > 20) {
                    throw IllegalStateException("failed drain continuously.")
                }
                continue
            }
            codecHelper.queueInput(dec, input, size, realPts)

            // Moving `targetVideoPts` rather than seeking from `realPts` keeps the targets on a
            // fixed grid from the start time.
            if (drainOutput(dec, info, realPts, onTex)) {
                targetVideoPts += frameInterval
                lastRenderedPts = realPts
                maxFailed = 0
            } else {
                if (maxFailed++ > 20) {
                    throw IllegalStateException("failed drain continuously.")
                }
            }
        }
    }


    /**
     * Stop errors are swallowed so that the codec, extractor, renderers and surface are still
     * released.
     */
    fun release() {
        try {
            if (codecStarted) {
                codec?.stop()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        codec?.release()
        extractor?.release()
        inputRenderer.release()
        simpleRenderer.onDestroy()
        filterRenderer.release()
        renderer?.release()
        offscreen?.cancel()
        offscreen?.release()
        offscreen = null
    }

    fun cancel() {
        release()
    }


    /**
     * Picks the first track whose MIME type starts with "video/"; a track whose format cannot be
     * read is reported and skipped.
     */
    override fun run() {
        extractor = openExtractor(trimInfo.srcPath)
        var trackIndex = -1
        val numTracks = extractor!!.trackCount

        for (i in 0 until numTracks) {
            val format = try {
                extractor!!.getTrackFormat(i)
            } catch (e: IllegalArgumentException) {
                failCallback(trimInfo.srcPath)
                e.printStackTrace()
                continue
            }
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith(mimePrefix)) {
                trackIndex = i
                extractor!!.selectTrack(trackIndex)
                break
            }
        }
        if (trackIndex == -1) {
            release()
            throw IllegalArgumentException("no video and audio track at ${trimInfo.srcPath}")
        }

        // The surface is sized to the high-quality dimensions, and the decoder draws into it.
        val off = OffscreenSurface(trimInfo.highQualityWidth, trimInfo.highQualityHeight).also { offscreen = it }
        codec = try {
            createCodec(trackIndex, extractor!!, off.surface!!)
        } catch (e: Exception) {
            release()
            throw e
        }
        simpleRenderer.onCreate()
        simpleRenderer.changeSurfaceSize(trimInfo.highQualityWidth, trimInfo.highQualityHeight)
        simpleRenderer.outputSize = SizeCompat(trimInfo.width, trimInfo.height)
        renderer = simpleRenderer.drawerChains
            .filterIsInstance<GlRenderer>().firstOrNull()

        val tempMVPMatrix = FloatArray(16)
        var texInitialized = false
        // Runs on the decoding thread for each new frame. On the first call it allocates the
        // filter target and builds a matrix that flips Y, which is reused for every later frame.
        val onTex: (Long) -> Unit = { ts ->
            offscreen?.run {
                makeCurrent()
                awaitFrame()
                val inputId = simpleRenderer.drawFrame()
                if (!texInitialized) {
                    filterRenderer.allocate(trimInfo.highQualityWidth, trimInfo.highQualityHeight)
                    texInitialized = true
                    Matrix.setIdentityM(tempMVPMatrix, 0)
                    Matrix.scaleM(tempMVPMatrix, 0, 1f, -1f, 1f)
                }
                filterRenderer.draw(inputId, tempMVPMatrix)

                // Saves at quality 75, reads the file back, scales it to the low-quality size and
                // writes it at quality 100 to the second path.
                val path = presentationTimeFileName(ts, true)
                path?.let {
                    saveToJpeg(it, 75)
                    val uri = FileUri.getOrCreate(it).uri
                    ImageUtils.decodeUriBitmap(PluginConfig.appContext, uri)?.let { bitmap ->
                        val smallBitmap =
                            Bitmap.createScaledBitmap(bitmap, trimInfo.lowQualityWidth, trimInfo.lowQualityHeight, false)
                        bitmap.recycle()
                        val path2 = presentationTimeFileName(ts, false)
                        BufferedOutputStream(FileOutputStream(path2)).use {
                            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            smallBitmap.recycle()
                        }
                    }
                }
            }
        }

        // Fits the source into the target preserving aspect ratio and applies `trimInfo.rotation`,
        // since rotation was cleared from the decoder format.
        renderer?.setDrawCallback { outMvpMatrix, texMatrix, srcSize, targetSize ->
            MatrixHelper.buildFillMatrix(
                outMvpMatrix,
                null,
                srcSize,
                targetSize,
                FillMode.PRESERVE_ASPECT_FIT,
                trimInfo.rotation.rotation.toFloat()
            )
        }
        renderer?.setTextureId(offscreen?.textureId ?: -1)
        renderer?.setSurfaceTexture(offscreen?.surfaceTexture)

        // For example, a 60 s clip gives 20 samples, which is over 5, so the interval becomes 12 s
        // and the targets are 0, 12, 24, 36 and 48 s; a 15 s clip gives 5 samples, so it keeps the
        // 3 s interval.
        val sampleCount = trimInfo.duration / defaultInterval
        if (sampleCount > frameDivisor) {
            frameInterval = trimInfo.duration / frameDivisor
        }

        try {
            codec!!.start()
            codecStarted = true
            feedInput(extractor!!, codec!!, onTex)
        } catch (e: Exception) {
            e.printStackTrace()
            failCallback(trimInfo.srcPath)
        } finally {
            // `texInitialized` still being false means no frame was ever drawn, which is reported
            // as a failure.
            if (!texInitialized) {
                failCallback(trimInfo.srcPath)
            }
            release()
            if (!texInitialized) {
                failCallback(trimInfo.srcPath)
            }
        }
    }

}
