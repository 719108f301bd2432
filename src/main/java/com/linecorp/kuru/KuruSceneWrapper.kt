/*
 * Wraps a native scene handle and exposes build, render, transform, script and image-segmentation
 * operations on it. Each build method stores the native result in handle, and the other methods
 * pass that handle back to native code, mostly inside KuruEngine.runWithSafeState blocks.
 * Rendering, transform, blur and detail calls require isValid, which needs both handle and
 * engineHandle to be non-zero; otherwise they return early or pass the input through. release
 * frees the native scene and zeroes handle, so a scene must be built again before it renders
 * anything.
 */
package com.linecorp.kuru

import android.graphics.Bitmap
import android.util.Log
import com.linecorp.kuru.attribute.Releasable
import com.linecorp.kuru.utils.HandyProfiler
import com.linecorp.kuru.utils.KuruLogging
import com.quavetia.plugin.media.model.ImageDetailParam
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.SegmentationItem
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.SegmentationResultInfo

class KuruSceneWrapper : Releasable {
    companion object {
        /**
         * Shared instance with both handles at 0, so isValid is false: renderScene returns its
         * input texture unchanged and release returns at once.
         */
        val NULL = KuruSceneWrapper()
        val TAG = KuruSceneWrapper::class.java.simpleName
    }

    /**
     * Never assigned in this class, so isValid stays false until a caller sets this in addition to
     * running a build method.
     */
    var engineHandle: Long = 0
    var handle: Long = 0
    val isValid: Boolean
        get() = handle != 0L && engineHandle != 0L
    /**
     * Node ids added by issueNodeId; being a set, issuing the same handle and item pair twice
     * keeps one entry.
     */
    private val transformableNodeIds = mutableSetOf<String>()

    private external fun buildScene(): Long
    private external fun buildCustomFilterScene(): Long
    private external fun buildGaussianBlurScene(): Long
    private external fun buildSceneByContent(contentRootDir: String, item: StickerItem): Long
    private external fun buildSceneByContentsAndRootDirs(
        contentRootDirs: Array<String>,
        stickerItem: Array<StickerItem>,
        segItems: Array<SegmentationItem>
    ): Long

    private external fun releaseScene(handle: Long)
    private external fun internalRenderScene(
        sceneHandle: Long,
        inputTexture: Int,
        width: Int,
        height: Int
    ):
            Int

    private external fun internalRenderSceneWithOwnDistortion(
        sceneHandle: Long,
        inputTexture: Int,
        width: Int,
        height: Int
    ):
            Int

    private external fun transformNode(
        sceneHandle: Long,
        translateX: Float,
        translateY: Float,
        scaleX: Float,
        scaleY: Float,
        rotationZ: Float
    )

    private external fun runScript(
        handle: Long,
        scriptCode: String
    )

    external fun getNumStickerObjects(
        sceneHandle: Long
    ): Int

    /**
     * Joins the handle and the item id with a "_" separator. For example, handle 12 and itemId 3 give
     * "12_3". Each issued id is kept so that hasNodeId returns true for it, and the set is never
     * cleared, not even on release.
     */
    fun issueNodeId(handle: Long, itemId: Int): String {
        // Uses the handle parameter, not the handle field, so ids can be issued for any scene
        // handle.
        buildString {
            append(handle)
            append('_')
            append(itemId)
        }.also { nodeId ->
            transformableNodeIds += nodeId
            // The return inside also exits issueNodeId after the id has been recorded, so
            // hasNodeId is already true for it when the caller gets it.
            return nodeId
        }
    }

    fun hasNodeId(nodeId: String): Boolean = transformableNodeIds.contains(nodeId)

