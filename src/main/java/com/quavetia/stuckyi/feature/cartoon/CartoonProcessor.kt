/*
 * Turns a captured video frame or image into a saved PNG, either as-is ("Normal") or after sending
 * it to a remote cartoon service and downloading the result ("Cartoon"). `process` picks the path.
 * Each path decodes a bitmap on a shared single-thread executor, retries on failure, writes or
 * downloads the output file, and wraps it in a new image `MediaPlayInfo`. Both paths move the
 * shared `progress` field forward through a caller-given range and report it through `onProgress`.
 * Every produced file is recorded in `downloadedFiles` so `cleanupCache` can delete the ones the
 * caller no longer lists.
 */
package com.quavetia.stuckyi.feature.cartoon

import com.quavetia.stuckyi.network.ApiSettings
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Base64
import android.util.Log
import android.util.Range
import android.util.Size
import com.quavetia.plugin.media.codec.common.BitmapSampler
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.decoder.YuvFrameIo
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.yuv.LibyuvConverter
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.CaptureData
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.stuckyi.data.api.FileDownloadApi
import com.quavetia.stuckyi.data.local.CartoonPrefs
import unnamed.BufferPool
import unnamed.BufferType
import unnamed.PresentationTimeSelector
import unnamed.ProgressDisplay
import unnamed.PtsProvider
import unnamed.VideoFrameExtractor
import okhttp3.ResponseBody
import retrofit2.HttpException
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import retrofit2.Response
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Holds mutable per-run state (`progress`, `requestSize`, network timing), so one instance is
 * meant to run one `process` chain at a time; later calls reset this state.
 */
