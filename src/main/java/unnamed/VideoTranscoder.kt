/*
 * Re-encodes a video to H.264. ffmpeg decodes the input into a single PNG that it overwrites for
 * each frame. The frame-sync callback loads that PNG into a reused bitmap and GL texture, then
 * draws it through an EGL window surface into VideoEncoderCore's input surface. convert wraps
 * runConversion in a lazy Maybe, and an optional ffmpeg AAC pass can first replace the input.
 * setupEncoders must run before the frame pass, while an AudioDrainThread feeds decoded audio into
 * the same encoder session. releaseResources tears everything down, and runConversion blocks on
 * lock until encoderReleased is set. The companion object holds static probes that decide whether
 * a file needs transcoding or can be decoded.
 */
package unnamed

import io.reactivex.Maybe
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.opengl.EGL14
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.DumpLogRequest
import com.quavetia.plugin.media.config.MediaExceptionType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.codec.common.MediaCodecQuery
import com.quavetia.plugin.media.codec.common.RetrieverStore
import com.quavetia.plugin.media.codec.common.FrameCountEstimator
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * inputPath is the file to convert and outputPath is the encoded result. When videoMimeFilters is
 * not empty, only inputs whose video mime equals one of its entries are converted.
 */
class VideoTranscoder(
    private val inputPath: String,
    private val outputPath: String,
    private val videoMimeFilters: List<String> = emptyList(),
) {

    /**
     * Supplies the cache paths used below: the crop directory for the temp copy, the audio
     * conversion output and the frame PNG path.
     */
    private val config = PluginConfig.internalFileProvider
    /**
     * Draws the current frame texture onto eglSurface in drawFrame; it is created in
     * setupEncoders.
     */
    private var frameBuffer: GlFilterRenderer? = null
    private var eglCore: EglCore? = null
    /**
     * Wraps the encoder's input surface; each swapBuffers call on it hands one drawn frame to the
     * encoder.
     */
    private var eglSurface: EglWindowSurface2? = null
    private var encoder: TextureMovieEncoder? = null
    private var filterPipeline: OffscreenSurface? = null
    private var inputFilter: GlRenderer? = null
    private var filterChain: SimpleRenderer? = null
    private var secondaryFilter: GlRenderer? = null
    private var extractor: MediaExtractor? = null
    /**
     * GL texture that holds the latest frame bitmap; -1 means none. The current id is passed back
     * into GlUtil.loadTexture for each frame, and both teardown paths delete it.
     */
    private var textureId: Int = -1
    /**
     * True while runConversion's ffmpeg passes are active. cancel clears it atomically, so
     * FFmpegKit.cancel runs at most once per run, and the frame callback ignores frames while it
     * is false.
     */
    private val running = AtomicBoolean(false)
    /**
     * Plain flag read after each ffmpeg pass to tell a cancel apart from completion; only cancel
     * sets it, and nothing resets it.
     */
    private var cancelled: Boolean = false
    /**
     * Model-view-projection matrix passed to frameBuffer.draw; it is built once, on the first
     * drawFrame call, and matrixReady records that.
     */
    private val mvpMatrix = FloatArray(16)
    private var matrixReady = false
    private var videoInfo: VideoInfo? = null
    private var encoderSession: VideoEncoderCore? = null
    private var audioDecoder: AudioDecoder? = null
    private var audioThread: AudioDrainThread? = null
    /**
     * Monitor for the encoder-release handshake. runConversion waits on it until encoderReleased
     * is true, which onRelease or releaseResources(true) set before calling notifyAll.
     */
    private val lock = Object()
    private var encoderReleased = false

    /**
     * outPath is null when conversion was skipped or canceled; canceled is true only for a cancel
     * detected by runConversion.
     */
    data class ConvertResult(
        val outPath: String?,
        val canceled: Boolean = false,
        val notSupportResolution: Boolean = false,
    ) {
        override fun toString(): String =
            "Result(outPath=$outPath, canceled=$canceled, notSupportResolution=$notSupportResolution)"
    }

    /**
     * Holds the output (target) width and height, despite the src names, plus the rotation in
     * degrees; drawFrame uses them for the viewport and the matrix.
     */
    private data class VideoInfo(
        val srcWidth: Int,
        val srcHeight: Int,
        val rotation: Int,
    )

    /**
     * Nothing runs until the returned Maybe is subscribed. The conversion then runs on the
     * subscribing thread unless a scheduler is applied, and failures arrive as onError.
     */
    fun convert(
        progress: (Float) -> Unit,
        maxWidth: Int? = null,
        maxHeight: Int? = null,
        needAudio: Boolean = false,
    ): Maybe<ConvertResult> {
        return convertAsync(
            progress = progress,
            maxWidth = maxWidth,
            maxHeight = maxHeight,
            needAudio = needAudio,
        )
    }

    /**
     * Also installed as the encoder's errorCallback and called when encoding a frame fails.
     * runConversion returns a canceled result after the current ffmpeg pass sees the flag.
     */
    fun cancel() {
        cancelled = true
        // getAndSet lets only the first cancel during a run call FFmpegKit.cancel. Turning running
        // off also stops the frame-sync callback from drawing further frames.
        if (running.getAndSet(false)) com.arthenica.ffmpegkit.FFmpegKit.cancel()
    }

    /**
     * Reads the source's tracks, size, duration and rotation, starts the audio decoder when an
     * audio track exists, and builds the encoder session, EGL objects and renderers that drawFrame
     * needs. frameDelay is the per-frame interval in µs used to pace the audio thread. A failure
     * in the GL block deletes outputFile, releases everything and rethrows.
     */
    private fun setupEncoders(
        path: String,
        outputFile: String,
        frameDelay: Long,
        maxWidth: Int?,
        maxHeight: Int?,
    ) {
        // Reset so that the wait in runConversion blocks until this session's encoder is actually
        // released.
        encoderReleased = false
        val fileUri = FileUri.getOrCreate(path)
        // A FileNotFoundException is only printed, leaving an extractor with no source and zero
        // tracks, which leads to the ffprobe fallback. Any other error becomes an
        // IllegalStateException.
        val mediaExtractor = try {
            val created = MediaExtractor()
            try {
                PluginConfig.appContext.contentResolver.openFileDescriptor(fileUri.uri, "r")?.use {
                    created.setDataSource(it.fileDescriptor)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            created
        } catch (e: Exception) {
            throw IllegalStateException("extractor create failed.")
        }
        extractor = mediaExtractor

        var dstVideoFormat: MediaFormat? = null
        var audioTrack = -1
        // When several tracks match, the last video track and the last audio track whose mime
        // lacks "unknown" are kept.
        for (i in 0 until mediaExtractor.trackCount) {
            val format = mediaExtractor.getTrackFormat(i)
            val mime = format.getString("mime")
            if (mime != null) {
                if (mime.contains("video/")) {
                    dstVideoFormat = format
                } else if (mime.contains("audio/") && !mime.contains("unknown")) {
                    audioTrack = i
                }
            }
        }
        var width = -1
        var height = -1
        // Defaults used when a key is missing are 30 fps and 0° rotation. Sizes and duration start
        // at -1 and fail the check below unless a source supplies them.
        var frameRate = 30.0
        var durationUs = -1L
        var rotation = 0
        if (dstVideoFormat != null) {
            // durationUs, width and height are read without a guard, so a video format missing any
            // of them throws out of setupEncoders.
            durationUs = dstVideoFormat.getLong("durationUs")
            width = dstVideoFormat.getInteger("width")
            height = dstVideoFormat.getInteger("height")
            try {
                frameRate = dstVideoFormat.getInteger("frame-rate").toDouble()
            } catch (e: Exception) {
            }
            var degrees = 0
            try {
                degrees = dstVideoFormat.getInteger("rotation-degrees")
            } catch (e: Exception) {
            }
            rotation = degrees
        } else {
            // No video track visible to MediaExtractor, fall back to ffprobe.
            FFprobeKitHelper.withVideoStreamInfo(fileUri.uri) { with(it) {
                // ffprobe reports the duration in seconds, so it is multiplied by 1,000,000; for
                // example, 12 becomes 12,000,000 µs. A missing duration or missing stream
                // information throws.
                durationUs = (getNumberProperty("duration")
                    ?: throw IllegalStateException("ffprobe has no duration")) * 1000000L
                width = getWidth()?.toInt() ?: -1
                height = getHeight()?.toInt() ?: -1
                rotation = getNumberProperty("rotate")?.toInt() ?: 0
            } } ?: throw IllegalStateException("not support ffprobe video streams")
            frameRate = 30.0
        }
        // Applies to both branches: a source with no usable size or duration stops here with
        // IllegalStateException before any encoder exists.
        check(width >= 0 && height >= 0 && durationUs >= 0) { "width < 0 || height < 0 || durationUs < 0" }

        // Each given limit becomes the exact output size for its side, independently. For example,
        // maxWidth 720 with no maxHeight on a 1920×1080 source gives 720×1080.
        val targetWidth = maxWidth ?: width
        val targetHeight = maxHeight ?: height

        val needAudio = audioTrack != -1
        val totalFrames = FrameCountEstimator.getClampedCount(
            fileUri.uri,
            targetWidth,
            targetHeight,
            frameRate
        )
        // Stores the target size, not the source size, under the src names.
        videoInfo = VideoInfo(targetWidth, targetHeight, rotation)
        if (needAudio) {
            audioDecoder = AudioDecoder(
                filePath = path,
                fileProvider = config,
                speed = 1.0,
                volume = 1.0,
                forcePrepare = true,
                voiceChanger = null,
                convertFilePolicy = CacheType.diskCache(),
            )
            // Decodes the whole audio range, from 0 to Long.MAX_VALUE, so AudioDrainThread can
            // pull samples once it runs.
            audioDecoder!!.start(0L, Long.MAX_VALUE, false, false, 0L, 0L)
        }
        // Output is fixed to video/avc, with 48 kHz stereo audio at 320,000 bps when an audio
        // track exists. The source rotation is passed on, and DeleteUriAction is handed over as
        // the routine that deletes a file: output.
        encoderSession = VideoEncoderCore(
            targetWidth,
            targetHeight,
            totalFrames,
            frameRate.toInt(),
            1,
            FileUri.getOrCreate(outputFile).uri,
            DeleteUriAction,
            sampleRate = 48000,
            channelCount = 2,
            audioBitRate = 320000,
            rotation = rotation,
            mediaFormat = "video/avc",
            hasAudio = needAudio,
        )
        try {
            // The texture and SurfaceTexture of this offscreen surface are wired into the chain's
            // first GlRenderer below.
            filterPipeline = OffscreenSurface(targetWidth, targetHeight)

            inputFilter = GlRenderer(0)
            filterChain = SimpleRenderer(mutableListOf(inputFilter!!))
            // Shares the EGL context that is current on this thread and asks for a recordable
            // config, trying GLES3, so the window surface on the encoder's input surface can be
            // drawn into.
            eglCore = EglCore(
                EGL14.eglGetCurrentContext(),
                EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3
            )
            eglSurface = EglWindowSurface2(eglCore!!, encoderSession!!.inputSurface, true)
            encoder = TextureMovieEncoder(
                encoderSession!!,
                null,
                targetWidth,
                targetHeight,
                encoderListener,
                errorCallback
            )
            filterChain!!.onCreate()
            filterChain!!.changeSurfaceSize(targetWidth, targetHeight)
            filterChain!!.outputSize = SizeCompat(targetWidth, targetHeight)
            // Takes the first GlRenderer found in the chain and gives it MatrixSetup as its draw
            // callback plus the offscreen texture and SurfaceTexture.
            secondaryFilter = filterChain!!.drawerChains.filterIsInstance<GlRenderer>().firstOrNull()
            secondaryFilter?.setDrawCallback(MatrixSetup)
            secondaryFilter?.let {
                it.setTextureId(filterPipeline!!.textureId)
                it.setSurfaceTexture(filterPipeline!!.surfaceTexture)
            }
            frameBuffer = GlFilterRenderer(false)
            if (audioDecoder != null) {
                // Audio is drained up to the source duration plus 2 s, in steps of frameDelay µs.
                // The thread is created here but started by runConversion.
                audioThread = AudioDrainThread(
                    audioDecoder!!,
                    encoderSession!!,
                    durationUs + 2_000_000L,
                    frameDelay
                )
            }
        } catch (e: MediaCodec.CodecException) {
            e.printStackTrace()
            // A setup failure removes any partial output file and runs releaseResources(true)
            // before rethrowing; that call also marks the encoder released, so no waiter blocks on
            // it.
            if (File(outputFile).exists()) File(outputFile).delete()
            releaseResources(true)
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            if (File(outputFile).exists()) File(outputFile).delete()
            releaseResources(true)
            throw e
        }
    }

    /**
     * Passed to TextureMovieEncoder, so any encoder error cancels the whole conversion.
     */
    private val errorCallback = { _: Exception -> cancel() }

    /**
     * Runs the whole pipeline synchronously: skip check, space-path copy, optional ffmpeg audio
     * pass, encoder setup, the ffmpeg frame pass with per-frame encoding, then teardown and
     * temp-file cleanup. It returns the output path on ffmpeg success and a canceled result on
     * cancel. Any other return code throws IllegalStateException.
     */
    private fun runConversion(
        progress: (Float) -> Unit,
        maxWidth: Int?,
        maxHeight: Int?,
        needAudio: Boolean,
    ): ConvertResult {
        // With no filters every input is converted. With filters, only inputs whose video mime is
        // listed are converted. needsTranscode also returns false when opening throws
        // IllegalStateException or no video track exists, so those inputs are skipped as well.
        val skipTranscode = videoMimeFilters.isNotEmpty() &&
                needsTranscode(inputPath, videoMimeFilters).not()

        if (skipTranscode) {
            Log.d(TAG, "convert: no need to transcode")
            return ConvertResult(null)
        }
        // Set before the ffmpeg passes so that cancel reaches FFmpegKit and the frame callback
        // accepts frames.
        running.set(true)
        var inputUri: FileUri
        // Paths with spaces are copied to cropFile/tempFile<ext>, which is deleted again near the
        // end. A path without a '.' gets no extension.
        val extensionIndex = inputPath.lastIndexOf('.')
        // For example, "/x/my clip.mp4" gives ".mp4", so the temp copy keeps the input's
        // extension.
        val suffix = if (extensionIndex >= 0) inputPath.substring(extensionIndex, inputPath.length) else ""
        if (FileCachePaths.containsSpace(inputPath)) {
            Log.e(TAG, "fileName: ${inputPath} is contain space")
            inputUri = FileUri.getOrCreate("${config.cropFile}/tempFile$suffix")
            val tempUri = inputUri.uri
            val context = PluginConfig.appContext
            val sourceUri = FileUri.getOrCreate(inputPath).uri
            // Copy the source into a temp file whose path has no spaces.
            context.contentResolver.openFileDescriptor(tempUri, "w")?.use { target ->
                val output = FileOutputStream(target.fileDescriptor)
                try {
                    context.contentResolver.openFileDescriptor(sourceUri, "r")?.use { source ->
                        var input: FileInputStream? = null
                        try {
                            val stream = FileInputStream(source.fileDescriptor)
                            input = stream
                            // Copies in 1,024-byte chunks until read returns -1. A read or write
                            // error is printed and rethrown, and both streams are closed in
                            // finally blocks.
                            val buffer = ByteArray(1024)
                            while (true) {
                                val read = stream.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            throw e
                        } finally {
                            runCatching { input?.close() }
                        }
                    }
                } finally {
                    runCatching { output.close() }
                }
            }
        } else {
            inputUri = FileUri.getOrCreate(inputPath)
        }
        // The share of the 0..1 progress range left for the frame pass: 1 without audio, or 0.6
        // after the audio pass has taken 0..0.4.
        var maxProgress = 1f
        if (needAudio) {
            val audioDurationMs = RetrieverStore.acquire(inputUri.uri)
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            val audioOutputPath = config.getAudioConversionOutput()
            // Runs ffmpeg with -c:a aac into the audio conversion output. That file then replaces
            // inputUri for probing, setup and the frame pass, and it is deleted at the end.
            val audioCommand = "-i " + MediaPathResolver.resolvePath(inputUri.uri) + " -c:a aac " + audioOutputPath
            val commandCreateTime = Date()
            var validSessionId = -1L
            // Audio-pass progress is 0.4 × time / duration; for example, 3,000 of 6,000 ms reports
            // 0.2.
            FFmpegKitConfig.enableStatisticsCallback { statistics ->
                progressOf(
                    commandCreateTime, 0.4f, audioDurationMs, progress, statistics,
                    { validSessionId },
                    { validSessionId = it },
                )
            }
            com.arthenica.ffmpegkit.FFmpegKit.execute(audioCommand)
            // Clears FFmpegKit's session history and log callback after each pass; the statistics
            // callback stays installed until the next pass replaces it.
            FFmpegKitConfig.clearSessions()
            FFmpegKitConfig.enableLogCallback(null)
            RetrieverStore.release(inputUri.uri)
            inputUri = FileUri.getOrCreate(audioOutputPath)
            maxProgress -= 0.4f

            // A cancel during the audio pass returns here, before any encoder or GL object is
            // created.
            if (cancelled) return ConvertResult(null, true)
        }
        val startConvertTime = System.currentTimeMillis()
        var frameCount = 1L
        var durationUs = 0L
        // Per-frame duration in µs: duration seconds × 1,000,000 divided by nb_frames. For
        // example, 10 s and 300 frames give 33,333 µs. Without stream information it falls back to
        // 33,333 µs, and frameCount stays 1.
        val frameDuration = FFprobeKitHelper.withVideoStreamInfo(inputUri.uri) { with(it) {
            durationUs = (getStringProperty("duration").toDouble() * 1000000L).toLong()
            frameCount = getNumberProperty("nb_frames")
            durationUs / frameCount
        } } ?: 33_333L
        // Setup runs only when no encoder session exists; releaseResources nulls encoderSession,
        // so a later call on the same instance sets up again.
        if (encoderSession == null) {
            setupEncoders(
                path = inputUri.filepath,
                outputFile = outputPath,
                frameDelay = frameDuration,
                maxWidth = maxWidth,
                maxHeight = maxHeight,
            )
            audioThread?.start()
        }
        // Last ffmpeg frame index handled, so a repeated callback for the same index does not
        // encode that frame twice.
        var lastFrameIndex = -1
        val imagePath = config.getFrameImagePath()
        val imageFile = File(imagePath)
        // Starts from an empty file so that an image left by an earlier run is not decoded before
        // ffmpeg writes the new one.
        if (imageFile.exists()) imageFile.delete()
        imageFile.createNewFile()
        var bitmap: Bitmap? = null
        // Counts encoded frames. Presentation times come from this count times frameDuration
        // rather than from ffmpeg's index, so frames are evenly spaced.
        var encodeFrameIndex = 0
        // Called by ffmpeg each time a frame has been written to imagePath.
        FFmpegKitConfig.enableFrameSyncCallback { index, ret, eof ->
            Log.d(
                TAG,
                "frameSync index:$index, ret:$ret, eof:$eof, frameCount:$frameCount, pts:${index * frameDuration}"
            )
            if (!running.get()) return@enableFrameSyncCallback
            if (index >= 0 && lastFrameIndex != index) {
                lastFrameIndex = index
                // After the first frame, the existing mutable bitmap is passed as inBitmap so each
                // decode reuses its memory. The return value is not stored in this branch, and the
                // same bitmap object is used as the frame.
                if (bitmap != null) {
                    val options = BitmapFactory.Options()
                    options.inMutable = true
                    options.inBitmap = bitmap
                    ImageUtils.decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(imagePath).uri, options)
                } else {
                    val options = BitmapFactory.Options()
                    options.inMutable = true
                    bitmap = ImageUtils.decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(imagePath).uri, options)
                }
                val frame = bitmap
                // Frames beyond frameCount are dropped; with the fallback frameCount of 1, only
                // the first frame is encoded.
                if (frame != null && encodeFrameIndex < frameCount.toInt()) {
                    textureId = GlUtil.loadTexture(frame, textureId, false)
                    try {
                        // The presentation time is encodeFrameIndex × frameDuration in µs; for
                        // example, the fourth frame (index 3) at 33,333 µs gets 99,999 µs.
                        // Progress goes to NoOpProgress, so caller progress comes only from ffmpeg
                        // statistics.
                        encodeFrame(
                            textureId,
                            encodeFrameIndex++ * frameDuration,
                            index,
                            durationUs.toDouble(),
                            NoOpProgress
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed draw cancels the run, which stops ffmpeg, and reports the
                        // exception through dumpLogSubject.
                        cancel()
                        PluginConfig.dumpLogSubject.onNext(
                            DumpLogRequest(
                                "H264Converter ffmpeg drain failed.",
                                MediaExceptionType.H264Convert,
                                e,
                                true
                            )
                        )
                    }
                }
            }
        }
        // Produces "-y -i <in> [-vf <scale>] -c:v png -f image2 -update 1 '<png>'", so every
        // decoded frame is written as PNG over the same file. -vf is added only when
        // buildScaleFilter yields a filter.
        val command = buildString {
            val scale = ScaleFilters.buildScaleFilter(maxWidth, maxHeight)
            var scaleValue = ""
            if (scale.isNotEmpty()) {
                scaleValue = "-vf $scale"
            }
            append(
                "-y -i ${MediaPathResolver.resolvePath(inputUri.uri)} $scaleValue -c:v png -f image2 -update 1 '${
                    MediaPathResolver.escapePath(
                        imagePath
                    )
                }'"
            )
        }
        val retriever = RetrieverStore.acquire(inputUri.uri)

        val videoDurationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLong() ?: 0L
        // Frame-pass progress starts where the audio pass stopped. With audio the offset is 0.4
        // and the span 0.6, so 5,000 of 10,000 ms reports 0.7; without audio progress runs from 0
        // to 1.
        val progressOffset = 1f - maxProgress
        val commandCreateTime = Date()
        var validSessionId = -1L
        FFmpegKitConfig.enableStatisticsCallback { statistics ->
            progressOf2(
                commandCreateTime, progressOffset, maxProgress, videoDurationMs, progress, statistics,
                { validSessionId },
                { validSessionId = it },
            )
        }
        // Blocks until ffmpeg finishes or is canceled; the frame-sync callbacks encode frames
        // during this call.
        val session = com.arthenica.ffmpegkit.FFmpegKit.execute(command)
        FFmpegKitConfig.clearSessions()
        FFmpegKitConfig.enableLogCallback(null)
        // On cancel the audio thread stops at once. Otherwise its 10 ms pauses are removed so it
        // writes the remaining audio back to back, and join waits for it in either case.
        if (cancelled) audioThread?.stopDrain()
        else audioThread?.disableWait()
        audioThread?.join()
        Log.d(TAG, "closeEncoder $cancelled")
        // Normal teardown asks the encoder for end of stream and then to quit; the loop below
        // blocks until onRelease sets encoderReleased.
        releaseResources(false)
        synchronized(lock) {
            while (!encoderReleased && encoder != null) lock.wait()
        }
        if (File(imagePath).exists()) File(imagePath).delete()
        running.set(false)

        RetrieverStore.release(inputUri.uri)
        val executedCommand = session.output
        val result = session.returnCode

        Log.d(
            TAG,
            "convert done. latency ${
                System.currentTimeMillis() - startConvertTime
            }, rc: $result, command $executedCommand"
        )

        // The temp copy and the audio output are removed whether or not this run created them.
        val tempFile = File("${config.cropFile}/tempFile$suffix")
        if (tempFile.exists()) tempFile.delete()
        val tempAudioFile = File(config.getAudioConversionOutput())
        if (tempAudioFile.exists()) tempAudioFile.delete()
        // Only ffmpeg success yields outputPath, and an ffmpeg cancel yields canceled = true. Any
        // other return code throws, which the Maybe delivers as onError.
        return if (result.isValueSuccess()) ConvertResult(outputPath)
        else if (result.isValueCancel()) ConvertResult(null, true)
        else error(IllegalStateException("ffmpeg return failed."))
    }

    /**
     * release = true is the abort path: it deletes the texture, asks the encoder to release, marks
     * encoderReleased itself and deletes outputPath. release = false ends the stream normally and
     * leaves encoderReleased to onRelease. The extractor, audio-thread and decoder stops each sit
     * in their own try so one failure does not skip the rest. Renderers, the offscreen surface and
     * the EGL core are released in both cases.
     */
    private fun releaseResources(release: Boolean) {
        try {
            extractor?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            audioThread?.stopDrain()
            // Waits at most 50 ms for the audio thread to exit after stopDrain.
            audioThread?.join(50)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            audioDecoder?.setStopped(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (release) {
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                textureId = -1
            }
            encoder?.requestRelease()
            synchronized(lock) {
                encoderReleased = true
                lock.notifyAll()
            }
            if (File(outputPath).exists()) File(outputPath).delete()
        } else {
            encoder?.apply {
                requestEndOfStream()
                requestQuit()
            }
        }
        inputFilter?.release()
        secondaryFilter?.release()
        filterChain?.release()
        frameBuffer?.release()
        filterPipeline?.also {
            it.cancel()
            it.release()
        }
        encoderSession = null
        eglCore?.release()
        eglCore = null
    }

    /**
     * Static probes that open a file with MediaExtractor and decide whether its video track
     * matches a mime filter or can be decoded on this device; HEVC gets a trial decode.
     */
    companion object SupportChecker {
        private const val TAG = "hr"

        /**
         * Returns true only when the selected video/ track's mime equals one of the filters. An
         * IllegalStateException while opening or a file without a video track gives false, and
         * other open errors propagate.
         */
        private fun needsTranscode(path: String, videoMimeFilters: List<String>): Boolean {
            val extractor = try {
                createExtractor(path)
            } catch (e: IllegalStateException) {
                return false
            }
            val videoTrack = selectTrack("video/", extractor)
            if (videoTrack < 0) {
                runCatching { extractor.release() }
                return false
            }
            val trackFormat = extractor.getTrackFormat(videoTrack)
            var videoMime: String? = ""
            try {
                videoMime = trackFormat.getString("mime")
            } catch (e: Exception) {
            }
            Log.e(TAG, "check videoMime $videoMime")
            try {
                extractor.release()
            } catch (e: Exception) {
            }
            // If reading the mime threw, the empty string is compared instead.
            return videoMimeFilters.any { it == videoMime }
        }

        /**
         * Requires a decoder for the format. HEVC must additionally pass checkDecodeSupport's
         * trial decode, and any exception from that check becomes false. Every other mime that has
         * a decoder counts as supported.
         */
        private fun isFormatSupported(filepath: String, videoFormat: MediaFormat): Boolean {
            var mime: String? = ""
            try {
                mime = videoFormat.getString("mime")
            } catch (e: Exception) {
            }
            if (!hasDecoder(videoFormat)) return false
            if (mime != null && mime.contains("video/hevc")) {
                var supported = false
                try {
                    supported = checkDecodeSupport(filepath, videoFormat)
                } catch (e: Exception) {
                }
                return supported
            }
            return true
        }

        /**
         * getInteger throws when frame-rate is absent, so 30 is used instead; a null or empty
         * decoder name means no decoder.
         */
        private fun hasDecoder(videoFormat: MediaFormat): Boolean {
            var frameRate = 30
            try {
                frameRate = videoFormat.getInteger("frame-rate")
            } catch (e: Exception) {
            }
            val codecName = MediaCodecQuery.findDecoderName(videoFormat, frameRate, false)
            return !codecName.isNullOrEmpty()
        }

        /**
         * Opens the file through the content resolver using the FileUri. On failure it logs,
         * releases the extractor and rethrows the same exception, so callers that catch only
         * IllegalStateException let other errors through.
         */
        private fun createExtractor(path: String): MediaExtractor {
            val extractor = MediaExtractor()
            try {
                val uri = FileUri.getOrCreate(path).uri
                extractor.setDataSource(PluginConfig.appContext, uri, null)
                return extractor
            } catch (e: Exception) {
                Log.e(TAG, "error file : $path")
                Log.e(TAG, "createExgtractor setDataSource ${e.printStackTrace()}")
                runCatching { extractor.release() }
                throw e
            }
        }

        /**
         * Selects the first track whose mime starts with mimePrefix and lacks "unknown", and
         * returns its index. Unreadable track formats are skipped, and a failed selection returns
         * -1 without trying later tracks.
         */
        private fun selectTrack(mimePrefix: String, extractor: MediaExtractor): Int {
            for (i in 0 until extractor.trackCount) {
                val trackFormat = try {
                    extractor.getTrackFormat(i)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    Log.e(TAG, "selectTrack getTrackFormat ${e.printStackTrace()}")
                    continue
                }
                val mime = trackFormat.getString("mime")
                if (mime != null && mime.startsWith(mimePrefix) && !mime.contains("unknown")) {
                    Log.e(TAG, "Extractor selected track $i ($mime): $trackFormat")
                    return try {
                        extractor.selectTrack(i)
                        i
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        Log.e(TAG, "selectTrack selectTrack $i ${e.printStackTrace()}")
                        -1
                    }
                }
            }
            return -1
        }

        /** Decodes samples from the file until the decoder emits a non-empty output buffer. */
        private fun tryDecode(filepath: String, videoFormat: MediaFormat): Boolean {
            // Uses its own extractor and a decoder created by name, configured without an output
            // surface. All dequeue timeouts are in µs, so 300,000 is 0.3 s.
            val startTime = System.currentTimeMillis()
            var frameRate = 30
            try {
                frameRate = videoFormat.getInteger("frame-rate")
            } catch (e: Exception) {
            }
            var supported = false
            // With no decoder name the probe returns unsupported before any file is opened.
            val codecName = MediaCodecQuery.findDecoderName(videoFormat, frameRate, false) ?: return false
            val extractor = try {
                createExtractor(filepath)
            } catch (e: IllegalStateException) {
                return false
            }
            val codec = try {
                MediaCodec.createByCodecName(codecName)
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            try {
                codec.configure(videoFormat, null, null, 0)
                codec.start()
                var videoTrack = -1
                var trackVideoFormat: MediaFormat? = null
                for (i in 0 until extractor.trackCount) {
                    val trackFormat = extractor.getTrackFormat(i)
                    val mime = trackFormat.getString("mime")
                    if (mime != null && mime.contains("video/")) {
                        videoTrack = i
                        trackVideoFormat = trackFormat
                        break
                    }
                }
                // Early exits release the codec and the extractor through releaseDecoder.
                if (videoTrack < 0) return false.also { releaseDecoder(codec, extractor) }
                if (trackVideoFormat == null) return false.also { releaseDecoder(codec, extractor) }
                // For decoders whose lowercase name contains "mtk", the track format must carry
                // max-input-size or the probe fails.
                if (!isValidVideoFormat(codec, trackVideoFormat)) {
                    Log.e(TAG, "not valid videoFormat on H265")
                    releaseDecoder(codec, extractor)
                    return false
                }
                // Decoding starts from the sync sample closest to the start of the first video
                // track.
                extractor.selectTrack(videoTrack)
                extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            } catch (e: Exception) {
                releaseDecoder(codec, extractor)
                return false
            }
            val inputHelper = DecoderCore()
            val info = MediaCodec.BufferInfo()
            decodeLoop@ while (true) {
                // If no input buffer appears within 0.3 s, up to 10 more 12.5 ms tries follow.
                // inputBuffer stays null in that case, so the iteration advances the extractor and
                // ends the probe as unsupported.
                var inputIndex = inputHelper.dequeueInputBuffer(codec, 300000L)
                val inputBuffer: ByteBuffer?
                if (inputIndex >= 0) {
                    inputBuffer = DecoderCore.inputBufferGetter(codec, inputIndex) as ByteBuffer?
                } else {
                    Log.d(DecoderCore.TAG, "feedInput begin " + null)
                    System.currentTimeMillis()
                    inputIndex = -1
                    var attempt = 0
                    while (inputIndex < 0 && attempt < 10) {
                        attempt++
                        inputIndex = inputHelper.dequeueInputBuffer(codec, 12500L)
                    }
                    inputBuffer = null
                }
                if (inputIndex >= 0 && inputBuffer != null) {
                    var sampleSize = -1
                    try {
                        sampleSize = extractor.readSampleData(inputBuffer, 0)
                    } catch (e: IllegalArgumentException) {
                    }
                    // A negative size means no sample was read; the extractor advances and the
                    // iteration ends as unsupported.
                    if (sampleSize < 0) {
                        extractor.advance()
                    } else {
                        inputHelper.queueInputBuffer(codec, inputIndex, sampleSize, extractor.sampleTime)
                        // One sample is queued, then the decoder gets up to 0.3 s to produce
                        // output.
                        var outputIndex = codec.dequeueOutputBuffer(info, 300000L)
                        if (outputIndex < 0) {
                            // Keep feeding samples until the decoder produces output or gives up.
                            var failed = false
                            try {
                                System.currentTimeMillis()
                                outputIndex = -1
                                var attempt = 0
                                // Up to 30 rounds, each waiting up to 25 ms for input and 25 ms
                                // for output, about 1.5 s in total. A null input buffer is queued
                                // with size -1, and a read error stops the retries.
                                retryLoop@ while (outputIndex < 0 && attempt < 30) {
                                    attempt++
                                    val retryIndex = inputHelper.dequeueInputBuffer(codec, 25000L)
                                    if (retryIndex < 0) continue@retryLoop
                                    val retryBuffer =
                                        DecoderCore.inputBufferGetter(codec, retryIndex) as ByteBuffer?
                                    if (retryBuffer == null) {
                                        inputHelper.queueInputBuffer(codec, retryIndex, -1, 0L)
                                        Log.e("DecoderCore", "inputBuffer is null")
                                        continue@retryLoop
                                    }
                                    val retrySize = try {
                                        extractor.readSampleData(retryBuffer, 0)
                                    } catch (e: IllegalArgumentException) {
                                        Log.e("DecoderCore", "inputBuffer length:" + retryBuffer.array().size)
                                        break@retryLoop
                                    }
                                    inputHelper.queueInputBuffer(codec, retryIndex, retrySize, extractor.sampleTime)
                                    outputIndex = codec.dequeueOutputBuffer(info, 25000L)
                                }
                            } catch (e: Exception) {
                                failed = true
                            }
                            if (failed) {
                                supported = false
                                break@decodeLoop
                            }
                        }
                        // A buffers-changed or format-changed result loops for another sample, and
                        // an output buffer with data proves the decoder works.
                        // INFO_TRY_AGAIN_LATER falls through to the unsupported exit.
                        if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ||
                                outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            ) {
                                supported = false
                                continue@decodeLoop
                            }
                            if (outputIndex >= 0 && info.size != 0) {
                                supported = true
                                break@decodeLoop
                            }
                        }
                    }
                } else {
                    extractor.advance()
                }
                // Any iteration that reaches this point ends the probe as unsupported.
                supported = false
                break
            }
            // The codec and extractor are released whatever the outcome; failures here are only
            // printed or ignored.
            try {
                codec.stop()
                codec.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor.release()
            } catch (e: Exception) {
            }
            Log.d(
                TAG,
                "check supportH265 latency ${System.currentTimeMillis() - startTime}, support $supported"
            )
            return supported
        }

        /**
         * Each step is wrapped separately, so a failing stop still lets the codec release and the
         * extractor release run.
         */
        private fun releaseDecoder(codec: MediaCodec, extractor: MediaExtractor) {
            runCatching { codec.stop() }
            runCatching { codec.release() }
            runCatching { extractor.release() }
        }

        /**
         * Any decoder whose name lacks "mtk" always passes.
         */
        private fun isValidVideoFormat(decoder: MediaCodec, videoFormat: MediaFormat): Boolean {
            val name = decoder.name.lowercase(Locale.getDefault())
            if (name.contains("mtk")) {
                try {
                    videoFormat.getInteger("max-input-size")
                } catch (e: Exception) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns true or throws. A mime other than video/hevc passes without checks, and a mime
         * that cannot be read is treated as video/avc. HEVC throws when no decoder exists or when
         * the trial decode fails or throws.
         */
        @Throws(Exception::class)
        fun checkDecodeSupport(filepath: String, videoFormat: MediaFormat): Boolean {
            var mime: String? = "video/avc"
            try {
                mime = videoFormat.getString("mime")
            } catch (e: Exception) {
            }
            if (mime == "video/hevc") {
                var frameRate = 30
                try {
                    frameRate = videoFormat.getInteger("frame-rate")
                } catch (e: Exception) {
                }
                var supported = false
                if (MediaCodecQuery.findDecoderName(videoFormat, frameRate, false) == null) {
                    throw Exception("hevc not supported")
                }
                try {
                    supported = tryDecode(filepath, videoFormat)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!supported) {
                    throw Exception("hevc not supported")
                }
            }
            return true
        }

        /**
         * Public entry point that passes the file's last video/ track to isFormatSupported. No
         * video track, or an IllegalStateException while opening, gives false; other open errors
         * propagate.
         */
        @Throws(IOException::class)
        fun checkSupportVideoFile(filepath: String): Boolean {
            val extractor = try {
                createExtractor(filepath)
            } catch (error: IllegalStateException) {
                return false
            }
            var videoFormat: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val trackFormat = extractor.getTrackFormat(i)
                val mime = trackFormat.getString("mime")
                if (mime != null && mime.contains("video/")) {
                    videoFormat = trackFormat
                }
            }
            if (videoFormat == null) {
                runCatching { extractor.release() }
                return false
            }
            val result = isFormatSupported(filepath, videoFormat)
            try {
                extractor.release()
            } catch (e: Exception) {
            }
            Log.d(TAG, "checkSupportVideoFile ${filepath} $result")
            return result
        }
    }

    /**
     * Paces audio into the encoder alongside the video: at step n it writes every decoded chunk
     * with a timestamp up to n × frameIntervalUs, then pauses. With 33,333 µs steps and a 10 s
     * source (endTimeUs 12,000,000) it runs 360 steps, since step 361 would reach 12,033,213 µs.
     */
    private class AudioDrainThread(
        private val audioDecoder: AudioDecoder,
        private val encoder: VideoEncoderCore,
        private val endTimeUs: Long,
        private val frameIntervalUs: Long,
    ) : Thread("AudioDrainThread") {
        private val waitLock = Object()
        private var stopped = false
        /**
         * Pause of 10 ms between steps; disableWait sets it to 0 so the remaining steps run back
         * to back, and wakeWaiter cuts a running pause short.
         */
        private var waitMillis = 10L

        override fun run() {
            var frameNumber = 0
            while (!stopped) {
                frameNumber++
                val targetTime = frameIntervalUs * frameNumber
                if (targetTime > endTimeUs) break
                drainAudio(audioDecoder, targetTime)
                if (waitMillis > 0L) {
                    synchronized(waitLock) {
                        try {
                            TimeUnit.MILLISECONDS.timedWait(waitLock, waitMillis)
                        } catch (ignored: InterruptedException) {
                        }
                    }
                }
            }
        }

        /**
         * Ends the loop after the current step and wakes any pending pause so the thread can exit
         * promptly.
         */
        fun stopDrain() {
            stopped = true
            wakeWaiter()
        }

        fun disableWait() {
            waitMillis = 0L
        }

        fun wakeWaiter() {
            synchronized(waitLock) {
                waitLock.notifyAll()
            }
        }

        /**
         * Keeps one look-ahead chunk in audioDecoder.buffer and loopOffset: a chunk drained past
         * cutoffTimeUs is parked there and written on a later step once the cutoff passes it. If
         * drain returns null or throws, the decoder is marked stopped and this step ends.
         */
        private fun drainAudio(audioDecoder: AudioDecoder, cutoffTimeUs: Long) {
            while (!audioDecoder.isDone) {
                var data: Pair<ByteArray, Long>? = null
                val buffer = audioDecoder.buffer
                if (buffer != null) {
                    if (audioDecoder.loopOffset > cutoffTimeUs) break
                    val audioData = audioDecoder.buffer!!
                    writeAudio(audioData, audioDecoder.loopOffset)
                    audioDecoder.buffer = null
                    continue
                } else {
                    try {
                        data = audioDecoder.drain()
                    } catch (e: Exception) {
                    }
                    if (data == null) {
                        audioDecoder.setStopped(true)
                    } else if (data.second > cutoffTimeUs) {
                        audioDecoder.buffer = data.first
                        audioDecoder.loopOffset = data.second
                    } else {
                        writeAudio(data.first, data.second)
                        continue
                    }
                    break
                }
            }
        }

        /**
         * Encoder errors are printed and swallowed, so a rejected chunk does not end the drain.
         */
        private fun writeAudio(byteArray: ByteArray, index: Long) {
            Log.d(TAG, "putAudioBuffer:$index")
            try {
                encoder.offerAudioEncoder(byteArray, index)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs when TextureMovieEncoder releases. It frees the frame texture and the EGL surface, then
     * sets encoderReleased and notifies the wait in runConversion.
     */
    private val encoderListener = object : TextureMovieEncoder.ReleaseCallback {

        override fun onRelease() {
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                textureId = -1
            }
            eglSurface?.release()
            synchronized(lock) {
                encoderReleased = true
                lock.notifyAll()
            }
        }
    }

    /**
     * Maps ffmpeg statistics to f × time / length, skipping null statistics. Statistics count only
     * when there is no last completed session or it was created no earlier than commandCreateTime.
     * The first accepted statistic fixes the session id, and statistics from any other session are
     * ignored after that.
     */
    private fun progressOf(
        commandCreateTime: Date,
        f: Float, length: Long,
        progress: (Float) -> Unit, it: com.arthenica.ffmpegkit.Statistics?,
        currentId: () -> Long,
        updateId: (Long) -> Unit,
    ) {
        if (it == null) return
        if ((FFmpegKitConfig.getLastCompletedSession()?.createTime ?: Date()) >= commandCreateTime) {
            if (currentId() == -1L) {
                updateId(it.sessionId)
            } else if (currentId() != it.sessionId) {
                return
            }
            progress(f * (it.time.toFloat() / length))
        }
    }

    /**
     * Uses the same session filter as progressOf but maps to f + maxProgress × time / length, so
     * output starts at offset f; for example, 0.4 + 0.6 × 0.5 gives 0.7.
     */
    private fun progressOf2(
        commandCreateTime: Date,
        f: Float, maxProgress: Float, length: Long, progress: (Float) -> Unit, it: com.arthenica.ffmpegkit.Statistics?,
        currentId: () -> Long,
        updateId: (Long) -> Unit,
    ) {
        if (it == null) return
        if ((FFmpegKitConfig.getLastCompletedSession()?.createTime ?: Date()) >= commandCreateTime) {
            if (currentId() == -1L) {
                updateId(it.sessionId)
            } else if (currentId() != it.sessionId) {
                return
            }
            progress(f + maxProgress * (it.time.toFloat() / length))
        }
    }

    /**
     * fromCallable defers runConversion until subscription; runConversion never returns null, so
     * the Maybe ends with a value or an error.
     */
    private fun convertAsync(
        progress: (Float) -> Unit,
        maxWidth: Int?,
        maxHeight: Int?,
        needAudio: Boolean,
    ): Maybe<ConvertResult> = Maybe.fromCallable {
        runConversion(progress, maxWidth, maxHeight, needAudio)
    }

    /**
     * index is the frame's presentation time in µs. Progress is reported for every 10th ffmpeg
     * frame as 0.3 + 0.7 × index / durationUs; for example, frame 20 at 2,000,000 of 10,000,000 µs
     * gives 0.44.
     */
    private fun encodeFrame(
        texture: Int,
        index: Long,
        frame: Int,
        durationUs: Double,
        progress: (Float) -> Unit
    ) {
        drawFrame(texture, index)
        if (frame % 10 == 0) progress((0.3f + 0.7f * index / durationUs).toFloat())
    }

    /**
     * Does nothing until setupEncoders has created the EGL surface, encoder, frame renderer and
     * videoInfo.
     */
    private fun drawFrame(texture: Int, index: Long) {
        val eglSession = eglSurface ?: return
        val movieEncoder = encoder ?: return
        val frameBuffer = frameBuffer ?: return
        val videoInfo = videoInfo ?: return
        // Asks the encoder to drain pending output before this frame is drawn and submitted.
        movieEncoder.requestDrain()
        eglSession.makeCurrent()
        // Built only once, together with the viewport: the matrix combines a rotation by the
        // stored degrees about Z with a vertical flip (Y scaled by -1).
        if (matrixReady.not()) {
            frameBuffer.setViewport(videoInfo.srcWidth, videoInfo.srcHeight)
            Matrix.setIdentityM(mvpMatrix, 0)
            Matrix.rotateM(mvpMatrix, 0, videoInfo.rotation.toFloat(), 0f, 0f, 1f)
            Matrix.scaleM(mvpMatrix, 0, 1f, -1f, 1f)
            matrixReady = true
        }
        frameBuffer.draw(texture, mvpMatrix)
        // EGL presentation time is in nanoseconds, so µs are multiplied by 1,000; for example,
        // 33,333 µs becomes 33,333,000 ns.
        val presentationTime = index * 1000
        Log.d(TAG, "runDrawEncoder $presentationTime")
        eglSession.setPresentationTime(presentationTime)
        eglSession.swapBuffers()
    }
}
