/*
 * Wraps a Kuru scene built for image segmentation, renders it into a shared frame buffer, and
 * exposes brush, undo/redo and save controls. setDataBeforeDraw must run first: it attaches the
 * scene to the engine handle and, while the scene is invalid, activates this instance's sticker
 * and builds the scene. segmentImage hands a bitmap to the scene and marks a request pending. The
 * next frame-buffer render then marks it done and emits on readySignal, and each frame-buffer
 * render emits on frameDoneSignal. requestSegmentation saves the result to a directory chosen by
 * the caller's flags.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.KuruSceneWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.common.StoragePaths as ProjectPaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationViewModel
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.GlFilterRenderer
import unnamed.GlUtil
import unnamed.StoragePaths
import unnamed.TrimChangeListener
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * sceneId only affects the log tag.
 */
class SceneSegDrawer(
    private val useFrameBuffer: Boolean = true,
    private val sceneId: Int = 1596457934
) : FrameLayer, FrameBufferRenderer, TrimChangeListener {

    override fun getOrder(): Int = 0

    private val logTag = SceneSegDrawer::class.java.simpleName + "_" + sceneId
    private var frameBuffer: GroupFrameBuffer? = null
    private var engineWrapper: KuruEngineWrapper? = null

    private var segmentationPending = false  // true: seg request is issued
    private var segmentationDone = false     // true: seg result is ready

    private var inputSize: SizeCompat = SizeCompat(0, 0)
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    private var bufferSize: Size = Size()

    private var sceneWrapper: KuruSceneWrapper = KuruSceneWrapper()
    /**
     * Unique per instance through nextId. It is activated before building, each render and each
     * segmentation so the engine uses this instance's sticker config.
     */
    private val stickerId: Long = nextId()
    /**
     * Draws the rendered frame-buffer texture, and its own texture is what getMaskTextureId
     * reports.
     */
    private val postProcessor: GlFilterRenderer = GlFilterRenderer(true)

    /**
     * These are PublishSubjects, so they do not replay past events. Subscribe before segmentImage
     * to see the ready event.
     */
    private val readySignal: Subject<Unit> = PublishSubject.create()
    private val frameDoneSignal: Subject<Unit> = PublishSubject.create()

    override fun setSize(size: SizeCompat) {}

    override fun setPreviewSize(size: SizeCompat) {
        inputSize = size
    }

    override fun getOutputSize(): SizeCompat = inputSize

    override fun setDisplaySize(size: SizeCompat) {
        outputSize = size
    }

    override fun setRotation(rotation: Rotation) {}

    override fun onTrimChanged(trim: Trim<*>, timestamp: Long) {}

    override fun setDataBeforeDraw(
        kuruEngineWrapper: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        isEditing: Boolean,
        engineLifecycle: EngineLifecycle?,
        flexibleFrameBufferData: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        engineWrapper = kuruEngineWrapper
        this.frameBuffer = frameBuffer
        this.bufferSize = bufferSize
        // A zero handle means the scene is not yet attached. On that first call kuruEngineWrapper
        // must be non-null, or the !! throws.
        if (sceneWrapper.engineHandle == 0L) {
            sceneWrapper.engineHandle = kuruEngineWrapper!!.kuruEngineHandle
        }
        // Runs again on every call until the scene reports valid, so a failed build is retried.
        if (!sceneWrapper.isValid) {
            kuruEngineWrapper?.updateCustomKuruConfig(stickerId)
            kuruEngineWrapper?.activateSticker(stickerId)
            sceneWrapper.buildImageSeg()
        }
    }

    override fun drawFrame(glTextureId: Int, timestamp: Long): Int {
        val wrapper = engineWrapper ?: return glTextureId
        if (sceneWrapper.isValid) {
            wrapper.activateSticker(stickerId)
            if (useFrameBuffer) {
                // The frame buffer is resized to bufferSize before binding, so the viewport below
                // matches its storage.
                frameBuffer?.onOutputSizeChanged(bufferSize.width, bufferSize.height)
                frameBuffer!!.bind()
                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                // The engine's scene frame buffer must point at this texture before renderScene
                // draws into it.
                wrapper.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
                sceneWrapper.renderScene(glTextureId, bufferSize.width, bufferSize.height)

                // Neither flag is ever reset, so readySignal fires at most once per instance, on
                // the first render after an accepted segmentImage.
                if (segmentationPending && !segmentationDone) {
                    segmentationDone = true
                    readySignal.onNext(Unit)
                }

                wrapper.notifyEndOfRenderStickerConfig()

                // The post-processor draws the unbound texture with identity matrices, but the
                // frame-buffer texture itself is returned.
                val outTexId: Int = frameBuffer!!.unbindAndGetTexture()
                val helpers: GlUtil.Helpers = GlUtil.Helpers
                postProcessor.draw(
                    outTexId,
                    helpers.identityMatrix,
                    helpers.identityMatrix
                )
                frameDoneSignal.onNext(Unit)
                return outTexId
            }
            // Without the frame buffer the scene still renders, frameBuffer must still be set, and
            // the input id is returned.
            wrapper.bufferCache.setSceneFrameBuffer(frameBuffer!!.textureId)
            sceneWrapper.renderScene(glTextureId, bufferSize.width, bufferSize.height)
            wrapper.notifyEndOfRenderStickerConfig()
        }
        return glTextureId
    }

    override fun compareTo(other: FrameLayer): Int = super.compareTo(other)

    override fun getInputSize(): SizeCompat = outputSize

    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        postProcessor.setViewport(width, height)
    }

    fun isReady(): Boolean = sceneWrapper.isValid

    fun getReadySignal(): Subject<Unit> {
        return readySignal
    }

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        postProcessor.allocate(width, height)
    }

    override fun release() {
        sceneWrapper.release()
        postProcessor.release()
        Log.d(logTag, "release")
    }

    /**
     * Returns -1 until the post-processor has allocated a texture.
     */
    fun getMaskTextureId(): Int = postProcessor.texture?.textureId ?: -1

    fun getFrameDoneSignal(): Subject<Unit> {
        return frameDoneSignal
    }

    fun canUndoSegmentation(): Boolean = sceneWrapper.isSegUndoable()

    fun canRedoSegmentation(): Boolean = sceneWrapper.isSegRedoable()

    /**
     * EDIT_FIRST is set before processing. A -1 result means the bitmap was rejected, so pending
     * stays false and no ready event follows.
     */
    fun segmentImage(bitmap: Bitmap) {
        engineWrapper?.activateSticker(stickerId)
        setSegEditMode(SegmentationViewModel.EditMode.EDIT_FIRST)
        if (sceneWrapper.processNalbiImageSegmentation(bitmap, true) != -1) {
            segmentationPending = true
        }
    }

    fun requestSegmentation(
        isSegPreview: Boolean,
        isOneTimeEditor: Boolean,
        id: String,
        useMaskoutStorage: Boolean = false
    ): SegmentationResultInfo {
        // isSegPreview takes precedence over isOneTimeEditor, and id is used only for the two
        // non-preview directories.
        val dstFileDir = if (isSegPreview) {
            StoragePaths.segPath
        } else if (isOneTimeEditor) {
            ProjectPaths.templateDir(id)
        } else {
            ProjectPaths.projectDir(id)
        }
        return sceneWrapper.requestSaveSegmentationResult(
            dstFileDir,
            SegmentationResultInfo(),
            useMaskoutStorage
        )
    }

    fun setBrushMode(brushMode: SegmentationViewModel.BrushType) {
        // The enum ordinal is passed to the scene, so reordering BrushType or EditMode values
        // changes which mode the scene receives.
        sceneWrapper.setBrushType(brushMode.ordinal)
    }

    fun setBrushScale(scale: Float) {
        sceneWrapper.setBrushScale(scale)
    }

    fun setSegEditMode(segMode: SegmentationViewModel.EditMode) {
        sceneWrapper.setSegEditAction(segMode.ordinal)
    }

    fun undoBrush() {
        sceneWrapper.undoSegBrush()
    }

    fun redoBrush() {
        sceneWrapper.redoSegBrush()
    }

    companion object {
        /**
         * Shared by all instances. The first gets largeLimit, the second largeLimit + 1, and so
         * on.
         */
        private var sceneIdSeed: Int = 0

        // Sticker ids are a fixed base plus a per-instance sequence number.
        fun nextId(): Long = StoragePaths.largeLimit + sceneIdSeed++
    }
}
