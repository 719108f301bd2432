/*
 * Converts a GIF into an AVC video file. Glide loads the GIF as a GifDrawable, and a worker thread
 * then reads its frames straight from the drawable's decoder, uploads each one as a GL texture and
 * draws it through the encoder at a computed presentation time. The worker hands each frame to
 * drawFrame and then blocks on a ConditionVariable until the draw callback opens it, so only one
 * frame is pending at a time. The returned Maybe emits the output path on success, or an empty
 * string on failure or cancellation.
 */
package unnamed

import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.ConditionVariable
import android.util.Log
import android.webkit.URLUtil
import com.bumptech.glide.RequestManager
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavetia.plugin.media.codec.common.FrameCountEstimator
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import java.io.File
import io.reactivex.Maybe
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

class GifConverter {

    /**
     * Holds the task from the latest resource load; each convert overwrites it, so cancel reaches
     * only that task.
     */
    private var task: EncodeTask? = null

    private class GifFrameLoader(private val resource: GifDrawable) {
        private val decoder: GifDecoder

        // Reaches the GIF decoder held inside the drawable's frame loader via reflection
        init {
            val state = resource.constantState ?: throw IllegalStateException("resource.constantState error")
            val maybeFrameLoader = state.javaClass.getDeclaredField("frameLoader")
            maybeFrameLoader.isAccessible = true
            val frameLoader = maybeFrameLoader.get(state)
            val gifDecoder = frameLoader?.javaClass?.getDeclaredField("gifDecoder")?:throw IllegalStateException("no gifDecoder field")
            gifDecoder.isAccessible = true
            decoder = gifDecoder.get(frameLoader) as GifDecoder
        }

        /**
         * Zero means "not computed yet", so a GIF whose delays are all zero is walked again on
         * every access.
         */
        private var cachedDuration = 0L
        /**
         * Sums every frame's delay (milliseconds × 1000, so microseconds), then resets the frame
         * index so nextFrame starts again from the first frame.
         */
        private fun computeDuration(): Long {
            val frameCount = decoder.frameCount
            var duration = 0L
            for (index in 0 until frameCount) {
                decoder.advance()
                duration += 1000L * decoder.nextDelay
            }
            decoder.resetFrameIndex()
            return duration
        }

        val duration: Long
            get() {
                if (cachedDuration > 0L) return cachedDuration
                cachedDuration = computeDuration()
                return cachedDuration
            }

        val frameCount: Int
            get() = decoder.frameCount

        val height: Int
            get() = decoder.height

        val width: Int
            get() = decoder.width

        /**
         * Reflects the frame most recently advanced to, so it must be read after nextFrame.
         */
        val frameDelay: Int
            get() = decoder.nextDelay

        fun nextFrame(): Bitmap? {
            decoder.advance()
            return decoder.nextFrame
        }

        fun clear() {
            decoder.clear()
        }
    }

