/*
 * Draws a still image through an inner SceneSegDrawer and, the first time a source path is drawn,
 * segments that image and caches the resulting mask. setDataBeforeDraw stores the engine, frame
 * buffer and buffer size and passes them on to the scene drawer, which builds its scene there.
 * drawFrame then decodes the source with Glide, scales it to fit the buffer, segments it, and
 * records the mask path in segResults. On later frames the mask is registered and bound with the
 * engine's image texture provider. setMediaInfo must be called before drawFrame does any of this;
 * release unbinds every cached key.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.SegmentationResultInfo
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.ShaderRenderer
import unnamed.TextureCache4
import unnamed.TrimChangeListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

class ImageSegDrawer(
    useFrameBuffer: Boolean = true
) : FrameLayer, FrameBufferRenderer, TrimChangeListener {

    override fun getOrder(): Int = 0

    private var frameBuffer: GroupFrameBuffer? = null
    private var engineWrapper: KuruEngineWrapper? = null

    private var mediaInfo: MediaPlayInfo? = null

    /**
     * Set by setPreviewSize and returned from getOutputSize, while outputSize is set by
     * setDisplaySize and returned from getInputSize.
     */
    private var inputSize: SizeCompat = SizeCompat(0, 0)
    private var outputSize: SizeCompat = SizeCompat(0, 0)
    private var bufferSize: Size = Size()

    private val sceneDrawer: SceneSegDrawer = SceneSegDrawer()
    private val overlayDrawer: ShaderRenderer = ShaderRenderer()

    /**
     * Keyed by source file path, holding the mask info and the fit size used to segment it. An
     * entry is added only when a mask came back, so segmentation runs once per path and a failed
     * attempt is retried on the next frame.
     */
    private val segResults: MutableMap<String, Pair<SegmentationResultInfo.Info, SizeCompat>> =
        mutableMapOf()

    private val mvpMatrix = FloatArray(16)

    /**
     * Shrinks screenSize to the aspect ratio of outResolution using integer division. For a
     * 1920x1080 output and a 1000x1000 screen, the height becomes 1000*1080/1920 = 562, giving
     * 1000x562. For a 1000x400 screen, 562 exceeds 400, so the width drops by (162*1920)/1080 =
     * 288, giving 712x400. A 0x0 screen yields 0x0.
     */
    private fun computeFitSize(videoInfo: MediaPlayInfo, screenSize: SizeCompat): SizeCompat {
        var targetScreenW = screenSize.width
        var targetScreenH = screenSize.height
        val outResolution: SizeCompat = videoInfo.videoResolution.outResolution
        val wScale: Int
        val hScale: Int
        if (outResolution.width > outResolution.height) {
            wScale = (targetScreenW * outResolution.height) / outResolution.width
            if (wScale > targetScreenH) {
                targetScreenW -= ((wScale - targetScreenH) * outResolution.width) / outResolution.height
            } else targetScreenH = wScale
        } else {
            hScale = (targetScreenH * outResolution.width) / outResolution.height
            if (hScale > targetScreenW) {
                targetScreenH -= ((hScale - targetScreenW) * outResolution.height) / outResolution.width
            } else targetScreenW = hScale
        }
        return SizeCompat(targetScreenW, targetScreenH)
    }

    /**
     * Overwrites the file at filePath with itself rotated by 360 minus outRotation degrees, for
     * example 270 for 90. Nothing happens when the angle is 0.
     */
    private fun rotateImageFile(filePath: String, videoInfo: MediaPlayInfo) {
        val angle = videoInfo.videoResolution.outRotation.rotation
        if (angle != 0) {
            ImageUtils.apply {
                val bitmap = decodeUriBitmap(
                    PluginConfig.appContext,
                    FileUri.getOrCreate(filePath).uri
                )
                val r = rotateBitmap(bitmap, 360 - angle)
                saveBitmap(r, filePath)
            }
        }
    }

    /**
     * Size, rotation and trim changes are ignored by this drawer.
     */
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
        // The scene drawer builds its scene in this call. Without it isReady stays false and
        // drawFrame exits early.
        sceneDrawer.setDataBeforeDraw(
            kuruEngineWrapper,
            frameBuffer,
            bufferSize,
            isEditing,
            engineLifecycle,
            flexibleFrameBufferData
        )
    }

    override fun drawFrame(glTextureId: Int, timestamp: Long): Int {
        // The scene drawer's returned texture is not used here. The call only drives the scene
        // render and its ready and frame-done signals.
        if (!sceneDrawer.isReady()) return glTextureId
        sceneDrawer.drawFrame(glTextureId, timestamp)

        val wrapper = engineWrapper ?: return glTextureId
        val provider = wrapper.imageTextureProvider ?: return glTextureId
        val videoInfo = mediaInfo ?: return glTextureId
        val key = videoInfo.videoResolution.srcFilePath

        if (segResults[key] == null) {
            // The device level bounds the decode box. Glide's AT_LEAST strategy keeps the bitmap
            // no smaller than that box, and get() blocks this thread until decoding finishes.
            val maxSize = DeviceInfo.getDeviceLevel().maxPhotoEditPreviewLength
            val screenSize = computeFitSize(
                videoInfo,
                SizeCompat(bufferSize.width, bufferSize.height)
            )

            val srcUri = FileUri.getOrCreate(key).uri
            val context = StuckyiApplication.getInstance()
            val originBitmap = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(srcUri)
                .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).downsample(DownsampleStrategy.AT_LEAST))
                .submit(maxSize, maxSize)
                .get()

            // A zero fit size, as from a 0x0 buffer, keeps the decoded bitmap at its original
            // size.
            val targetBitmap = if (screenSize.width > 0 && screenSize.height > 0) {
                Bitmap.createScaledBitmap(
                    originBitmap,
                    screenSize.width,
                    screenSize.height,
                    false
                )
            } else originBitmap

            // This marks segmentation pending only if the scene accepted the bitmap.
            sceneDrawer.segmentImage(targetBitmap)

            // With both flags false the result is saved under the project directory for the media
            // hash, or "0" without media info. Only the first saved entry is used.
            val segMask =
                sceneDrawer.requestSegmentation(
                    false,
                    false,
                    (mediaInfo?.hash ?: 0).toString()
                ).infoList.firstOrNull()

            // The mask file is rotated before its path is cached and written into the media info's
            // video resolution.
            if (segMask != null) {
                rotateImageFile(segMask.path, videoInfo)
                segResults[key] = segMask to screenSize
                videoInfo.videoResolution.imageSegMaskFilePath = segMask.path
            }
        }

        // Once a mask exists, each frame re-reads its size from the file, re-registers the params
        // under the source key and binds them. The bound id becomes sourceTextureId, or -1 without
        // a mask.
        val sourceTextureId = if (segResults[key] != null && mediaInfo != null) {
            val (info, _) = segResults[key]!!
            val imageSize = ImageUtils.getImageSize(
                FileUri.getOrCreate(info.path).uri
            )
            TextureCache4.TextureParams(
                info.path,
                imageSize.width,
                imageSize.height,
                mediaInfo!!,
                info
            ).let { params ->
                provider.putParams(key, params)
                provider.bind(key, params) {}
            }
        } else -1

        // Only in debug rendering is the mask drawn into the frame buffer, flipped vertically by
        // the -1 y scale, and that texture returned. Otherwise the incoming texture passes
        // through.
        return if (DEBUG_RENDER) {
            val fb = frameBuffer
            if (fb != null) {
                fb.bind()
                GLES20.glViewport(0, 0, bufferSize.width, bufferSize.height)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                Matrix.setIdentityM(mvpMatrix, 0)
                Matrix.scaleM(mvpMatrix, 0, 1.0f, -1.0f, 1.0f)
                overlayDrawer.draw(sourceTextureId, mvpMatrix)
                fb.unbindAndGetTexture()
            } else glTextureId
        } else glTextureId
    }

    override fun compareTo(other: FrameLayer): Int = super.compareTo(other)

    override fun getInputSize(): SizeCompat = outputSize

    /**
     * Viewport and size changes fan out to both child renderers, and onSizeChanged also allocates
     * the overlay's storage.
     */
    override fun setViewport(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        sceneDrawer.setViewport(width, height)
        overlayDrawer.setViewport(width, height)
    }

    fun setMediaInfo(mediaInfo: MediaPlayInfo) {
        this.mediaInfo = mediaInfo
    }

    override fun onSizeChanged(width: Int, height: Int) {
        setDisplaySize(SizeCompat(width, height))
        sceneDrawer.onSizeChanged(width, height)
        overlayDrawer.allocate(width, height)
    }

    /**
     * Unbinds each path that got a mask from the provider before releasing the child renderers.
     * segResults itself is not cleared.
     */
    override fun release() {
        segResults.keys.forEach { key ->
            engineWrapper?.imageTextureProvider?.unbind(key)
        }
        sceneDrawer.release()
        overlayDrawer.release()
    }

    companion object {
        // When enabled, the segmentation mask texture is drawn into the frame buffer and returned.
        private val DEBUG_RENDER = false
    }
}