class CartoonProcessor(
    private val cartoonApi: CartoonApi,
    private val fileDownloadApi: FileDownloadApi,
    private val internalFileProvider: FileCachePaths,
    private val cartoonPrefs: CartoonPrefs,
) {
    /**
     * Interval subscription that moves progress forward while the remote request is in flight;
     * replaced by each `startNetworkProgress` and cleared by `disposeNetworkTask`.
     */
    private var networkTask: Disposable? = null
    private var networkStartTime: Long? = null
    private var networkDuration: Long? = null
    /**
     * Size of the bitmap last sent for cartooning. `width*height*4` of it keys the recorded and
     * estimated network durations in `cartoonPrefs`.
     */
    private var requestSize: Size? = null
    /**
     * Absolute paths of every output file handed back by either process path, including reused
     * cached ones; drained by `cleanupCache`.
     */
    private val downloadedFiles = mutableSetOf<String>()
    /**
     * Last reported progress. Steps raise it only when the new target is higher, so reports
     * normally never go backwards within a run.
     */
    private var progress = 0F
    /**
     * PublishSubject, so only subscribers present when `process` starts see the display state it
     * pushes.
     */
    val stateSubject: Subject<ProgressDisplay> = PublishSubject.create()
    /**
     * BehaviorSubject, so a new subscriber immediately receives the latest progress value pushed
     * to it.
     */
    val progressSubject: Subject<Float> = BehaviorSubject.create()
    /**
     * Upper bound for decoded bitmaps: larger images and frames are scaled down to fit 720 on
     * their long side.
     */
    private val targetSize = Size(720, 720)
    /**
     * Lower bound for extracted frames: anything smaller on either axis is stretched to exactly
     * 235x200 or 200x235.
     */
    private val previewSize = Size(200, 235)

    fun process(
        sourceInfo: MediaPlayInfo,
        captureType: CaptureData.Type,
        sourceFilepath: String,
        pts: Long,
        isFromPrimary: Boolean,
        progressDisplay: ProgressDisplay?,
        fallbackResult: (() -> Maybe<Unit>)?,
        progressRange: Range<Float>?,
        progress: (p: Float) -> Unit,
    ): Maybe<MediaPlayInfo> = when (captureType) {
        // Both branches take identical arguments and differ only in whether the bitmap goes
        // through the remote service.
        CaptureData.Type.Normal -> processNormal(sourceInfo, captureType, sourceFilepath, pts, isFromPrimary, progressDisplay, fallbackResult, progressRange, progress)
        CaptureData.Type.Cartoon -> processCartoon(sourceInfo, captureType, sourceFilepath, pts, isFromPrimary, progressDisplay, fallbackResult, progressRange, progress)
    }

    private fun processNormal(
        sourceInfo: MediaPlayInfo,
        type: CaptureData.Type,
        sourceFilepath: String,
        pts: Long,
        isFromPrimary: Boolean,
        progressDisplay: ProgressDisplay?,
        fallbackResult: (() -> Maybe<Unit>)?,
        progressRange: Range<Float>?,
        onProgress: (p: Float) -> Unit,
    ): Maybe<MediaPlayInfo> {
        // When no range is given, progress spans 0 to 0.95, so the milestones below land at 0.475,
        // 0.855 and 0.9025.
        val progressRange = progressRange ?: Range(0f, 0.95f)
        progress = progressRange.lower

        // The output path depends on the type flag, the source path and pts, so the same capture
        // of the same type maps to one file and is reused below when present.
        val destFile = CaptureData.outFilepath(type.flag, internalFileProvider, sourceFilepath, pts)
        val destFileF = File(destFile)

        if (progressDisplay != null) stateSubject.onNext(progressDisplay)
        // Only a missing output file triggers decoding. An existing file is returned at once with
        // progress set to the range's upper bound.
        return if (!destFileF.exists()) {
            // `observeOn` moves the `flatMap` onto the shared executor, so the bitmap decode runs
            // there and not on the subscribing thread.
            Maybe.just(sourceFilepath)
                .observeOn(Schedulers.from(executor))
                .flatMap { path ->
                    Maybe.fromCallable {
                        // A null bitmap (unsupported media type or failed extraction) is turned
                        // into an error so `retryWhen` below gets a chance to retry it.
                        val sourceBitmap = requestBitmap(path, sourceInfo, pts)
                            ?: throw CartoonException(null, errorType = CartoonException.ErrorType.Timeout)
                        sourceBitmap
                    }
                }
                .doOnSuccess {
                    val progressP = progressRange.lerpProgress(0.5f)
                    if (progress < progressP) {
                        progress = progressP
                    }
                    onProgress(progress)
                }
                .retryWhen { errors ->
                    var attempts = 0
                    // Allows two retries. Before each one, `fallbackResult` runs if given, and
                    // resubscription waits for it to emit. The third error, or a fallback error,
                    // ends the chain as a Timeout `CartoonException`.
                    errors
                        .flatMapMaybe { e ->
                            if (++attempts > 2) Maybe.error<Unit>(e) else fallbackResult?.invoke() ?: Maybe.just(Unit)
                        }
                        .onErrorResumeNext { e: Throwable ->
                            Flowable.error(CartoonException(e, errorType = CartoonException.ErrorType.Timeout))
                        }
                }
                .map {
                    // The return value is used as the file path by the next steps.
                    ImageUtils.saveAsPng(it, destFile)
                }
                .doOnSuccess {
                    // Recorded as soon as the PNG is written, so `cleanupCache` can delete it even
                    // if a later step fails.
                    downloadedFiles.add(it)
                    val progressP = progressRange.lerpProgress(0.9f)
                    if (progress < progressP) {
                        progress = progressP
                    }
                    onProgress(progress)
                }
                .map { path ->
                    buildMediaInfo(sourceInfo, pts, path, isFromPrimary, type.flag)
                }
                .doOnSuccess {
                    val progressP = progressRange.lerpProgress(0.95f)
                    if (progress < progressP) {
                        progress = progressP
                    }
                    onProgress(progress)
                }
        } else {
            Maybe.just(destFileF.absolutePath)
                .doOnSuccess {
                    downloadedFiles.add(it)
                    progress = progressRange.upper
                    onProgress(progress)
                }
                .map {
                    buildMediaInfo(sourceInfo, pts, it, isFromPrimary, type.flag)
                }
        }
    }

    private fun processCartoon(
        info: MediaPlayInfo,
        type: CaptureData.Type,
        sourceFilepath: String,
        pts: Long,
        isFromPrimary: Boolean,
        progressDisplay: ProgressDisplay?,
        fallbackResult: (() -> Maybe<Unit>)?,
        progressRange: Range<Float>?,
        onProgress: (p: Float) -> Unit,
    ): Maybe<MediaPlayInfo> {
        // Same default range as `processNormal`. Here the milestones are 0.1, then network
        // progress up to 0.8, then 0.95 and finally the upper bound.
        val progressRange = progressRange ?: Range(0f, 0.95f)
        progress = progressRange.lower

        val destFile = CaptureData.outFilepath(type.flag, internalFileProvider, sourceFilepath, pts)
        val destFileF = File(destFile)

        // Clears measurements from the previous run so a stale size or duration is never recorded
        // against this request.
        requestSize = null
        networkStartTime = null
        networkDuration = null
        if (progressDisplay != null) stateSubject.onNext(progressDisplay)
        return if (!destFileF.exists()) {
            Maybe.just(sourceFilepath)
                .flatMap {
                    Maybe.fromCallable {
                        // A null result (no bitmap) becomes an empty string. The `flatMap` below
                        // turns that into an empty Maybe, so the chain completes with no value
                        // instead of failing.
                        val base64 = getImageBase64(it, info, pts)
                        base64 ?: ""
                    }
                }
                .subscribeOn(Schedulers.from(executor))
                .retryWhen { errors ->
                    var attempts = 0
                    // Same two-retry policy as in `processNormal`, but it covers only the bitmap
                    // and Base64 step, not the network call.
                    errors
                        .flatMapMaybe { e ->
                            if (++attempts > 2) Maybe.error<Unit>(e) else fallbackResult?.invoke() ?: Maybe.just(Unit)
                        }
                        .onErrorResumeNext { e: Throwable ->
                            Flowable.error(CartoonException(e, errorType = CartoonException.ErrorType.Timeout))
                        }
                }
                .doOnSuccess {
                    // For example, with the default range this raises `progress` to 0.095, which
                    // is then the starting point for the network progress ticks.
                    val progressP = progressRange.lerpProgress(0.1f)
                    if (progress < progressP) {
                        progress = progressP
                    }
                    onProgress(progress)
                }
                .onErrorResumeNext { e: Throwable ->
                    Maybe.error(CartoonException(e, errorType = CartoonException.ErrorType.Timeout))
                }
                .flatMap {
                    if (it.isNullOrEmpty()) {
                        Maybe.empty()
                    } else {
                        // The Base64 PNG is passed to the remote service. Its body carries a path
                        // relative to `HOME_PATH`.
                        processRemote(it, progressRange, onProgress)
                    }
                }
                .onErrorResumeNext { t: Throwable ->
                    if (t is HttpException) {
                        Maybe.error(CartoonException(t, errorType = CartoonException.ErrorType.Server))
                    } else {
                        Maybe.error(t)
                    }
                }
                .doOnSuccess {
                    Log.d(TAG, "process onSuccess:$it")

                    val progressP = progressRange.lerpProgress(0.95f)
                    if (progress < progressP) {
                        progress = progressP
                    }
                    onProgress(progress)
                }
                .observeOn(Schedulers.from(executor))
                .flatMap {
                    // `string()` reads the whole response body, and an OkHttp body can be read
                    // this way only once.
                    val path = HOME_PATH + it.string()
                    Log.d(TAG, "process subscribe path:$path")

                    Maybe.fromCallable {
                        // Runs on the executor because of the preceding `observeOn`. A false
                        // result becomes a Network `CartoonException`.
                        downloadFile(File(destFile), path)
                    }.map { result ->
                        if (result) {
                            destFile
                        } else {
                            throw CartoonException(IllegalStateException("download failed. url:$path"), errorType = CartoonException.ErrorType.Network)
                        }
                    }
                }
                .doOnSuccess {
                    downloadedFiles.add(it)
                    if (progress < progressRange.upper) {
                        progress = progressRange.upper
                    }
                    onProgress(progress)
                }
                .doOnError {
                    Log.e(TAG, "error on process. ${it.message}")
                }
                .map { path ->
                    buildMediaInfo(info, pts, path, isFromPrimary, type.flag)
                }
        } else {
            Maybe.just(destFileF.absolutePath)
                .doOnSuccess {
                    downloadedFiles.add(it)
                    progress = progressRange.upper
                    onProgress(progress)
                }
                .map {
                    buildMediaInfo(info, pts, it, isFromPrimary, type.flag)
                }
        }
    }


    /**
     * Call after the caller has settled which results it keeps. `infos` lists them, and any image
     * entry's source path is kept on disk.
     */
    fun cleanupCache(infos: List<MediaPlayInfo>) {
        //清除转换过程中的文件
        val tempDir = File(internalFileProvider.getCartoonSourceDir())
        // First deletes the whole directory used for frame extraction, so intermediate YUV files
        // are removed even when no output was recorded.
        if (tempDir.exists() && tempDir.isDirectory) {
            tempDir.deleteRecursively()
        }

        if (downloadedFiles.isEmpty()) return

        //从缓存中找出 image(静态图)，在下面的列表外，都需要删除
        val needRemovedItems = infos.filter { item ->
            when (item.videoResolution.mediaType) {
                MediaItemType.IMAGE -> true
                else -> false
            }
        }
        // Kept paths are only dropped from the set, never deleted. Everything else left in the set
        // is deleted below, and missing files are skipped.
        for (item in needRemovedItems) {
            downloadedFiles.remove(item.videoResolution.srcFilePath)
        }

        for (filepath in downloadedFiles) {
            val file = File(filepath).takeIf { it.exists() }
            file?.delete()
        }
        downloadedFiles.clear()
    }

    /**
     * Converts the API call's result into a Maybe. While it runs, a timer animates progress based
     * on how long previous requests of the same pixel size took.
     */
    private fun processRemote(path: String, progressRange: Range<Float>, onProgress: (p: Float) -> Unit): Maybe<ResponseBody> {
        return cartoonApi.process(path)
            .doOnSubscribe {
                networkStartTime = System.currentTimeMillis()
                // Example: a 720x405 bitmap gives a key of 1,166,400. With no recorded size the
                // estimate falls back to 30000 ms.
                val prefs = if (requestSize != null) {
                    val size = (requestSize!!.width * requestSize!!.height * 4).toLong()
                    cartoonPrefs.getDurationPreference(size)
                        .get()
                } else {
                    30000L
                }
                // Ticks move from the current progress towards the 0.8 mark and may creep on
                // towards the 0.95 mark; with the default range these are 0.76 and 0.9025.
                startNetworkProgress(
                    progressRange.lerpProgress(0.95f),
                    progressRange.lerpProgress(0.8f),
                    progress,
                    prefs,
                    onProgress
                )
            }
            .doOnError {
                // The progress timer is stopped on error, dispose and success, so it never
                // outlives the request.
                disposeNetworkTask()
            }
            .doOnDispose {
                disposeNetworkTask()
            }
            .doOnSuccess {
                // The measured duration is stored under the same size key used for the estimate,
                // so later estimates follow real timings.
                if (networkStartTime != null) {
                    networkDuration = System.currentTimeMillis() - networkStartTime!!
                    Log.d(TAG, "networkDuration: $networkDuration, requestSize:${requestSize?.toString()}")

                    if (requestSize != null) {
                        val size = (requestSize!!.width * requestSize!!.height * 4).toLong()
                        cartoonPrefs.recordDuration(size, networkDuration!!)
                    }
                }
                disposeNetworkTask()
            }
            .toMaybe()
    }

    //网络请求期间按预估耗时推进进度
    private fun startNetworkProgress(startp: Float, endp: Float, progress: Float, estimateDuration: Long, onProgress: (p: Float) -> Unit) {
        // Ticks come every 200 ms after a 100 ms delay on the computation scheduler, and call
        // `onProgress` from that thread.
        val stepTime = 200L
        // Only one timer runs at a time: a leftover one is disposed before a new one starts.
        if (networkTask != null && !networkTask!!.isDisposed) {
            networkTask!!.dispose()
        }
        Log.d(TAG, "progressOnNetwork estimateDuration:$estimateDuration")
        networkTask = Flowable.interval(100L, stepTime, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe(
                {
                    // Here `progress` is the start value captured by the parameter, while
                    // `this.progress` is the field. With start 0.095, `endp` 0.76 and an estimate
                    // of 30000, tick 75 gives 0.4275 and tick 150 reaches 0.76.
                    val p = progress + (stepTime.toFloat() * it / estimateDuration) * (endp - progress)
                    if (progress <= p && p <= endp) {
                        Log.d(TAG, "progressOnNetwork p:$p")
                        this.progress = p
                        onProgress(p)
                    } else {
                        // Once the estimate has run out, each tick adds 0.005 to the field as long
                        // as the result stays between `endp` and `startp`. From 0.76 that takes
                        // about 28 ticks to reach 0.9025, and after that nothing more is reported.
                        val exceedP = this.progress + 0.005f
                        if (endp <= exceedP && exceedP <= startp) {
                            Log.d(TAG, "progressOnNetwork exceed estimate p:$exceedP")
                            this.progress = exceedP
                            onProgress(exceedP)
                        }
                    }
                },
                { it.printStackTrace() }
            )
    }

    private fun disposeNetworkTask() {
        if (networkTask != null && !networkTask!!.isDisposed) {
            networkTask!!.dispose()
        }
        networkTask = null
    }

    /**
     * Runs synchronously with `execute()`, so it must be called off the main thread; here it runs
     * on the shared executor. I/O failures become false.
     */
    private fun downloadFile(destFile: File, path: String): Boolean {
        return try {
            val response = fileDownloadApi.downloadFile(path).execute()
            writeResponseBodyToDisk(response, destFile)
        } catch (e: IOException) {
            Log.d("tttest", "downloadFile error = $e / ${destFile.absolutePath} / $path")
            false
        }
    }

    private fun writeResponseBodyToDisk(response: Response<ResponseBody>?, file: File): Boolean {
        if (response == null) {
            return false
        }
        // A non-2xx response is treated as failure without reading or writing the body.
        return response.isSuccessful && writeBodyToFile(response.body(), file)
    }

    private fun writeBodyToFile(body: ResponseBody?, file: File): Boolean {
        if (body == null) return false
        return try {
            // Creates missing parent directories and the file itself. A failure there is caught by
            // the outer catch, which closes the body.
            if (!file.parentFile.exists()) file.parentFile.mkdirs()

            if (!file.exists()) {
                file.createNewFile()
            }
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                // Copies in 4096-byte chunks until `read` returns -1, then flushes.
                val byteArray = ByteArray(4096)
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                while (true) {
                    val read = inputStream!!.read(byteArray)
                    if (read == -1) {
                        outputStream.flush()
                        break
                    }
                    outputStream.write(byteArray, 0, read)
                }
                true
            } catch (e1: IOException) {
                Log.d("AudioDownloader", "writeResponseBodyToDisk error = $e1")
                outputStream?.close()
                file.delete()
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (t: IOException) {
            Log.d("AudioDownloader", "writeResponseBodyToDisk error = $t")
            body.close()
            false
        }
    }

    private fun getImageBase64(path: String, info: MediaPlayInfo, pts: Long): String? {
        val sourceBitmap = requestBitmap(path, info, pts) ?: return null
        Log.d(TAG, "getImageBase64 requestBitmapSize w:${sourceBitmap.width}, h:${sourceBitmap.height}")
        // Recorded before encoding, and used by `processRemote` for the duration estimate.
        requestSize = Size(sourceBitmap.width, sourceBitmap.height)
        return encodeBitmapToBase64(sourceBitmap)
    }

    private fun requestBitmap(path: String, info: MediaPlayInfo, pts: Long): Bitmap? {
        // Videos go through frame extraction at pts, images are decoded from their URI with the
        // 720x720 target, and any other media type yields null.
        var sourceBitmap = when (info.videoResolution.mediaType) {
            MediaItemType.VIDEO -> {
                extractCartoonFrame(
                    info,
                    path,
                    pts
                )
            }

            MediaItemType.IMAGE -> {
                BitmapSampler.decodeUri(
                    PluginConfig.appContext,
                    FileUri.getOrCreate(path).uri,
                    targetSize.width,
                    targetSize.height,
                    true,
                )
            }

            else -> null
        }
        if (sourceBitmap == null) {
            return null
        }
        // Rotates by the source rotation so the bitmap is upright. The filtered copy swaps width
        // and height for 90 and 270 degrees.
        if (info.videoResolution.srcRotation != Rotation.NORMAL) {
            val matrix = Matrix()
            matrix.postRotate(info.videoResolution.srcRotation.rotation.toFloat())
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, matrix, true)
        }
        return sourceBitmap
    }

    /**
     * Extracts one decoded YUV frame at pts into files under the cartoon source directory, which
     * `cleanupCache` deletes, then converts it to a bitmap.
     */
    private fun extractCartoonFrame(info: MediaPlayInfo, path: String, pts: Long): Bitmap? {
        var w = 0
        var h = 0
        var rect: Rect? = null
        var rotationDegrees = 0
        // The callback's buffer size and crop rectangle are only logged. Conversion uses the width
        // and height reported in the result.
        val frameInfoCallback = { frameWidth: Int, frameHeight: Int, frame: DecodedFrame? ->
            w = frameWidth
            h = frameHeight
            rect = frame?.cropRect
            rotationDegrees = frame?.orientation ?: 0
        }

        val selector = PresentationTimeSelector.SinglePointTimeSelector(
            path,
            { it ->
                "${internalFileProvider.getCartoonSourceDir()}/$it"
            },
            { it, time ->
                internalFileProvider.getCartoonSourcePath(it, time)
            },
            pts
        )
        val extractor = VideoFrameExtractor(
            info,
            selector,
            false,
            PtsProvider.getPtsProvider()
        )
        val result = extractor.extractFrames(internalFileProvider, frameInfoCallback)
        // Only the first entry of the result map is used, since the selector requests a single
        // time point.
        if (result.isNullOrEmpty()) {
            Log.e(TAG, "cartoon extract result is empty")
            return null
        }
        val frame = result.entries.first().value
        Log.d(TAG, "cartoon frame result w:${frame.width}, h:${frame.height}, ${frame.outpath}, bufferW:${w}, h:${h}, cropRect:${rect}")
        return yuvToBitmap(frame.outpath, frame.width, frame.height)
    }

    private fun yuvToBitmap(path: String, w: Int, h: Int): Bitmap? {
        // A missing YUV file throws here, which `processNormal` and `processCartoon` route through
        // their retry policies.
        val yuv = YuvFrameIo.readFileBytes(path) ?: throw IllegalStateException("cartoon yuv frame is null")
        var width = w
        var height = h

        //尺寸超出范围时需要缩放
        var scale = false
        // Example: 1920x1080 becomes 720x405, and 1080x1920 becomes 405x720, keeping the aspect
        // ratio.
        if (max(w, h) > max(targetSize.width, targetSize.height) || min(w, h) > min(targetSize.width, targetSize.height)) {
            if (w > h) {
                width = max(targetSize.width, targetSize.height)
                height = (width * (h.toDouble() / w)).toInt()
            } else {
                height = max(targetSize.width, targetSize.height)
                width = (height / (h.toDouble() / w)).toInt()
            }
            scale = true
        } else if (max(w, h) < max(previewSize.width, previewSize.height) || min(w, h) < min(previewSize.width, previewSize.height)) {
            if (w > h) {
                width = max(previewSize.width, previewSize.height)
                height = min(previewSize.width, previewSize.height)
            } else {
                height = max(previewSize.width, previewSize.height)
                width = min(previewSize.width, previewSize.height)
            }
            scale = true
        }

        // Four bytes per pixel for the ABGR output that fills the ARGB_8888 bitmap.
        val size = width * height * 4
        val scaledDataBuf = BufferPool.obtain(BufferType.DIRECT, size)
        val data = scaledDataBuf.array()

        if (scale) {
            // The buffer holds the I420 frame at the scaled dimensions, with chroma planes rounded
            // up for odd sizes. For 720x405 that is 437,760 bytes.
            val temBuf = BufferPool.obtain(BufferType.DIRECT, width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2))
            val temData = temBuf.array()
            // Scales the I420 planes first, so the colour conversion always works at the final
            // size.
            LibyuvConverter.nativeScaleI420(
                yuv, w, h,
                temData,
                width, height,
            )
            // libyuv's ABGR lays bytes out as R,G,B,A in memory, which is the byte order
            // `copyPixelsFromBuffer` expects for ARGB_8888.
            LibyuvConverter.convertI420ToABGR(
                temData,
                data,
                width, height,
                width, height,
            )
            BufferPool.recycle(temBuf)
        } else {
            // In this branch the size is unchanged, so source and destination sizes are equal.
            LibyuvConverter.convertI420ToABGR(
                yuv,
                data,
                w, h,
                width, height,
            )
        }

        Log.d(TAG, "cartoon frame yuv to abgr end. width:${width}, height:${height}")
        val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        outputBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data))


        // The pixels are already copied into the bitmap, so the pooled buffer can go back to the
        // pool.
        BufferPool.recycle(scaledDataBuf)
        return outputBitmap
    }

    private fun encodeBitmapToBase64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val imageBytes = baos.toByteArray()

        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * Maps a fraction of the range onto absolute progress, for example 0.5 of (0, 0.95) gives
     * 0.475.
     */
    private fun Range<Float>.lerpProgress(p: Float) = (upper - lower) * p + lower

    companion object {
        private val TAG = "j0"
        /** The cartoon server's answered paths are under the API base URL (the setting; the local server stand-in). */
        private val HOME_PATH get() = ApiSettings.baseUrl
        /**
         * Shared by all instances, so bitmap decoding and downloads from every processor run one
         * at a time.
         */
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * Wraps an output file as a new image item whose `CaptureData` points back to the source
         * hash, pts, path and type flag. The source transform is copied only when `isFromPrimary`
         * is true. Any media type other than video or image throws.
         */
        fun buildMediaInfo(sourceInfo: MediaPlayInfo, pts: Long, outPath: String, isFromPrimary: Boolean, type: Int): MediaPlayInfo {
            val info = when (sourceInfo.videoResolution.mediaType) {
                MediaItemType.VIDEO, MediaItemType.IMAGE -> {
                    val currentVideoResolution = VideoResolution(outPath, 0, true, MediaItemType.IMAGE)
                    currentVideoResolution.captureData = CaptureData(
                        sourceInfo.hash,
                        pts,
                        sourceInfo.filepath,
                        type
                    )
                    val destInfo = MediaPlayInfo.create(currentVideoResolution)
                    if (isFromPrimary) {
                        destInfo.transform = sourceInfo.transform.copy()
                    }
                    destInfo
                }

                else -> throw IllegalStateException("not support MediaItemType:${sourceInfo.videoResolution.mediaType}")
            }
            return info
        }
    }

}
