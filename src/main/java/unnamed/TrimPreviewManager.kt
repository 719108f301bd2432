/*
 * Builds still previews of sticker filters: for each media file it pairs an unfiltered save drawer
 * with drawers for the group's scene trims, renders them offscreen, and publishes the original and
 * filtered sources as a FramePair on resultSubject. Draw requests go through drawRequestSubject
 * and are handled only after the engine emits its render scheduler; each one is queued as an
 * engine runnable and followed by a render request. Images are decoded and drawn once, while
 * videos are played by frameLoader, whose decoded frames arrive on imageSubject and trigger a
 * redraw. Image pairs already cached on disk skip rendering. release() ends the object's use; it
 * frees drawers and the engine and briefly blocks the caller.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.subjects.UnicastSubject
import io.reactivex.Scheduler
import io.reactivex.Maybe
import com.bumptech.glide.RequestManager
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.YuvBaseDrawerExpression
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.engine.gl.drawer.SaveDrawer
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.engine.gl.drawer.SaveFrameDrawer
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import java.io.File
import android.graphics.BitmapFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.rxkotlin.addTo

/**
 * width and height set both the engine's view size and the offscreen surface size.
 */
class TrimPreviewManager(
    private val requestManager: RequestManager,
    private val internalFileProvider: FileCachePaths,
    private val compositeDisposable: CompositeDisposable,
    private val width: Int,
    private val height: Int,
    lifecycleSubject: BehaviorSubject<androidx.lifecycle.Lifecycle.State>,
) {

    /**
     * Set once by release(); the surface-building thread reads it to decide whether it must clean
     * up the surface itself.
     */
    private val released = AtomicBoolean(false)

    /**
     * A BehaviorSubject, so a late subscriber still gets the latest FramePair, whether it was
     * rendered or loaded from cache.
     */
    val resultSubject: Subject<FramePair> = BehaviorSubject.create()
    val stukiRenderer = EngineController(
        licensePath = StoragePaths.licensePath,
        includeSensetimeInit = true
    )
    /**
     * Volatile because it is written on the thread started in init and read inside the callback
     * passed to stukiRenderer.release.
     */
    @Volatile
    private var renderer: OffscreenSurface? = null
    /**
     * A UnicastSubject buffers requests emitted before the render scheduler arrives and hands them
     * to its single subscriber once it subscribes.
     */
    private var drawRequestSubject: Subject<DrawRequest> = UnicastSubject.create()
    /**
     * Receives frames decoded by frameLoader; each matching frame redraws the video that is
     * currently playing.
     */
    private var imageSubject: Subject<DecodedFrame> = PublishSubject.create()
    private val frameLoader = MediaPlaybackManager(requestManager, stukiRenderer, internalFileProvider, imageSubject)
    private var renderScheduler: Scheduler? = null
    /**
     * Save expression of the video now playing; decoded frames are matched to it by
     * mediaPlayInfoKey. Image files never become current.
     */
    private var currentExpression: YuvBaseDrawerExpression? = null
    /**
     * Scene drawers that belong with currentExpression and are drawn after it in the same group.
     */
    private var drawerExpressions: List<DrawerTrimExpression> = mutableListOf()
    val engineWrapperSubject: Subject<KuruEngineWrapper> = BehaviorSubject.create()

    init {
        PublishSubject.create<Any>()

        // Sizes the engine's view to the same dimensions as the offscreen surface built below.
        stukiRenderer.queueEngineRunnable {
            stukiRenderer.applyViewSize(SizeCompat(width, height))
        }
            stukiRenderer.kuruWrapperSubject.subscribe({ engine ->
                engineWrapperSubject.onNext(engine)
            }, {
                it.printStackTrace()
            }).addTo(compositeDisposable)

        // The offscreen surface is built on a separate thread, so renderer may still be null when
        // release() runs; the thread then releases the surface itself.
        Thread {
            val surface = OffscreenSurface(width, height, listener = stukiRenderer.glSurfaceListener)
            renderer = surface
            if (released.get()) {
                surface.cancel()
                surface.release()
            }
        }.start()
        // The scheduler is stored, and the request stream is observed on it, so requests are
        // handled only once the engine provides it.
        stukiRenderer.renderSchedulerSubject.subscribe({
                renderScheduler = it
                    drawRequestSubject
                        .observeOn(it)
                        .subscribe({ request ->
                            if (request.isVideo) {
                                stukiRenderer.queueEngineRunnable {
                                    applyVideoDrawRequest(request)
                                }
                                stukiRenderer.requestRender()
                            } else {
                                stukiRenderer.queueEngineRunnable {
                                    applyDrawRequest(request)
                                }
                                stukiRenderer.requestRender()
                            }
                        }, {
                        }).addTo(compositeDisposable)
            }, {
                it.printStackTrace()
            }).addTo(compositeDisposable)
            // Runs for every decoded frame, but a frame is drawn only when its mediaPlayInfoKey
            // equals the current video's, so frames from a replaced file are dropped.
            imageSubject.subscribe({
                val drawItem = mutableListOf<DrawerTrimExpression>()
                if (currentExpression != null && currentExpression?.mediaPlayInfoKey == it.mediaPlayInfoKey) {
                    // The save expression goes first, so its drawer comes before the scene drawers
                    // in the group.
                    drawItem.add(currentExpression!!)
                    drawItem.addAll(drawerExpressions)
                    currentExpression?.updateYUVData(it)

                    // release=false keeps the drawers for the next frame; isVideo=true sends the
                    // request to applyVideoDrawRequest.
                    drawRequestSubject.onNext(
                        DrawRequest(
                            listOf(
                                TrimRenderer(drawItem),
                            ),
                            false,
                            true
                        )
                    )
                }
            }, {
            }).addTo(compositeDisposable)
    }

    /**
     * Stops frameLoader. On the first call only, it also queues drawer release, releases the
     * engine and its surface, and blocks until that is done or the wait times out.
     */
    fun release() {
        // Runs on every call, ahead of the released check, so a repeated release() still reaches
        // frameLoader.
        frameLoader.release()

        if (released.get()) {
            return
        }

        // Set before anything is torn down, so a surface thread that finishes later cleans up its
        // own surface.
        released.set(true)

        // Drawer release is queued on the engine before stukiRenderer.release is called.
        stukiRenderer.queueEngineRunnable {
            currentExpression?.drawer?.release()
            drawerExpressions.map {
                it.drawer.release()
            }
        }

        // A local monitor and flag let the caller wait for the release callback; releaseDone
        // covers a callback that finishes before the wait begins.
        val releaseLock = Object()
        var releaseDone = false
        stukiRenderer.release {
            renderer?.cancel()
            renderer?.release()
            synchronized(releaseLock) {
                releaseDone = true
                releaseLock.notifyAll()
            }
        }
        // Wait up to 3 seconds for the engine thread to finish releasing
        synchronized(releaseLock) {
            try {
                // Checked under the lock, so a signal that has already fired is not missed.
                if (!releaseDone) {
                    releaseLock.wait(3000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setPlaying(playing: Boolean) {
        frameLoader.resume(playing)
    }

    fun stopPlayback() {
        frameLoader.stopDecoder()
    }

    /**
     * For each path, builds a group of an unfiltered save drawer followed by drawers for
     * groupTrim's scene trims. Images are rendered at once; each video replaces the previous one,
     * so the last video in the list keeps playing. Returns without work when groupTrim has no
     * stickerId.
     */
    fun addTrimFiles(filePaths: List<String>, groupTrim: GroupTrim) {
        val stickerId = groupTrim.stickerId ?: return
        filePaths.forEach { filePath ->
            val mediaItemType =
                if (isImageFile(filePath)) MediaItemType.IMAGE else MediaItemType.VIDEO
            val videoResolution = VideoResolution(
                srcFilePath = filePath,
                mediaType = mediaItemType,
            )
            val mediaPlayInfo = MediaPlayInfo.create(videoResolution)
            val trim = DecoderTrim.create(mediaPlayInfo)
            if (mediaItemType == MediaItemType.IMAGE) {
                // An image whose original and filtered renders are both cached publishes that pair
                // and skips rendering.
                if (tryLoadCachedPair(stickerId, filePath)) {
                    return@forEach
                }
            }
            val drawerExpressions = mutableListOf<DrawerTrimExpression>().apply {
                // Only KuruSceneTrim items get drawers. With three scene trims, indices 0 and 1
                // get KuruSceneDrawer and index 2 a SaveDrawer; if the last item is not a
                // KuruSceneTrim, no SaveDrawer is made.
                groupTrim.source.trimList.forEachIndexed { i, item ->
                    if (item is KuruSceneTrim) {
                        val drawer =
                            if (i == groupTrim.source.trimList.size - 1) {
                                // The last scene drawer saves the filtered output; for images its
                                // target is getFilterPath.
                                SaveDrawer(
                                    if (mediaPlayInfo.videoResolution.isImage) {
                                        GlStickerMediaItem(
                                            filePath = mediaPlayInfo.videoResolution.srcFilePath,
                                            stickerId = stickerId,
                                            mediaSize = trim.source.srcSize,
                                            rotation = trim.source.rotation,
                                            getFilterPath(stickerId, filePath)
                                        )
                                    } else {
                                        MediaFileSource(
                                            filePath = mediaPlayInfo.videoResolution.srcFilePath,
                                            stickerId = stickerId,
                                            mediaSize = trim.source.srcSize
                                        )
                                    }

                                )
                            } else {
                                KuruSceneDrawer()
                            }
                        val drawerTrimExpression = TrimDrawerExpression(item, drawer, 0L)
                        add(drawerTrimExpression)
                    }
                }
            }
            // Draws the unfiltered frame at order 0 and saves it; for images the target is
            // getOriginalPath.
            val saveDrawer = SaveFrameDrawer.create(
                order = 0,
                mediaPlayInfoKey = trim.source.infoHash,
                srcSize = trim.source.srcSize,
                outSize = trim.source.outSize,
                rotation = trim.source.rotation,
                transform = trim.source.transform,
                saveRequest = if (mediaPlayInfo.videoResolution.isImage) {
                    GlStickerMediaItem(
                        filePath = mediaPlayInfo.videoResolution.srcFilePath,
                        stickerId = stickerId,
                        mediaSize = trim.source.srcSize,
                        rotation = trim.source.rotation,
                        getOriginalPath(stickerId, filePath)
                    )
                } else {
                    MediaFileSource(
                        filePath = mediaPlayInfo.videoResolution.srcFilePath,
                        stickerId = stickerId,
                        mediaSize = trim.source.srcSize
                    )
                }
            )
            val saveExpression = YuvBaseDrawerExpression(
                trim = trim,
                drawer = saveDrawer,
                presentationTime = 1L,
                mediaPlayInfo = mediaPlayInfo
            )

            // An image is decoded now and sent as one request with release=true, so its drawers
            // are freed after a single draw.
            if (mediaPlayInfo.videoResolution.isImage) {
                val yuvData = frameLoader.createFrame(mediaPlayInfo, true)
                saveDrawer.updateYUVData(yuvData)
                val drawList = mutableListOf<DrawerTrimExpression>().apply {
                    add(saveExpression)
                    addAll(drawerExpressions)
                }
                drawRequestSubject.onNext(
                    DrawRequest(
                        listOf(
                            TrimRenderer(drawList)
                        ),
                        true,
                        false
                    )
                )
            } else {
                // For a video, the drawers of the file that was playing are released through
                // queueEngineRunnable before the new file's drawers replace them.
                currentExpression?.let { old ->
                    stukiRenderer.queueEngineRunnable {
                        old.drawer.release()
                    }
                }
                this.drawerExpressions.forEach { old ->
                    stukiRenderer.queueEngineRunnable {
                        old.drawer.release()
                    }
                }
                frameLoader.playMedia(mediaPlayInfo)
                currentExpression = saveExpression
                this@TrimPreviewManager.drawerExpressions = drawerExpressions
            }
        }
    }

    /**
     * Runs in an engine runnable for image requests. It hands the groups to the engine, then for
     * each group takes the original source from the SaveFrameDrawer and the filtered source from
     * the SaveDrawer, and schedules their save calls.
     */
    private fun applyDrawRequest(drawRequest: DrawRequest) {
        stukiRenderer.setTrims(drawRequest.drawList)
        stukiRenderer.releaseBuffers()
        drawRequest.drawList.forEach { item ->
            var original: StickerSource? = null
            var filter: StickerSource? = null
            item.drawerExpressions.forEach { drawerExpression ->
                when (val drawer = drawerExpression.drawer) {
                    is SaveFrameDrawer -> {
                        val request = drawer.getSaveRequest()
                        original = request.getSource()
                        // Saving is subscribed on the io scheduler, so the engine runnable does
                        // not wait for it.
                        Maybe.fromCallable {
                                saveOriginalFrame(request)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe().addTo(compositeDisposable)
                    }

                    is SaveDrawer -> {
                        val request = drawer.saveRequest
                        filter = request.getSource()
                        Maybe.fromCallable {
                                saveFilteredFrame(request)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe().addTo(compositeDisposable)
                    }
                }
            }
            // A pair is published only when the group holds both drawers. Drawers of a released
            // request are freed either way.
            if (original != null && filter != null) {
                // The !! are needed because Kotlin cannot smart-cast local vars that are captured
                // and changed in a lambda.
                resultSubject.onNext(FramePair(original!!, filter!!))
            }
            if (drawRequest.release) {
                item.drawerExpressions.forEach {
                    it.drawer.release()
                }
            }
        }
    }

    /**
     * Follows applyDrawRequest for video frames, except that drawers are freed only when both
     * sources were found and the request is marked release.
     */
    private fun applyVideoDrawRequest(drawRequest: DrawRequest) {

        stukiRenderer.setTrims(drawRequest.drawList)
        stukiRenderer.releaseBuffers()
        drawRequest.drawList.forEach { item ->
            var original: StickerSource? = null
            var filter: StickerSource? = null
            item.drawerExpressions.forEach { drawerExpression ->
                when (val drawer = drawerExpression.drawer) {
                    is SaveFrameDrawer -> {
                        val request = drawer.getSaveRequest()
                        original = request.getSource()
                        Maybe.fromCallable {
                                saveVideoOriginalFrame(request)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe().addTo(compositeDisposable)
                    }

                    is SaveDrawer -> {
                        val request = drawer.saveRequest
                        filter = request.getSource()
                        Maybe.fromCallable {
                                saveVideoFilteredFrame(request)
                            }
                                .subscribeOn(Schedulers.io())
                                .subscribe().addTo(compositeDisposable)
                    }
                }
            }
            if (original != null && filter != null) {
                resultSubject.onNext(FramePair(original!!, filter!!))

                if (drawRequest.release) {
                    item.drawerExpressions.forEach {
                        it.drawer.release()
                    }
                }
            }
        }
    }

    /**
     * Each of the four save methods only calls reset() on its request, on the io scheduler.
     */
    private fun saveOriginalFrame(
        saveRequest: StickerMediaItem
    ) {
        saveRequest.reset()
    }

    private fun saveFilteredFrame(
        saveRequest: StickerMediaItem
    ) {
        saveRequest.reset()
    }

    private fun saveVideoOriginalFrame(
        saveRequest: StickerMediaItem
    ) {
        saveRequest.reset()
    }

    private fun saveVideoFilteredFrame(
        saveRequest: StickerMediaItem
    ) {
        saveRequest.reset()
    }

    /**
     * Matches on a substring of the lowercased extension: "photo.JPG" gives "jpg" and counts as an
     * image, and an extension such as "apng" matches too.
     */
    fun isImageFile(filePath: String): Boolean {
        val extension = File(filePath).extension.lowercase(Locale.getDefault())
        return (extension.contains("png") ||
                extension.contains("jpg") ||
                extension.contains("jpeg") ||
                extension.contains("tex") ||
                extension.contains("gif"))
    }

    /**
     * Returns true only after publishing a pair. Missing files, or a bitmap that fails to decode,
     * return false, and the caller then renders instead.
     */
    private fun tryLoadCachedPair(stickerId: Long, filePath: String): Boolean {
        val willLoadOriginal = File(getOriginalPath(stickerId, filePath)).exists()
        val willLoadFilter = File(getFilterPath(stickerId, filePath)).exists()
        if (!willLoadOriginal || !willLoadFilter) {
            return false
        }
        val loadBitmap = BitmapFactory.decodeFile(getOriginalPath(stickerId, filePath)) ?: return false
        val filterBitmap = BitmapFactory.decodeFile(getFilterPath(stickerId, filePath)) ?: return false
        resultSubject.onNext(
            FramePair(
                StickerSource.BitmapSource(filePath, stickerId, loadBitmap),
                StickerSource.BitmapSource(filePath, stickerId, filterBitmap),
            )
        )
        return true
    }

    fun getFilterPath(stickerId: Long, filePath: String): String {
        // Keeps only the last path segment, so "a/b/pic.png" for sticker 7 gives filterCachePath +
        // "7/filter/pic.png"; files with the same name in different folders share one cache entry.
        val lastPart = filePath.split("/").last()
        return StoragePaths.filterCachePath + stickerId + "/filter/" + lastPart
    }

    /**
     * Same layout as getFilterPath, under "original" instead of "filter".
     */
    fun getOriginalPath(stickerId: Long, filePath: String): String {
        val lastPart = filePath.split("/").last()
        return StoragePaths.filterCachePath + stickerId + "/original/" + lastPart
    }

    /**
     * release tells the apply step to free the group's drawers after drawing; isVideo selects
     * applyVideoDrawRequest over applyDrawRequest.
     */
    class DrawRequest(
        val drawList: List<GroupDrawerTrimExpression>,
        val release: Boolean,
        val isVideo: Boolean,
    )

    class FramePair(
        val originalResult: StickerSource,
        val filterResult: StickerSource,
    )
}
