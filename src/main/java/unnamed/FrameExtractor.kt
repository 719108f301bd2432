/*
 * Extracts decoded frames of one media clip to files, maps each frame's presentation time to its
 * result, and serves frames back through one reusable YUV buffer. prepare() must run first: it
 * extracts the range from the trim start to the play start, fills the map and captures crop and
 * rotation by callback. extractFrames() feeds every stored frame to a detection adapter, and
 * getFrame() loads one frame on demand; both write into the same DecodedFrame. release() deletes
 * the output directory, frees the buffer and reverses the size reported to onProgress.
 */
package unnamed

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import android.graphics.Rect
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.decoder.YuvFrameIo
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.io.File
import java.io.IOException

/**
 * onProgress receives disk usage in whole megabytes: the directory size after prepare() and its
 * negation on release().
 */
class FrameExtractor(
    var mediaPlayInfo: MediaPlayInfo,
    private val onProgress: ((Long) -> Unit)? = null,
    private val isPreview: Boolean,
    private val preDetectionAdapter: PtsProvider,
) {
    private val tag = FrameExtractor::class.java.simpleName

    /**
     * Set by prepare(); cancel() forwards to it and does nothing while it is null.
     */
    private var session: VideoFrameExtractor? = null
    /**
     * Keys are frame presentation times, compared against timeUs in findFrameAt; the map is empty
     * until prepare() and again after release(), which makes hasFrames() and isReusable() false.
     */
    private var frameMap: Map<Long, VideoFrameExtractor.Result> = mapOf()

    /**
     * Created lazily from the first frame served and then reused for every later frame, so each
     * load overwrites the previous one.
     */
    private var yuvData: DecodedFrame? = null

    private var filePath: String? = null

    /**
     * Kept so release() can report exactly the amount that prepare() added.
     */
    private var sizeMb: Long = 0L

    private var cropRect: Rect? = null

    private var rotation: Int = 0

    /**
     * Passed to the session as a callback; width and height are ignored, and null data resets the
     * crop to null and the rotation to 0.
     */
    private fun changedBufferSize(width: Int, height: Int, data: DecodedFrame?) {
        cropRect = data?.cropRect
        rotation = data?.orientation ?: 0
    }

    /**
     * Sums only the regular files directly in the directory, skipping subdirectories, and
     * truncates by integer division: 1,572,864 bytes gives 1, and anything under 1,048,576 bytes
     * gives 0.
     */
    private fun calcDirSizeMb(dirPath: String): Long {
        val dir = File(dirPath)
        if (!dir.exists()) return 0L

        var totalBytes = 0L
        dir.list().forEach { fileName ->
            val file = File("$dirPath/$fileName")
            if (file.exists() && file.isFile) {
                totalBytes += file.length()
            }
        }
        return totalBytes / (1024 * 1024)
    }

    fun release() {
        filePath?.let {
            File(it).takeIf { file -> file.exists() && file.isDirectory }?.deleteRecursively()
        }
        yuvData?.release()
        yuvData = null

        Log.d(tag, "release ${mediaPlayInfo.hash}")
        onProgress?.invoke(-sizeMb)
        // Zeroed after being reported negated, so a second call reports 0 rather than subtracting
        // again.
        sizeMb = 0L
        cropRect = null
        frameMap = mapOf()
    }

    companion object {
        private val EMPTY = FrameExtractor(
            mediaPlayInfo = MediaPlayInfo.empty,
            isPreview = true,
            preDetectionAdapter = PtsProvider.getPtsProvider(),
        )

        fun getDefault() = EMPTY
    }

    /**
     * Requires the same file, an exactly equal speed and stored frames. Example: a cached trim
     * start of 1,000,000 and play start of 3,000,000 with a request of 1,500,000 to 2,500,000 pass
     * both bound checks, and the cached span of 2,000,000 covers the requested 1,000,000, so the
     * result is true.
     */
    fun isReusable(
        filepath: String,
        startTime: Long,
        endTime: Long,
        speed: Double,
    ): Boolean {
        if (mediaPlayInfo.filepath != filepath) return false
        if (mediaPlayInfo.speed != speed) return false
        if (mediaPlayInfo.trimInfo.trimStartTimeUs > startTime) return false
        if (mediaPlayInfo.playStartTimeUs < endTime) return false
        if (frameMap.isEmpty()) return false

        return mediaPlayInfo.playStartTimeUs - mediaPlayInfo.trimInfo.trimStartTimeUs >= endTime - startTime
    }

    @Throws(IOException::class)
    fun prepare(
        internalFileProvider: FileCachePaths,
        onPercent: ((Float) -> Unit)?,
        onComplete: ((completed: Boolean) -> Unit)?,
    ) {
        session = VideoFrameExtractor(
            mediaPlayInfo,
            PresentationTimeSelector.RangeTimeSelector(
                filePath = mediaPlayInfo.filepath,
                outDirPath = { "${internalFileProvider.getTransitionDir()}/$it" },
                outFilePath = { index, timeUs ->
                    internalFileProvider.getTransitionPath(index, timeUs)
                },
                startPresentationTimeUs = mediaPlayInfo.trimInfo.trimStartTimeUs,
                endPresentationTimeUs = mediaPlayInfo.playStartTimeUs,
                speed = mediaPlayInfo.speed,
            ),
            isPreview,
            preDetectionAdapter
        )
        // changedBufferSize is handed over here, which is how cropRect and rotation get their
        // values.
        frameMap = session!!.extractFrames(
            internalFileProvider,
            ::changedBufferSize,
            onPercent,
            onComplete
        )
        filePath = session!!.outputDir

        sizeMb = calcDirSizeMb(filePath!!)
        onProgress?.invoke(sizeMb)
    }

    // Loads every extracted frame into the shared YUV buffer and passes it to the detection adapter,
    // reporting progress as each frame is handled.
    fun extractFrames(
        onPercent: ((Float) -> Unit)?,
        onComplete: (() -> Unit)?,
        preDetectionAdapter: PtsProvider,
    ): Single<Unit> {
        val times = frameMap.keys
        // Each callable runs as it is subscribed, so a frame is loaded and packed before the next
        // one overwrites the shared buffer.
        return Observable.fromIterable(times.withIndex())
            .flatMapMaybe { (index, pts) ->
                Maybe.fromCallable {
                    val frameResult = frameMap[pts]
                    if (frameResult == null) {
                        Triple(false, null, index)
                    } else {
                        val size = frameResult.width * frameResult.height

                        // The Y plane is width times height and U and V a quarter each: 1920x1080
                        // gives 2,073,600 and 518,400 entries.
                        if (yuvData == null) {
                            yuvData = DecodedFrame(
                                size,
                                size / 4,
                                size / 4,
                            ).apply {
                                mediaPlayInfoKey = mediaPlayInfo.hash
                            }
                        }

                        val (yBuffer, uBuffer, vBuffer) = yuvData!!.prepareAndGetPlanes(frameResult.width, frameResult.height)

                        yuvData!!.setPosition(frameResult.presentationTimeUs)
                        yuvData!!.size = SizeCompat(
                            frameResult.width,
                            frameResult.height
                        )
                        yuvData!!.cropRect = cropRect
                        yuvData!!.orientation = rotation

                        Triple(
                            YuvFrameIo.loadYuvFile(
                                frameResult.outpath,
                                frameResult.width,
                                frameResult.height,
                                yBuffer,
                                uBuffer,
                                vBuffer
                            ),
                            frameResult,
                            index
                        )
                    }
                }
            }
            .flatMapMaybe { (isLoaded, frameResult, index) ->
                if (isLoaded && frameResult != null) {
                    // A frame that cannot be packed is skipped without calling the adapter.
                    val buffer = yuvData!!.packBuffers() ?: return@flatMapMaybe Maybe.just(Unit)

                    // Progress is 1-based: the fifth of ten frames gives 0.5, and pts carries that
                    // index, not the presentation time.
                    preDetectionAdapter.getPts(
                        VideoFrameExtractor.YuvRecognitionData(
                            yuvExtractResult = VideoFrameExtractor.YuvExtractResult(
                                yuvBuffer = buffer,
                                width = frameResult.width,
                                height = frameResult.height,
                                presentationTimeUs = yuvData!!.presentationTimeUs,
                                extractProgress = ((index + 1).toFloat() / times.size),
                            ),
                            mediaPlayInfo = mediaPlayInfo,
                            pts = (index + 1).toLong()
                        )
                    ).observeOn(AndroidSchedulers.mainThread()).doOnSuccess { pct ->
                        onPercent?.invoke(pct.toFloat() / times.size)
                    }.map { Unit }
                } else {
                    Maybe.just(Unit)
                }
            }
            .toList()
            .map { ignoreResult(it) }
            .doOnSuccess {
                onComplete?.invoke()
            }
            .doOnError {
                // Runs on error as well, so onComplete alone does not signal success.
                onComplete?.invoke()
            }
    }


    private fun ignoreResult(list: List<Any?>) {}

    // Picks the first frame at or after timeUs; otherwise the frame whose time the callback chooses.
    fun findFrameAt(timeUs: Long, seekFailCallback: ((Set<Long>) -> Long?)?): VideoFrameExtractor.Result? {
        // The first match in the map's iteration order is used; if the callback returns null or a
        // key not in the map, the result is null.
        return frameMap.keys.firstOrNull { it >= timeUs }?.let { frameMap[it] }
            ?: seekFailCallback?.invoke(frameMap.keys)?.let { frameMap[it] }
    }

    fun cancel() {
        session?.cancel()
    }

    /**
     * Returns the shared buffer itself, which the next load overwrites; on a failed load it
     * returns null with the buffer's position, size, crop and orientation already changed.
     */
    fun getFrame(timeUs: Long, seekFailCallback: ((Set<Long>) -> Long?)?): DecodedFrame? {
        val frameResult = findFrameAt(timeUs, seekFailCallback) ?: return null

        if (yuvData == null) {
            val size = frameResult.width * frameResult.height
            yuvData = DecodedFrame(
                size,
                size / 4,
                size / 4,
            ).apply {
                mediaPlayInfoKey = mediaPlayInfo.hash
            }
        }

        val (yBuffer, uBuffer, vBuffer) = yuvData!!.prepareAndGetPlanes(frameResult.width, frameResult.height)

        yuvData!!.setPosition(frameResult.presentationTimeUs)
        yuvData!!.size = SizeCompat(
            frameResult.width,
            frameResult.height
        )
        yuvData!!.cropRect = cropRect
        yuvData!!.orientation = rotation

        return if (YuvFrameIo.loadYuvFile(
                frameResult.outpath,
                frameResult.width,
                frameResult.height,
                yBuffer,
                uBuffer,
                vBuffer
            )
        ) {
            yuvData!!
        } else {
            null
        }
    }

    fun hasFrames(): Boolean {
        return frameMap.keys.isNotEmpty()
    }
}