    private class EncodeTask(
        private val resource: GifDrawable,
        val outputPath: String,
        val onEnd: (Boolean) -> Unit,
        val onProgress: ((Float) -> Unit)?
    ) : Runnable {

        private lateinit var simpleEncoder: SimpleEncoder
        private lateinit var simpleDrawer: ShaderRenderer

        private lateinit var gifLoader: GifFrameLoader

        private var textureUploaded = false

        /**
         * Deletes the file behind a file-scheme Uri; Uris with other schemes are left alone.
         */
        private object DeleteFileAction : Function1<Uri, Unit> {

            private fun deleteFile(success: Uri) {
                if (URLUtil.isFileUrl(success.toString())) {
                    success.path?.let { File(it).delete() }
                }
            }

            override fun invoke(success: Uri) {
                deleteFile(success)
            }
        }

        /**
         * Written by cancel on the caller's thread and read by the worker loop and the release
         * callback.
         */
        @Volatile
        private var cancelled: Boolean = false

        fun cancel() {
            cancelled = true
        }

        private lateinit var encoder: VideoEncoderCore

        /**
         * Sets cancelled before stopping, so the release callback reports failure and deletes the
         * partial output.
         */
        private fun release() {
            this.cancel()
            if (this::simpleEncoder.isInitialized) {
                this.simpleEncoder.stopRecording()
            }
        }

        /**
         * The fps is truncated to an Int for the encoder; the Surface color format means input
         * comes from GL rendering, not from buffers.
         */
        private fun initEncoder(width: Int, height: Int, fps: Double) {
            val targetBps =
                FrameCountEstimator.getMidCount(width, height, fps)
            val outputUri = FileUri.getOrCreate(outputPath).uri
            encoder = VideoEncoderCore(
                width, height, targetBps, fps.toInt(),
                0, outputUri, DeleteFileAction,
                null, null, null,
                null, null, MediaFormat.MIMETYPE_VIDEO_AVC, null,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                false,
            )
            simpleEncoder = SimpleEncoder(encoder, { this.release() })
            simpleDrawer = ShaderRenderer(false)
            // Runs once the encoder releases: it frees GL and decoder resources, reports success
            // as the opposite of cancelled, and removes the output file when cancelled.
            simpleEncoder.setReleaseCallback {
                simpleDrawer.release()
                gifLoader.clear()
                if (textureId!=-1) {
                    GLES20.glDeleteTextures(1, intArrayOf(textureId),0)
                    textureId = -1
                }
                onEnd(!cancelled)
                if (cancelled) {
                    val file = File(outputPath)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                Log.d("GifConverter", "encode end")
            }
        }

        /**
         * A value of -1 means that no texture exists yet.
         */
        private var textureId = -1

        private val transformMatrix = FloatArray(16)
        private val scaleMatrix = FloatArray(16)
        /**
         * Closed before each drawFrame and opened by the draw callback (or its error path), so the
         * worker waits for each frame.
         */
        private val frameSync = ConditionVariable()

        private fun encodeFrames() {
            val loader = GifFrameLoader(resource)
            gifLoader = loader

            Matrix.setIdentityM(transformMatrix,0)
            Matrix.setIdentityM(scaleMatrix, 0)

            var encodeWidth = loader.width
            var encodeHeight = loader.height

            // Odd sizes: double them, or trim to even when doubling would exceed 720
            if (loader.width %2 !=0 || loader.height %2 !=0) {
                val scaledWidth = loader.width *2
                val scaledHeight = loader.height *2
                // Example: 301×200 doubles to 602×400, which fits. 401×300 would double to 802, so
                // it is trimmed to 400×300 and scaleMatrix stretches x by 401/400.
                if (scaledWidth > 720 || scaledHeight > 720) {
                    encodeWidth = when(loader.width % 2 != 0) {
                        true -> loader.width -1
                        false -> loader.width
                    }
                    encodeHeight = when(loader.height % 2 != 0) {
                        true -> loader.height -1
                        false -> loader.height
                    }
                    Matrix.scaleM(scaleMatrix, 0, loader.width.toFloat()/ encodeWidth,
                        loader.height.toFloat() / encodeHeight, 1f)
                }
                else {
                    encodeWidth = scaledWidth
                    encodeHeight = scaledHeight
                }
            }

            // Flips Y so the bitmap's top row ends up at the top of the frame.
            Matrix.scaleM(transformMatrix, 0, 1f, -1f, 1f)

            val frameCount = loader.frameCount
            // With no frames, the failure is reported directly, because no encoder or release
            // callback exists yet.
            if (frameCount <= 0) {
                this.cancel()
                onEnd(false)
                return
            }
            // Microseconds × 1000 gives nanoseconds per frame, capped at 1/30 s. Example: ten
            // frames of 100 ms give 1,000,000 µs, then 1e8 ns per frame, which is capped to
            // 33,333,333, so the fps is about 30.
            val frameDuration = (loader.duration * 1000 / frameCount).coerceAtMost(33333333L)
            initEncoder(encodeWidth,encodeHeight, 1e9/frameDuration)
            var currentDuration = 0L
            var totalDuration = 0L
            for (index in 0 until frameCount) {
                if (cancelled) break
                totalDuration += frameDuration
                // A null frame ends the loop, so currentFrame is non-null below.
                val currentFrame = loader.nextFrame()?: break
                val frameDelay = loader.frameDelay*1000000L
                currentDuration+=frameDelay
                // Frames are repeated so the output timing follows the GIF's own delays
                val repeatCount = ((currentDuration - totalDuration)/frameDuration).coerceAtLeast(0)
                for (repeat in 0 .. repeatCount) {
                    val repeatFrame = repeat > 0
                    if (repeatFrame) totalDuration += frameDuration
                    frameSync.close()
                    // Presentation time is totalDuration in nanoseconds; the flag is true for
                    // every draw of the final GIF frame.
                    simpleEncoder.drawFrame(totalDuration, index+1 == frameCount) {
                        try {
                            if (currentFrame == null && textureId == -1){
                                frameSync.open()
                                return@drawFrame
                            }
                            else {
                                // The renderer is allocated once, at the encode size, on the first
                                // drawn frame.
                                if (!textureUploaded){
                                    simpleDrawer.allocate(encodeWidth, encodeHeight)
                                    textureUploaded = true
                                }
                                // Repeats reuse the texture already uploaded; loadTexture is given
                                // the current id so it can reuse it.
                                if (!repeatFrame || textureId == -1) {
                                    textureId = GlUtil.loadTexture(currentFrame, textureId,false)
                                }
                                GLES20.glClearColor(0f,0f,0f,0f)
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                                GLES20.glViewport(0, 0, encodeWidth, encodeHeight)
                                simpleDrawer.draw(textureId, transformMatrix, scaleMatrix)
                                frameSync.open()
                                // Example: with 5 frames, progress runs 0, 0.25, 0.5, 0.75, 1; a
                                // single frame reports 1.
                                onProgress?.invoke(if (frameCount > 1) index.toFloat() / (frameCount - 1) else 1f)
                            }
                        }
                        catch (e: Exception) {
                            e.printStackTrace()
                            frameSync.open()
                            this.release()
                        }
                    }
                    frameSync.block()
                }
            }
            // Reached after the last frame, after a cancel or after a null frame.
            simpleEncoder.cancel()
            simpleEncoder.stopRecording()
        }

        /**
         * A failure before initEncoder has no release callback to report it, so onEnd(false) is
         * called directly. Later failures are left to release.
         */
        override fun run() {
            try {
                encodeFrames()
            } catch (e: Exception) {
                e.printStackTrace()
                val encoderReady = this::simpleEncoder.isInitialized
                this.release()
                if (!encoderReady) {
                    onEnd(false)
                }
            }
        }
    }

    /**
     * Only flags the task; the worker notices it before the next frame.
     */
    fun cancel() {
        task?.cancel()
    }

    fun convert(
        requestManager: RequestManager?,
        inputPath: String,
        outputPath: String,
        onProgress: ((Float)->Unit)?
    ): Maybe<String> {
        val subject: Subject<String> = PublishSubject.create()
        // Falls back to a Glide request manager tied to the plugin's application context.
        val requester = requestManager ?: com.bumptech.glide.Glide.with(PluginConfig.appContext)
        requester.asGif().load(FileUri.getOrCreate(inputPath).uri).signature(
            FileSignature(
                System.currentTimeMillis()
            )
        ).into(object : SimpleTarget<GifDrawable>() {
            override fun onResourceReady(
                resource: GifDrawable,
                transition: Transition<in GifDrawable>?
            ) {
                // Maps the outcome onto the subject: the output path on success, an empty string
                // otherwise.
                task = EncodeTask(resource,outputPath,
                    onEnd = {
                            success -> if (success) subject.onNext(outputPath) else subject.onNext("")
                    },
                    onProgress = onProgress
                )
                // Each loaded resource gets its own worker thread.
                Thread(task).start()
            }
        })
        // A PublishSubject does not replay, so the Maybe must be subscribed before the task
        // finishes to receive the result.
        return subject.firstElement()
    }

}
