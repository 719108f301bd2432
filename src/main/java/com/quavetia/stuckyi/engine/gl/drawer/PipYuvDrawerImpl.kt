package com.quavetia.stuckyi.engine.gl.drawer

import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.media.model.PipMaskData
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.DrawerTrimState
import unnamed.FrameBufferPool2
import unnamed.NamedFrameCache
import unnamed.PreviewFrameCache
import unnamed.Renderable
import unnamed.ShaderRenderer
import unnamed.ShaderRenderer2
import unnamed.ImageTextureCache

/**
 * The drawer of a picture-in-picture trim. The media itself (decoding, YUV conversion, crop and
 * transform) is drawn by MediaFrameDrawer; this class holds what a pip layer adds on top: its place
 * on the base media (pipTransform, baseMediaSize/Type, templateOriginRatio), its mask, the caches
 * EngineController hands it, the trim expressions of its effects, and the pass drawers the mask
 * passes in PipYuvDrawer.kt reach through the companion accessors.
 *
 * Not composed yet: the pip placement, blend and mask passes are stored here but drawFrame still
 * draws the media as MediaFrameDrawer does (full output).
 */
class PipYuvDrawer internal constructor(
    private val trim: PipTrim,
    private val previewFrameCache: PreviewFrameCache?
) : MediaFrameDrawer() {

    private var pipTransform: PipTransform = PipTransform()
    private var baseMediaSize: SizeCompat = SizeCompat(0, 0)
    private var baseMediaType: MediaItemType = MediaItemType.VIDEO
    private var templateOriginRatio: Double? = null
    private var useSplitPreview: Boolean = false
    private var pipFramebufferPool: FrameBufferPool2? = null
    private var multiInputFrameProvider: NamedFrameCache? = null
    private var trimExpressions: List<DrawerTrimExpression>? = null
    private var externalFrameSource: DrawerTrimState? = null
    private var pipMaskData: PipMaskData = PipMaskData()

    lateinit var alphaImageTextureProvider: ImageTextureCache
        private set

    private var sourceDrawer: ShaderRenderer? = null
    private var pipDrawer: ShaderRenderer? = null
    private var overlayRenderer: ShaderRenderer2? = null
    private var layerDrawer: CenterGradientDrawer? = null
    private var blendDrawer: DualCenterGradientDrawer? = null

    fun setVideoTransform(value: VideoTransform) {
        applyTransform(value)
    }

    fun setPipTransform(value: PipTransform) {
        pipTransform = value
    }

    fun setBaseMediaSize(value: SizeCompat) {
        baseMediaSize = value
    }

    fun setBaseMediaType(value: MediaItemType) {
        baseMediaType = value
    }

    fun setTemplateOriginRatio(value: Double?) {
        templateOriginRatio = value
    }

    fun setUseSplitPreview(value: Boolean) {
        useSplitPreview = value
    }

    @JvmName("attachFramebufferPool")
    fun setFramebufferPool(pool: FrameBufferPool2) {
        pipFramebufferPool = pool
        framebufferPool = pool
    }

    fun setAlphaImageTextureProvider(provider: ImageTextureCache) {
        alphaImageTextureProvider = provider
    }

    fun setMultiInputFrameProvider(provider: NamedFrameCache?) {
        multiInputFrameProvider = provider
    }

    fun setTrimExpressions(expressions: List<DrawerTrimExpression>?) {
        trimExpressions = expressions
    }

    fun setExternalFrameSource(source: DrawerTrimState?) {
        externalFrameSource = source
    }

    /**
     * Returns drawer when it is already set up at width x height; otherwise provider makes a new
     * one (and installs it on this drawer), which is allocated at that size.
     */
    fun prepareDrawer(drawer: Renderable?, width: Int, height: Int, provider: () -> Renderable): Renderable {
        if (drawer != null && drawer.isInitialized && drawer.width == width && drawer.height == height) {
            return drawer
        }
        drawer?.release()
        val created = provider()
        created.setViewport(width, height)
        created.prepare()
        return created
    }

    override fun release() {
        sourceDrawer?.release()
        sourceDrawer = null
        pipDrawer?.release()
        pipDrawer = null
        overlayRenderer?.release()
        overlayRenderer = null
        layerDrawer = null
        blendDrawer = null
        super.release()
    }

    companion object {
        fun create(trim: PipTrim, previewFrameCache: PreviewFrameCache?): PipYuvDrawer {
            val source = trim.source
            val drawer = PipYuvDrawer(trim, previewFrameCache)
            drawer.setSize(source.srcSize)
            drawer.setPreviewSize(source.outSize)
            drawer.setRotation(source.rotation)
            drawer.setVideoTransform(source.transform)
            drawer.setPipTransform(source.pipTransform)
            drawer.setBaseMediaSize(source.baseMediaSize)
            drawer.setBaseMediaType(source.baseMediaType)
            drawer.setTemplateOriginRatio(source.templateOriginRatio)
            drawer.pipMaskData = source.maskData
            return drawer
        }

        fun maskDataOf(owner: PipYuvDrawer): PipMaskData = owner.pipMaskData

        fun sourceDrawerOf(owner: PipYuvDrawer): ShaderRenderer? = owner.sourceDrawer

        fun setSourceDrawer(owner: PipYuvDrawer, drawer: ShaderRenderer?) {
            owner.sourceDrawer = drawer
        }

        fun pipDrawerOf(owner: PipYuvDrawer): ShaderRenderer? = owner.pipDrawer

        fun setPipDrawer(owner: PipYuvDrawer, drawer: ShaderRenderer?) {
            owner.pipDrawer = drawer
        }

        fun overlayRendererOf(owner: PipYuvDrawer): ShaderRenderer2? = owner.overlayRenderer

        fun setOverlayRenderer(owner: PipYuvDrawer, renderer: ShaderRenderer2?) {
            owner.overlayRenderer = renderer
        }

        fun layerDrawerOf(owner: PipYuvDrawer): CenterGradientDrawer? = owner.layerDrawer

        fun blendDrawerOf(owner: PipYuvDrawer): DualCenterGradientDrawer? = owner.blendDrawer

        fun scratchMatrixOf(owner: PipYuvDrawer): FloatArray = owner.scratchMatrix
    }
}