    /**
     * Any handle from a previous build is overwritten without being released; the profiler logs
     * the new handle after the native call returns.
     */
    fun build() {
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildScene()
            }
            tockWithInfo("===[+] Scene.build $handle")
        }
    }

    fun buildCustomFilter() {
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildCustomFilterScene()
            }
            tockWithInfo("===[+] Scene.build customFilter $handle")
        }
    }

    fun buildGaussianBlur() {
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildGaussianBlurScene()
            }
            tockWithInfo("===[+] Scene.build GaussianBlur $handle")
        }
    }

    fun buildByContent(
        path: String,
        item: StickerItem
    ) {
        Log.d(TAG, "buildByContent")
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildSceneByContent(path, item)
            }
            tockWithInfo("===[+] Scene.buildByContent $handle")
        }
    }

    /**
     * Paths and sticker items go to native code as arrays in list order, and sizes are not checked
     * against each other. The segmentation array holds only SEGMENTATION items. For example, three
     * stickers where only the second is SEGMENTATION with a null segmentationItem give a
     * one-element array holding SegmentationItem.NULL.
     */
    fun buildByContents(
        paths: List<String>,
        stickerItems: List<StickerItem>,
    ) {
        Log.d(TAG, "buildByContents ${stickerItems.size}")
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildSceneByContentsAndRootDirs(
                    paths.toTypedArray(),
                    stickerItems.toTypedArray(),
                    stickerItems.filter { it.drawType == DrawType.SEGMENTATION }
                        .map { item -> item.segmentationItem ?: SegmentationItem.NULL }
                        .toTypedArray()
                )
            }
            tockWithInfo("===[+] Scene.buildByContents $handle")
        }
    }

    /**
     * Builds through ImageSegNative rather than this class's own external builders, but still
     * stores the result in handle like the other builds.
     */
    fun buildImageSeg() {
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                handle = buildImageSegScene()
            }
            tockWithInfo("===[+] Scene.build imageSeg $handle")
        }
    }

    override fun release() {
        // Returns early when already released or never built, so calling release twice frees the
        // native scene only once.
        if (!isValid) return
        HandyProfiler(KuruLogging.CUR_LOG).run {
            try {
                releaseScene(handle)
            } finally {
                tockWithInfo("===[-] Scene.release $handle")
                // Runs in finally after logging, so handle is zeroed even if releaseScene throws,
                // and the log still shows the handle that was released.
                handle = 0
            }

        }
    }

    fun renderScene(
        inputTexture: Int,
        width: Int,
        height: Int
    ): Int {
        // An invalid scene passes the input texture through, so a caller's render chain keeps
        // working with no effect applied.
        if (!isValid) {
            return inputTexture
        }
        // The array lets the lambda hand back the native result; it starts at 0, which is what is
        // returned if the block never assigns it.
        var outputTexture = IntArray(1)
        KuruEngine.runWithSafeState {
            outputTexture[0] = internalRenderScene(
                sceneHandle = handle,
                inputTexture = inputTexture,
                width = width,
                height = height,
            )
        }
        return outputTexture[0]
    }

    /**
     * Same flow as renderScene, calling the native entry point for the scene's own distortion;
     * also returns 0 if the block never assigns the output.
     */
    fun renderSceneWithOwnDistortion(
        inputTexture: Int,
        width: Int,
        height: Int
    ): Int {
        if (!isValid) {
            return inputTexture
        }
        val outputTexture = IntArray(1)
        KuruEngine.runWithSafeState {
            outputTexture[0] = internalRenderSceneWithOwnDistortion(
                sceneHandle = handle,
                inputTexture = inputTexture,
                width = width,
                height = height,
            )
        }
        return outputTexture[0]
    }

    /**
     * The defaults are an identity transform: no translation, unit scale and no rotation, so
     * transform() with no arguments passes those values to the native node.
     */
    fun transform(
        translateX: Float = 0f,
        translateY: Float = 0f,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        rotationZ: Float = 0f
    ) {
        if (!isValid) {
            return
        }
        KuruEngine.runWithSafeState {
            transformNode(
                sceneHandle = handle,
                translateX = translateX,
                translateY = translateY,
                scaleX = scaleX,
                scaleY = scaleY,
                rotationZ = rotationZ,
            )
        }
    }

    /**
     * No isValid check here, so the script is sent with whatever handle holds, including 0; the
     * member call resolves to the private external overload taking a handle.
     */
    fun runScript(
        scriptCode: String
    ) {
        HandyProfiler(KuruLogging.CUR_LOG).run {
            KuruEngine.runWithSafeState {
                runScript(
                    handle = handle,
                    scriptCode = scriptCode,
                )
            }
            tockWithInfo("=== runLuaCode $handle")
        }
    }

    //////////////////////////
    /// Image Segmentation ///
    //////////////////////////

    private fun buildImageSegScene(): Long = ImageSegNative.buildScene()

    /**
     * Only sceneHandle and bitmap reach ImageSegNative.process; shouldStickerExist is accepted but
     * not passed on.
     */
    fun processImageSegmentation(
        sceneHandle: Long,
        bitmap: Bitmap,
        shouldStickerExist: Boolean
    ): Int = ImageSegNative.process(sceneHandle, bitmap)

    external fun addImageSegSticker(
        sceneHandle: Long,
        bitmap: Bitmap
    ): Int

    external fun setImageSegBackground(
        sceneHandle: Long,
        bitmap: Bitmap
    ): Int

    external fun removeImageSegBackground(
        sceneHandle: Long
    )

    /**
     * Skipped on an invalid scene; otherwise the same-named external overload with an explicit
     * handle receives the intensity.
     */
    fun setGaussianBlurIntensity(
        intensity: Float
    ) {
        if (!isValid) {
            return
        }
        KuruEngine.runWithSafeState {
            setGaussianBlurIntensity(
                sceneHandle = handle,
                intensity = intensity
            )
        }
    }

    external fun setGaussianBlurIntensity(
        sceneHandle: Long,
        intensity: Float
    )

    external fun setImageDetailParam(sceneHandle: Long, imageDetailParam: ImageDetailParam)

    fun setImageDetailParam(
        imageDetailParam: ImageDetailParam
    ) {
        if (!isValid) {
            return
        }

        KuruEngine.runWithSafeState {
            setImageDetailParam(
                sceneHandle = handle,
                imageDetailParam = imageDetailParam
            )
        }
    }

    /**
     * Brush type, brush scale, undo, redo and edit-action wrappers all read the current handle
     * inside runWithSafeState without an isValid check.
     */
    fun setBrushType(
        type: Int
    ) {
        KuruEngine.runWithSafeState {
            setImageSegBrushType(
                sceneHandle = handle,
                type = type
            )
        }
    }

    fun setImageSegBrushType(
        sceneHandle: Long,
        type: Int
    ) = ImageSegNative.setBrushType(sceneHandle, type)

    fun setBrushScale(
        scale: Float
    ) {
        KuruEngine.runWithSafeState {
            setImageSegBrushScale(
                sceneHandle = handle,
                scale = scale
            )
        }
    }

    fun setImageSegBrushScale(
        sceneHandle: Long,
        scale: Float
    ) = ImageSegNative.setBrushScale(sceneHandle, scale)

    external fun setImageSegCutoutBrushColor(
        sceneHandle: Long,
        r: Float,
        g: Float,
        b: Float
    )

    fun undoSegBrush() {
        KuruEngine.runWithSafeState {
            undoImageSegBrush(handle)
        }
    }

    fun undoImageSegBrush(sceneHandle: Long): Boolean = ImageSegNative.undo(sceneHandle)

    /**
     * Returns false if the block never assigns result; otherwise it reports
     * ImageSegNative.isUndoable for the current handle.
     */
    fun isSegUndoable(): Boolean {
        var result = false
        KuruEngine.runWithSafeState {
            result = isImageSegBrushUndoable(handle)
        }
        return result
    }

    fun isImageSegBrushUndoable(sceneHandle: Long): Boolean = ImageSegNative.isUndoable(sceneHandle)

    fun redoSegBrush() {
        KuruEngine.runWithSafeState {
            redoImageSegBrush(handle)
        }
    }

    fun redoImageSegBrush(sceneHandle: Long) = ImageSegNative.redo(sceneHandle)

    /**
     * Same pattern as isSegUndoable, using ImageSegNative.isRedoable and false as the fallback.
     */
    fun isSegRedoable(): Boolean {
        var result = false
        KuruEngine.runWithSafeState {
            result = isImageSegBrushRedoable(handle)
        }
        return result
    }

    fun isImageSegBrushRedoable(sceneHandle: Long): Boolean = ImageSegNative.isRedoable(sceneHandle)

    fun setImageSegEditAction(sceneHandle: Long, mode: Int) = ImageSegNative.setEditAction(sceneHandle, mode)

    fun setSegEditAction(
        mode: Int
    ) {
        KuruEngine.runWithSafeState {
            setImageSegEditAction(handle, mode)
        }
    }

    fun requestSaveResultImage(
        sceneHandle: Long,
        baseDir: String,
        info: SegmentationResultInfo,
        cropResult: Boolean
    ): SegmentationResultInfo = ImageSegNative.save(sceneHandle, baseDir, info, cropResult)

    /**
     * Starts from the given info, so the caller gets its own info back if the block never replaces
     * it with the native save result.
     */
    fun requestSaveSegmentationResult(
        baseDir: String,
        info: SegmentationResultInfo,
        cropResult: Boolean
    ): SegmentationResultInfo {
        var result = info
        KuruEngine.runWithSafeState {
            result = requestSaveResultImage(
                sceneHandle = handle,
                baseDir = baseDir,
                info = info,
                cropResult = cropResult
            )
        }
        return result
    }

    /**
     * Returns -1 if the block never assigns result; otherwise it returns the Int from
     * processImageSegmentation for the current handle.
     */
    fun processNalbiImageSegmentation(
        bitmap: Bitmap,
        shouldStickerExist: Boolean
    ): Int {
        var result = -1
        KuruEngine.runWithSafeState {
            result = processImageSegmentation(handle, bitmap, shouldStickerExist)
        }
        return result
    }
}
