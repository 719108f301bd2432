/*
 * Extracts thumbnail frames for media files onto disk, keyed by an integer hash of the file path,
 * and returns them later as bitmaps looked up by time. load queues each distinct item on a
 * single-thread executor, where extractFrames either writes one still for images through
 * generateImageThumbnail or runs a FrameTrimmer. The trimmer reports frame times through frameTask
 * and can fall back to Glide through loadBitmap. The times collect in frameTimes, which the
 * getters read through the path-to-id map pathIds. One-shot listeners fire once an id's data is
 * prepared, lazy listeners fire repeatedly while frames arrive, and cancelTasks sets a shared flag
 * that makes running work stop accepting frames.
 */
package com.quavetia.plugin.media.codec.common

import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import com.bumptech.glide.Glide
import com.quavetia.plugin.media.codec.decoder.FrameTrimmer
import com.quavetia.plugin.media.codec.decoder.ThumbnailInfo
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.disposables.CompositeDisposable

/**
 * fileProvider supplies every thumbnail directory and file path, built from the id, an optional
 * time and a boolean variant flag.
 */
class VideoThumbnailCache(
    private val context: Context,
    private val fileProvider: FileCachePaths
) {
    companion object {
        private val TAG = javaClass.simpleName

        // 已强制重新抽帧过的id，避免重复强制
        private val activeIds = HashSet<Int>()
    }

    // 帧时间数据，key为视频文件路径哈希值
    private val frameTimes = ConcurrentHashMap<Int, MutableList<Long>>()

    /**
     * Filled by extractFrames, generateImageThumbnail and both listener registrations; the getters
     * return null for paths not yet seen by any of these.
     */
    private val pathIds = ConcurrentHashMap<String, Int>()

    /**
     * One-shot listeners per id, guarded by locking the map itself; runPendingCallbacks removes
     * and runs them.
     */
    private val pendingCallbacks = mutableMapOf<Int, MutableList<() -> Unit>>()

    /**
     * Invoked when an id's time list is first created, on every tenth accepted frame, after a
     * Glide fallback frame and at the end of extraction, then dropped.
     */
    private val lazyCallbacks = mutableMapOf<Int, MutableList<() -> Unit>>()

    /**
     * Ids whose extraction has finished; addLazyLoadListener ignores new listeners for these.
     */
    private val loadedIds = HashSet<Int>()

    /**
     * Set by cancelTasks and reset at the start of load; checked before extraction, for each frame
     * and before each Glide request.
     */
    private val cancelled = AtomicBoolean(false)

    /**
     * One thread and an unbounded queue, so media items are processed one at a time in submission
     * order.
     */
    private val executor = ThreadPoolExecutor(
        1, 1,
        60, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>()
    )

    private val futures = CopyOnWriteArrayList<Future<*>>()

    private val tasks = CopyOnWriteArrayList<FrameTrimmer>()

    private val pendingMedia = CopyOnWriteArrayList<MediaPlayInfo>()

    private val requestManager = Glide.with(context)

    /**
     * Small thumbnail height in pixels: 34 dp, e.g. 102 px at density 3; widths are derived from
     * it by aspect ratio.
     */
    private val smallSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        34f,
        context.resources.displayMetrics
    )
    /**
     * Large thumbnail height, twice the small one (68 dp).
     */
    private val largeSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        68f,
        context.resources.displayMetrics
    )

    /**
     * Runs on the executor thread for one media item; whatever path it takes, it ends by marking
     * the id loaded, except on cancellation or a failed image decode.
     */
    private fun extractFrames(
        mediaItem: MediaPlayInfo,
        force: Boolean,
        onProgress: ((progress: Float) -> Unit)?
    ) {
        val path = mediaItem.filepath
        val id = HashUtils.hashString(path)
        // Empty files get no frames and no frameTimes entry: waiting listeners are released, the
        // id counts as loaded and the getters keep returning null.
        if (mediaItem.videoResolution.isEmptyFile) {
            runPendingCallbacks(id)
            if (!loadedIds.contains(id)) {
                loadedIds.add(id)
            }
            lazyCallbacks.remove(id)
            return
        }
        if (cancelled.get()) return

        if (mediaItem.videoResolution.mediaType == MediaItemType.IMAGE) {
            // A cutoff image uses its cutoff file when there is one and otherwise the source file.
            val src = if (mediaItem.isCutoff) {
                mediaItem.videoResolution.cutoffFilePath ?: mediaItem.videoResolution.srcFilePath
            } else {
                mediaItem.videoResolution.srcFilePath
            }
            generateImageThumbnail(
                mediaItem.filepath,
                src,
                force,
                mediaItem.videoResolution.srcRotation.rotation
            )
            if (!loadedIds.contains(id)) {
                loadedIds.add(id)
            }
            return
        }
        // A force request counts only the first time an id is seen, as activeIds records it.
        val force = force && !activeIds.contains(id)
        if (force) {
            activeIds.add(id)
        }

        pathIds[path] = id

        // 记录上次抽帧进度
        var lastTime = -1L
        // The list is created once per id and shared with frameTask and ThumbnailTarget, so
        // readers of frameTimes see frames as they are appended.
        val times = frameTimes.getOrPut(id) {
            val times = ArrayList<Long>()
            lazyCallbacks[id]?.onEach { it.invoke() }
            times
        }
        // lastTime is the resume point: frames at or before it are not produced again.
        if (times.isNotEmpty() && !force) {
            lastTime = times.last()
        }
        var targetDir = File(fileProvider.getThumbPath(id, null, false))
        // Reuses earlier output: names are parsed as times in ascending order and only those above
        // lastTime are appended, keeping the list ascending; non-numeric names are skipped. E.g.
        // files 0, 500, 1000 with lastTime 500 append only 1000.
        if (!force && targetDir.exists() && targetDir.length() != 0L) {
            // 生成的时间帧
            val list: Array<String> = targetDir.list()
            for (name in list.sortedBy { it.toLongOrNull() }) {
                try {
                    val time = name.toLong()
                    if (time > lastTime) {
                        lastTime = time
                        times += time
                    }
                } catch (_: Exception) {
                }
            }
            targetDir.setLastModified(System.currentTimeMillis())
        } else if (force && targetDir.exists() && targetDir.length() != 0L) {
            targetDir.listFiles().onEach { it.delete() }
            times.clear()
        }
        if (force) {
            if (targetDir.exists()) {
                targetDir.delete()
            }
        }

        targetDir.mkdirs()

        // The same reset, then creation, for the directory of the other variant flag.
        targetDir = File(fileProvider.getThumbPath(id, null, true))
        if (targetDir.exists() && force) {
            targetDir.delete()
        }
        targetDir.mkdirs()

        // Listeners run here, once the id has a time list, even though it may still be empty.
        runPendingCallbacks(id)
        val smallHeight = smallSize.toInt()
        val largeHeight = largeSize.toInt()
        // Width keeps the output aspect ratio: 102 px high at 1920x1080 gives 102 * 1920 / 1080 =
        // 181 px.
        val smallWidth =
            ((smallSize * mediaItem.videoResolution.outResolution.width).toDouble() / mediaItem.videoResolution.outResolution.height).toInt()
        val largeWidth =
            ((largeSize * mediaItem.videoResolution.outResolution.width).toDouble() / mediaItem.videoResolution.outResolution.height).toInt()

        var item = 0
        val duration = mediaItem.originalDuration.toFloat()
        // Returns the path to write a frame at this time, or null to skip it when cancelled or not
        // beyond lastTime. Progress is reported on accepted frames 0, 10, 20 and so on.
        val frameTask = { time: Long, isCutoff: Boolean ->
            var tar: String? = null
            if (!cancelled.get() && time > lastTime) {
                times += time
                if (item % 10 == 0) {
                    onProgress?.invoke(time / duration)
                    lazyCallbacks[id]?.onEach { it.invoke() }
                }
                item++
                tar = fileProvider.getThumbPath(id, time, isCutoff)
            }
            tar
        }

        // Fallback that asks Glide for the frame at 1000 microseconds, sized to the small
        // thumbnail; ThumbnailTarget stores it.
        val loadBitmap = { filePath: String ->
            if (!cancelled.get())
                requestManager
                    .asBitmap()
                    .load(FileUri.getOrCreate(filePath).uri)
                    .apply(RequestOptions().frame(1000))
                    .into(
                        ThumbnailTarget(
                            smallWidth,
                            smallHeight,
                            this@VideoThumbnailCache,
                            id,
                            times,
                            onProgress,
                            duration
                        )
                    )

        }

        // The trimmer receives lastTime and both callbacks, so it writes only where frameTask
        // returns a path.
        val info = FrameTrimmer(
            ThumbnailInfo(
                path,
                mediaItem.videoResolution.resolution.width,
                mediaItem.videoResolution.resolution.height,
                smallWidth,
                smallHeight,
                largeWidth,
                largeHeight,
                mediaItem.videoResolution.srcRotation,
                MediaCodecHelper.getDurationUsFromUri(FileUri.getOrCreate(path).uri)
            ),
            lastTime,
            fileProvider.getThumbPath(id),
            frameTask,
            loadBitmap
        )

        // Kept in tasks while run is called so cancelTasks can cancel it.
        tasks += info
        info.run()
        tasks -= info
        // Marks the id finished, gives lazy listeners a last call and then drops them.
        if (!loadedIds.contains(id)) {
            loadedIds.add(id)
        }
        lazyCallbacks[id]?.onEach { it.invoke() }
        lazyCallbacks.remove(id)
        synchronized(pendingCallbacks) { pendingCallbacks.remove(id) }
    }

    /**
     * Writes one large and one small PNG at time 0 for an image, or reuses them when present and
     * not forced; returns the id either way.
     */
    private fun generateImageThumbnail(
        filepath: String,
        srcPath: String,
        force: Boolean,
        rotation: Int
    ): Int {
        val id = HashUtils.hashString(filepath)
        pathIds[filepath] = id

        val times = mutableListOf<Long>()
        val targetDir = File(fileProvider.getThumbPath(id, null, true))
        // Regenerates when forced or when the directory for the true variant is missing or empty;
        // otherwise existing names become the time list unchanged.
        if (force || !targetDir.exists() || targetDir.length() == 0L) {
            File(fileProvider.getThumbPath(id, null, false)).apply {
                if (exists()) {
                    delete()
                }
                mkdir()
            }
            if (targetDir.exists()) {
                targetDir.delete()
            }
            targetDir.mkdirs()
        } else {
            targetDir.list().forEach {
                try {
                    times.add(it.toLong())
                } catch (ignored: Exception) {

                }
            }
            targetDir.setLastModified(System.currentTimeMillis())
            frameTimes[id] = times
            runPendingCallbacks(id)
            return id
        }

        // If the source cannot be decoded, returns without recording times or running listeners.
        val bitmap =
            ImageUtils.decodeUriBitmap(PluginConfig.appContext, FileUri.getOrCreate(srcPath).uri) ?: return id
        val largeHeight = largeSize.toInt()
        // Width follows the image's ratio: 204 px high for a 4000x3000 image gives 272 px.
        val largeWidth = (largeHeight * bitmap.width / bitmap.height.toDouble()).toInt()
        val smallHeight = smallSize.toInt()
        val smallWidth = (smallHeight * bitmap.width / bitmap.height.toDouble()).toInt()
        var item = Bitmap.createScaledBitmap(bitmap, largeWidth, largeHeight, false)
        if (rotation != 0) {
            item = ImageUtils.rotateBitmap(item, rotation)
        }
        var outopenFile: OutputStream? = null
        // The large PNG goes under the true variant at time 0; PNG is lossless, so the quality
        // argument has no effect.
        val file = File(fileProvider.getThumbPath(id, 0, true))
        try {
            file.createNewFile()
            outopenFile = file.outputStream()
            item.compress(Bitmap.CompressFormat.PNG, 90, outopenFile)
            item.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                outopenFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        item = Bitmap.createScaledBitmap(bitmap, smallWidth, smallHeight, false)
        if (rotation != 0) {
            item = ImageUtils.rotateBitmap(item, rotation)
        }
        // The small PNG goes under the false variant at the same time.
        val small = File(fileProvider.getThumbPath(id, 0L, false))
        try {
            small.createNewFile()
            outopenFile = small.outputStream()
            item.compress(Bitmap.CompressFormat.PNG, 90, outopenFile)
            item.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                outopenFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        bitmap.recycle()
        // Time 0 is recorded only after both files are written, so readers then find a single
        // entry.
        times += 0L
        frameTimes[id] = times
        runPendingCallbacks(id)
        return id
    }

    /**
     * Forgets queued media, so reloadPending has nothing to resume, then cancels running work.
     */
    fun cancelAll() {
        pendingMedia.clear()
        cancelTasks()
    }

    /**
     * Glide target at the small size: saves the bitmap at time 0 through the two-argument path
     * form, appends 0 to the shared time list, reports progress 1 for any nonzero duration and
     * notifies lazy listeners.
     */
    class ThumbnailTarget(
        width: Int,
        height: Int,
        private val cache: VideoThumbnailCache,
        private val id: Int,
        private val times: MutableList<Long>,
        private val onProgress: ((progress: Float) -> Unit)?,
        private val duration: Float
    ) :
        SimpleTarget<Bitmap>(width, height) {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            ImageUtils.savePng(
                resource,
                cache.fileProvider.getThumbPath(id, 0)
            )
            times += 0L
            onProgress?.invoke(duration / duration)
            cache.lazyCallbacks[id]?.onEach { it.invoke() }
        }
    }


    /**
     * Resolves path to id to time list, lets SortedKeySearch.findIndex pick an index in the
     * ascending list and decodes the file stored for that time; null while the path has no frames.
     */
    fun getThumbnail(filePath: String, time: Long): Bitmap? {
        val id = pathIds[filePath]
        // 如果没有id，说明视频还没处理，直接返回
        if (id == null) {
            return null
        }
        val times = frameTimes[id]
        // 如果没有时间数据，说明视频还没处理，直接返回
        if (times == null) {
            return null
        }
        if (times.isEmpty()) {
            // 如果时间数据为空，说明视频还没处理，直接返回
            return null
        }
        val i = SortedKeySearch.findIndex(time, times)
        return ImageUtils.decodeUriBitmap(
            PluginConfig.appContext,
            FileUri.getOrCreate(
                fileProvider.getThumbPath(
                    id,
                    times[i]
                )
            ).uri
        )
    }

    /**
     * Same lookup as getThumbnail, reading the frame stored under the true variant flag.
     */
    fun getCutoffThumbnail(filePath: String, time: Long): Bitmap? {
        val id = pathIds[filePath]
        // 如果没有id，说明视频还没处理，直接返回
        if (id == null) {
            return null
        }
        val times = frameTimes[id]
        // 如果没有时间数据，说明视频还没处理，直接返回
        if (times == null) {
            return null
        }
        if (times.isEmpty()) {
            // 如果时间数据为空，说明视频还没处理，直接返回
            return null
        }
        val i = SortedKeySearch.findIndex(time, times)
        return ImageUtils.decodeUriBitmap(
            PluginConfig.appContext,
            FileUri.getOrCreate(
                fileProvider.getThumbPath(
                    id,
                    times[i],
                    true
                )
            ).uri
        )
    }

    /**
     * Returns the stored list itself, so callers see frames appended after the call.
     */
    fun getFrameTimes(filePath: String): List<Long>? {
        val id = pathIds[filePath]
        if (id != null) {
            return frameTimes[id]
        }
        return null
    }

    /** Takes the listeners waiting for [id] out under the lock and runs them once. */
    private fun runPendingCallbacks(id: Int) {
        synchronized(pendingCallbacks) { pendingCallbacks.remove(id) }?.onEach { it.invoke() }
    }

    /**
     * Registers the path's id early so later lookups resolve. The check and the insert share the
     * lock that runPendingCallbacks uses, so a listener is either queued or run at once on the
     * caller's thread.
     */
    fun addLoadListener(filePath: String, listener: () -> Unit) {
        val id = pathIds[filePath] ?: HashUtils.hashString(filePath).apply {
            pathIds[filePath] = this
        }
        synchronized(pendingCallbacks) {
            if (frameTimes[id] == null) {
                pendingCallbacks.getOrPut(id) {
                    mutableListOf()
                }.add(listener)
                return
            }
        }
        listener()
    }

    /**
     * Ignored once the id has finished; otherwise the listener may be called many times until
     * extraction ends.
     */
    fun addLazyLoadListener(filePath: String, lazeLoadingListener: () -> Unit) {
        val id = pathIds[filePath] ?: HashUtils.hashString(filePath).apply {
            pathIds[filePath] = this
        }
        if (loadedIds.contains(id)) {
            return
        }
        lazyCallbacks.getOrPut(id) {
            mutableListOf()
        }.add(lazeLoadingListener)
    }

    /**
     * Each item is weighted by its share of total duration: for 30 s and 10 s videos the ratios
     * are 0.75 and 0.25, so the first at half done reports 0.375.
     */
    fun load(
        mediaList: List<MediaPlayInfo>,
        force: Boolean,
        addToPending: Boolean = true,
        onProgress: ((progress: Float) -> Unit)? = null,
        onDone: (() -> Unit)? = null
    ) {
        cancelled.set(false)
        val observable = CompositeDisposable()
        val finishRunnable = {
            futures.clear()
            tasks.clear()
            observable.dispose()
            onDone?.invoke()
        }
        // An empty list calls onDone at once on the caller's thread.
        if (mediaList.isEmpty()) {
            observable.dispose()
            finishRunnable.invoke()
            return
        }
        // Duplicate paths keep their first occurrence, so each file is extracted once per call.
        val list = mediaList.distinctBy { it.filepath }

        var totalDuration = 0.0.toDouble()
        list.onEach { totalDuration += (it.originalDuration).toDouble() }

        // Counts down as items finish; the single executor thread keeps these updates in order.
        var itemVideoNumber = list.size
        val progresses = FloatArray(list.size)
        var i = 0
        var finishDuration = 0L

        if (addToPending) {
            pendingMedia.addAll(list)
        }

        list.forEachIndexed { index, mediaItem ->
            val task = Runnable {
                try {
                    // 第index个视频时长占总时长的比例
                    val itemRatio = (mediaItem.originalDuration / totalDuration).toFloat()
                    extractFrames(
                        mediaItem,
                        force
                    ) { itemProgress ->
                        // 第index视频解码进度
                        progresses[index] = itemRatio * itemProgress
                        onProgress?.invoke(progresses.sum())
                        i++
                    }
                    // 剩余不完整视频个数减一
                    itemVideoNumber--
                    if (itemVideoNumber == 0) {
                        // 若剩余个数为0，清空任务并回调完成
                        futures.clear()
                        observable.dispose()
                        finishRunnable.invoke()
                    }
                    finishDuration = (finishDuration + mediaItem.originalDuration).toLong()
                    // 该视频解码完成，进度记为其时长占比
                    progresses[index] = itemRatio
                    onProgress?.invoke(progresses.sum())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 解码异常
                    itemVideoNumber--
                    if (itemVideoNumber == 0) {
                        // 若剩余个数为0，清空任务并回调完成
                        futures.clear()
                        observable.dispose()
                        finishRunnable.invoke()
                    }
                }
                // Removed whether it succeeded or failed, so only items that never ran stay
                // pending.
                pendingMedia.remove(mediaItem)
            }
            futures += executor.submit(task)
        }

    }

    /**
     * Resumes remaining items without forcing and without adding them to the pending list again.
     */
    fun reloadPending() {
        if (pendingMedia.isEmpty()) {
            return
        }
        load(pendingMedia, false, false)
    }

    /**
     * Clearing the queue drops items that have not started; the flag and trimmer cancellation stop
     * the running one, and futures are cancelled with interruption.
     */
    fun cancelTasks() {
        executor.queue.clear()
        cancelled.set(true)
        tasks.onEach { it.cancel() }
        tasks.clear()
        futures.onEach { it.cancel(true) }
        futures.clear()
    }

}
