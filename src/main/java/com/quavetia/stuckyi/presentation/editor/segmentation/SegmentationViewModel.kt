/*
 * Drives a SceneSegDrawer for the segmentation screen, sending each drawer call to a render
 * scheduler set from outside. attachDrawer and setRenderScheduler must both be called before the
 * other methods do anything: without a scheduler, setter jobs are dropped, the two status queries
 * emit false and segmentImage is empty, while a missing drawer turns calls into no-ops or empty
 * results. Frame-done signals from the drawer are relayed through a shared subject that the view
 * can observe. loadPreviewImage decodes the picture with Glide on the calling thread and passes
 * the bitmap straight to the drawer.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import com.bumptech.glide.Glide
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.engine.gl.drawer.SceneSegDrawer
import unnamed.StickerRepository
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import javax.inject.Inject

class SegmentationViewModel @Inject constructor(application: Application): AndroidViewModel(application) {
    /**
     * Each brush carries a color string; setBrushType hands the drawer the enum value itself.
     */
    enum class BrushType(val trackingColor: String) {
        PEN("#33e82c40"),
        ERASER("#00000000"),
        OUTLINE("#334f00ff")
    }

    enum class EditMode {
        EDIT_CONFIRM,
        EDIT_CANCEL,
        EDIT_FIRST,
        EDIT_NORMAL,
        EDIT_ERASE,
        EDIT_PREVIEW,
        EDIT_PREVIEW_CONFIRM
    }

    private var segDrawer: SceneSegDrawer? = null
    private var renderScheduler: Scheduler? = null
    /**
     * A PublishSubject, so observers get only the frame-done events that arrive after they
     * subscribe.
     */
    private val completionSubject: Subject<Unit> = PublishSubject.create()

    @Inject
    lateinit var stickerRepository: StickerRepository

    fun addGallerySticker(gallerySticker: GallerySticker, screenSize : SizeCompat) {
        stickerRepository.importGallerySticker(gallerySticker, screenSize)
    }

    /**
     * Like every other setter below, this queues the call on the render scheduler and returns at
     * once; it does nothing when no scheduler or drawer is set.
     */
    fun setBrushSize(size : Float) {
        runOnRenderThread {
            segDrawer?.setBrushScale(size)
        }
    }

    fun setBrushType(brushType: SegmentationViewModel.BrushType) {
        runOnRenderThread {
            segDrawer?.setBrushMode(brushType)
        }
    }

    fun setRenderScheduler(renderScheduler: Scheduler?) {
        this.renderScheduler = renderScheduler
    }

    fun setEditMode(mode: SegmentationViewModel.EditMode) {
        runOnRenderThread {
            segDrawer?.setSegEditMode(mode)
        }
    }

    fun commitDrawer() {
        runOnRenderThread { segDrawer?.undoBrush() }
    }

    fun flushDrawer() {
        runOnRenderThread { segDrawer?.redoBrush() }
    }

    fun releaseDrawer() {
        segDrawer = null
    }

    /**
     * Returns the drawer's mask texture id, or -1 when no drawer is attached.
     */
    fun getDrawerState() = segDrawer?.getMaskTextureId() ?: -1

    /**
     * Without a render scheduler, the result is empty and the drawer is never called.
     */
    fun segmentImage(reuse: Boolean, isTemplate: Boolean, id : String, crop: Boolean = false) : Maybe<SegmentationResultInfo?> {
        // Hops to the render scheduler with observeOn and calls the drawer there; when the drawer
        // is missing or returns null, fromCallable completes the Maybe without a value. The crop
        // argument becomes the drawer's preDefined flag.
        val scheduler = renderScheduler
        if (scheduler == null) {
            return Maybe.empty()
        }
        return Maybe
                .just(Unit)
                .observeOn(scheduler)
                .flatMap {
                    Maybe.fromCallable<SegmentationResultInfo?> {
                        callSegmentation(reuse, isTemplate, id, crop, it)
                    }
                }
    }

    private fun callSegmentation(reuse: Boolean, isTemplate: Boolean, maskId : String, preDefined: Boolean, outliner: Unit) : SegmentationResultInfo? {
        return segDrawer?.requestSegmentation(reuse, isTemplate, maskId, preDefined)
    }

    fun getCompletionEvents() : Subject<Unit> = completionSubject

    fun attachDrawer(segDrawer: SceneSegDrawer) {
        // The subject subscribes as an observer, so if this signal ever completes or errors, the
        // subject ends too and stops relaying events for any drawer attached later.
        segDrawer.getFrameDoneSignal().subscribe(completionSubject)
        this.segDrawer = segDrawer
    }

    /**
     * Asks canRedoSegmentation on the render scheduler; with a scheduler but no drawer, the result
     * is empty rather than false.
     */
    fun observeSegmentActive() : Maybe<Boolean?> {
        val scheduler = renderScheduler
        if (scheduler == null) {
            return Maybe.just(false)
        }
        return Maybe.fromCallable {
            return@fromCallable segDrawer?.canRedoSegmentation()
        }.subscribeOn(scheduler)
    }

    /**
     * Asks canUndoSegmentation the same way, with the same empty result when no drawer is
     * attached.
     */
    fun observeEditActive() : Maybe<Boolean?> {
        val scheduler = renderScheduler
        if (scheduler == null) {
            return Maybe.just(false)
        }
        return Maybe.fromCallable {
            return@fromCallable segDrawer?.canUndoSegmentation()
        }.subscribeOn(scheduler)
    }

    fun loadPreviewImage(path : String, previewImageSize : SizeCompat) {
        // For example, a 4000x3000 photo with a target of 1024 is sampled down by powers of two to
        // 2000x1500, since AT_LEAST keeps the smaller side at or above the target.
        val targetSize = DeviceInfo.getDeviceLevel().maxPhotoEditPreviewLength

        // get() blocks the calling thread until the decode finishes, and Glide refuses to run it
        // on the main thread.
        var bitmap = Glide.with(StuckyiApplication.getInstance())
            .asBitmap()
            .load(FileUri.getOrCreate(path).uri)
            .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).downsample(DownsampleStrategy.AT_LEAST))
            .submit(targetSize, targetSize)
            .get()

        // Any positive preview size is applied exactly without filtering, so the aspect ratio is
        // not kept; a zero or negative side keeps the decoded size.
        if (previewImageSize.width > 0 && previewImageSize.height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, previewImageSize.width, previewImageSize.height, false)
        }

        (segDrawer ?: return).segmentImage(bitmap)
    }

    /**
     * Fire-and-forget: the job runs on the scheduler when subscribed, and nothing is returned to
     * the caller.
     */
    private fun runOnRenderThread(drawerJob: () -> Unit) {
        val scheduler = renderScheduler ?: return
        Maybe
                .fromCallable {
                    drawerJob.invoke()
                }
                .subscribeOn(scheduler)
                .subscribe()
    }
}
