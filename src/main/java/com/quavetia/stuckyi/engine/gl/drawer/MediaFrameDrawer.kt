/*
 * Turns one clip's decoded media into a layer texture on the GL thread, in two stages.
 * updateYUVData records what the decoder delivered: a ready input frame, a preset texture with a
 * GL job runner, or YUV planes uploaded into mainDrawer. drawFrame picks the source texture,
 * undoes the source orientation, draws it into an aspect-sized buffer and passes it through
 * trimDrawer. drawLayer draws the background into a pooled output-size frame, applies the mask,
 * then either feeds an active trim chain or draws the cropped clip over the background. Setters
 * only raise three atomic dirty flags, which drawFrame and drawLayer consume with getAndSet to
 * rebuild sizes and matrices. framebufferPool must be assigned before any draw, and
 * setDataBeforeDraw must supply the group buffer before masks or trim chains run.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import android.util.Size
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.InputFrame
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.common.isValidRect
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundNone
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MaskData
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.impl.AnimationModelBridge
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.PipMaskData
import com.fendezo.vitacn.R
import unnamed.GaussianBlurDrawer
import unnamed.GaussianBlurShader
import unnamed.GlLayerRenderer
import com.quavetia.plugin.media.codec.common.RunningAverageTimer
import unnamed.FrameBufferPool2
import unnamed.GlJob
import unnamed.GlUtil
import unnamed.setScaledAlpha
import unnamed.ImageTextureCache
import unnamed.ShaderRenderer2
import unnamed.FrameBufferRenderer
import unnamed.FrameLayer
import unnamed.MaskedTextureRenderer
import unnamed.ResourceTextureCache
import unnamed.FrameBuffer
import unnamed.SizeUtil
import unnamed.TextureCache
import unnamed.GlFilterRenderer
import unnamed.TrimController
import unnamed.TrimChangeListener
import unnamed.YuvFrameSink
import unnamed.YuvDrawer
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One layer per clip; getOrder exposes the constructor's order, and the same instance serves as
 * frame sink, trim controller and trim listener.
 */
@Suppress("TooManyFunctions", "LongMethod", "LargeClass")
open class MediaFrameDrawer(
    private val order: Int = 0
) : FrameLayer, YuvFrameSink, TrimController, TrimChangeListener {

    /**
     * Only the HEART, RADIAL and RECTANGLE mask shapes read this cache; while it is null drawMask
     * skips shape drawing and uses the solid fallback.
     */
    private var resourceCache: ResourceTextureCache? = null
    /**
     * Acquired from the pool at output size on each drawLayer call; background, the last blur pass
     * and the cropped clip all draw into it, and it is handed back with unuse before drawLayer
     * returns.
     */
    private var backgroundDrawerFrame: FrameBuffer? = null
    /**
     * Pool frame of aspectSize that drawAspect renders the rotated source into.
     */
    private var aspectFrame: FrameBuffer? = null
    /**
     * Pool frame that the YUV planes are drawn into when no template cache entry is used.
     */
    private var sourceFrame: FrameBuffer? = null
    /**
     * Spec for the group's flexible frame buffer, built by cropForTrim and removed from the group
     * in release.
     */
    var bgFrameBuffer: FrameBufferRenderer.FlexibleFrameBufferData? = null
        private set
    private var scratchFrame: FrameBuffer? = null
    /**
     * hashCode of the DecoderTrim that bgFrameBuffer was sized for; a different trim makes
     * cropForTrim build a new spec.
     */
    private var flexibleBufferHash: Int? = null
    /**
     * Stays false until drawFrame sees both a non-empty source size and a non-empty output size;
     * the drawers are allocated at that moment.
     */
    private var ready: Boolean = false
    /**
     * Crop rectangle of the last non-empty YUV frame; it feeds the crop matrix and the buffer size
     * in restoreRotation.
     */
    private var sourceRect: Rect? = null
    private var rectMatrix: FloatArray? = null
    private var backgroundMatrix: FloatArray? = null
    /**
     * Rebuilt in drawFrame when layoutDirty is set; while it is null, drawAspect returns its input
     * texture unchanged.
     */
    private var transformMatrix: FloatArray? = null
    /**
     * Texture handed over directly by a texture frame; when set it replaces the YUV upload path in
     * drawFrame.
     */
    private var presetTextureId: Int? = null
    /**
     * When set, drawFrame uses its texture id as is and skips every other source path.
     */
    private var inputFrame: InputFrame? = null
    /**
     * Set only by texture frames; drawFrame runs a GL job through it to fetch the current texture.
     */
    private var glJobRunner: GlJob.Runner? = null
    /**
     * Texture and timestamp last taken from the runner; reused whenever the GL job yields no
     * texture.
     */
    private var lastRenderInfo: OesRenderInfo? = null
    /**
     * sourceName of the last YUV frame; drawAlphaImage prefers it over the resolution's file path.
     */
    private var sourcePath: String? = null
    /**
     * Orientation of YUV frames; it is reset to 0 for input or texture frames, and any other value
     * makes restoreRotation redraw the source.
     */
    private var rotationDegrees: Int = 0
    /**
     * Called after each frame that came from the GL job runner.
     */
    private var frameCallback: (() -> Unit)? = null
    /**
     * Group buffer from setDataBeforeDraw; drawMask dereferences it with !!, so it must be set
     * before a mask is drawn.
     */
    private var frameBufferGroup: GroupFrameBuffer? = null
    private var engineContext: EngineContext? = null
    private var anchorInfo: AnchorInfo? = null
    /**
     * Compared with each DecodedFrame's key so that frames of other clips are ignored.
     */
    private var playInfoKey: Int = 0
    private var mediaPlayInfo: MediaPlayInfo? = null
    private var imageCache: ImageTextureCache? = null
    private var imageRenderer: TextureCache? = null
    /**
     * While true, drawFrame keeps the imageRenderer store instead of clearing it.
     */
    private var skipFlush: Boolean = false
    /**
     * Last frame drawn by drawAlphaImage; release returns it to the pool.
     */
    private var alphaBlendFrame: FrameBuffer? = null
    private var isTrimmingFlag: Boolean = false
    /**
     * Path whose texture is currently held in imageCache; it is released when the path changes or
     * in release.
     */
    private var loadedPath: String? = null
    /**
     * Must be assigned before any draw, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var framebufferPool: FrameBufferPool2
    /**
     * Key under which imageRenderer caches this clip's drawn frame.
     */
    private var templateKey: String? = null
    /**
     * Set from each decoded frame; while paused, drawFrame does not clear the imageRenderer store.
     */
    private var paused: Boolean = false
    private var userRotation: Float = 0f
    private var flipMode: Int = 0
    /**
     * These renderers are created on first use by drawMask and released in release.
     */
    private var sourceRenderer: ShaderRenderer2? = null
    private var compositeRenderer: MaskedTextureRenderer? = null
    internal var backgroundRenderer: CenterGradientDrawer? = null
    internal var frameRenderer: DualCenterGradientDrawer? = null
    private var fallbackRenderer: SolidColorDrawer? = null

    /**
     * Size given through setSize; getSrcSize returns it and it stands in until a decoded frame
     * reports inputSize.
     */
    private var sourceSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Preview size; getInputSize returns this value, not inputSize.
     */
    private var outSize: SizeCompat = SizeCompat(0, 0)
    private var rotation: Rotation = Rotation.NORMAL
    /**
     * Output size returned by getOutputSize; it sizes the background, crop, mask and blur buffers.
     */
    private var surfaceSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Fitted source size from updateAspectSize; it sizes the aspect buffer, the masks and the trim
     * crops.
     */
    private var aspectSize: SizeCompat = SizeCompat(0, 0)
    private var transform: VideoTransform = VideoTransform()
    private var fillMode: FillMode = FillMode.PRESERVE_ASPECT_FIT
    private var background: BackgroundData = BackgroundBlur(value = 1.0f)
    private var alignMode: ScaleMode = ScaleMode.FIT
    private var scale: Float = 1f

    /**
     * Holds the uploaded YUV planes; its width and height size the source frame drawn from them.
     */
    private var mainDrawer: YuvDrawer = YuvDrawer(false)
    /**
     * Draws the source through transformMatrix into the aspect buffer.
     */
    private var secondaryDrawer: GlFilterRenderer = GlFilterRenderer(false)
    /**
     * Draws cropped clips for drawCropped, drawWithChain, cropForTrim and cropTexture; each caller
     * sets its viewport first.
     */
    private var cropDrawer: GlLayerRenderer = GlLayerRenderer(false)
    /**
     * Draws image backgrounds and the unblurred background; its width and height set the
     * background viewport.
     */
    private var backgroundDrawer: GlFilterRenderer = GlFilterRenderer(false)
    /**
     * Six Gaussian passes built once by setupDrawers at one eighth of the output size.
     */
    private var blurPasses: ArrayList<GaussianBlurDrawer> = ArrayList()
    /**
     * Intermediate blur frames of one drawBlurBackground call; they are released back to the pool
     * once the chain ends.
     */
    private val pendingFrames: MutableList<FrameBuffer> = ArrayList()
    /**
     * Receives the aspect texture in drawFrame, and also every trim change and engine context.
     */
    private val trimDrawer: KuruSceneDrawer = KuruSceneDrawer()
    private val timer = RunningAverageTimer()

    /**
     * Scratch matrices shared by drawWithChain, drawCropped, cropForTrim and MatrixHelper; each
     * user rebuilds them before drawing.
     */
    private var textureMatrix: FloatArray = FloatArray(16)
    private var viewMatrix: FloatArray = FloatArray(16)
    /**
     * Size reported by the decoder; while it is empty, getProperSrcSize falls back to sourceSize.
     */
    private var inputSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Fill mode used for the background fill matrix that drawLayer rebuilds.
     */
    private var cropFillMode: FillMode = FillMode.PRESERVE_ASPECT_CROP

    // S: layout, T: drawing params, U: input size
    private val layoutDirty = AtomicBoolean(false)
    /**
     * drawFrame consumes layoutDirty to rebuild transformMatrix, drawLayer consumes paramsDirty to
     * rebuild backgroundMatrix, and drawFrame consumes sizeDirty to refit aspectSize and resize
     * viewports; getAndSet makes each change trigger exactly one rebuild.
     */
    private val paramsDirty = AtomicBoolean(false)
    private val sizeDirty = AtomicBoolean(false)

    /**
     * Scratch model matrix for gradient and import backgrounds; it is reset before each use.
     */
    private val modelMatrix: FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    /**
     * One chain per AnimationActionType that has a group trim; insertion order decides which
     * active chain drawLayer picks first.
     */
    private var trimChains: MutableMap<AnimationActionType, KuruMultiInputDrawerChain> = LinkedHashMap()
    internal val scratchMatrix: FloatArray by lazy { FloatArray(16) }
    private val drawMatrix: FloatArray by lazy { FloatArray(16) }
    private val orthoMatrix: FloatArray by lazy { FloatArray(16) }
    /**
     * Group textures retained during one draw; unbindBoundFrames frees them all, and intermediates
     * are removed and unbound as soon as the next step replaces them.
     */
    private var boundFrameIds: MutableSet<Int> = LinkedHashSet()
    internal var maskData: MaskData = MaskData.getEmpty()
    /**
     * Passed to cropDrawer.setEdgeRatio in drawCropped and drawWithChain.
     */
    private var bgAnimationRatio: Int = 100
    /**
     * Mask feathering passes, created on first need by ensurePipLayers.
     */
    private val pipDrawers: MutableList<GaussianBlurDrawer> = ArrayList()
    /**
     * Besides mask placement, it is also used for the plain draws in restoreRotation and
     * drawAlphaImage.
     */
    var maskDrawer: GlFilterRenderer = GlFilterRenderer(false)
    /**
     * maskSizeHalf is half of this and blurRadiusStep is maskSizeHalf / 40; for example, 600 px
     * gives 300 and a step of 7.5.
     */
    private val maskSizePx: Int = 200f.dpToPx(StuckyiApplication.getContext()).toInt()
    private val maskSizeHalf: Int = (maskSizePx * 0.5f).toInt()
    private val blurRadiusStep: Float = maskSizeHalf / 40f
    /**
     * Projection and product matrices rebuilt on every drawCropped call.
     */
    private val projection: FloatArray = FloatArray(16)
    private var mvpMatrix: FloatArray = FloatArray(16)

    /**
     * Passes the proper source size through SizeUtil.rotate with the current rotation.
     */
    private fun getRotatedSrcSize(): SizeCompat {
        val compat = getProperSrcSize()
        return SizeCompat.fromSize(SizeUtil.rotate(compat.width, compat.height, getRotation()))
    }

    /**
     * Prefers the decoder-reported inputSize, and falls back to the configured sourceSize while no
     * frame has set it.
     */
    private fun getProperSrcSize(): SizeCompat {
        return if (inputSize == SizeCompat.empty()) getSrcSize() else inputSize
    }

    /**
     * Redraws the source turned by -rotationDegrees into a pool frame sized for the upright image,
     * reports that size through onResize and returns the new texture. The input id is returned
     * when the rotation is 0 or no frame is available.
     */
    private fun restoreRotation(
        sourceTextureId: Int,
        timestamp: Long,
        onResize: (Int, Int) -> Unit
    ): Int {
        var result = sourceTextureId
        if (rotationDegrees != 0) {
            // recovery rotation
            val scaledWidth: Int
            val scaledHeight: Int
            // Even quarter-turns keep the size and odd ones swap it: 180 gives 180/90 = 2 and
            // keeps a 1920x1080 rect, while 90 or 270 gives 1080x1920. Without a crop rect,
            // mainDrawer's size is used.
            if (rotationDegrees / 90 % 2 == 0) {
                scaledWidth = sourceRect?.width() ?: mainDrawer.width
                scaledHeight = sourceRect?.height() ?: mainDrawer.height
            } else {
                scaledWidth = sourceRect?.height() ?: mainDrawer.height
                scaledHeight = sourceRect?.width() ?: mainDrawer.width
            }
            val currentFrame: FrameBuffer? = framebufferPool.acquire(timestamp, scaledWidth, scaledHeight)
            scratchFrame = currentFrame
            if (currentFrame != null) {
                currentFrame.bind()
                // The viewport is set to the rotated frame's size before drawing, so the whole
                // frame is covered.
                maskDrawer.setViewport(scaledWidth, scaledHeight)
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                GLES20.glViewport(0, 0, currentFrame.width, currentFrame.height)
                Matrix.setIdentityM(scratchMatrix, 0)
                // Turns about the z axis by the negative orientation to undo it.
                Matrix.rotateM(scratchMatrix, 0, -rotationDegrees.toFloat(), 0f, 0f, 1f)
                maskDrawer.draw(sourceTextureId, scratchMatrix)
                currentFrame.unbind()
                framebufferPool.unuse(currentFrame)
                // drawFrame's callback updates inputSize and aspectSize from this size, so the
                // later stages see the upright dimensions.
                onResize(scaledWidth, scaledHeight)
                result = currentFrame.textureId
            }
        }
        return result
    }

    /**
     * Like the other setters, this raises the flags only when the value actually changes, so
     * repeating the same value does not trigger a rebuild.
     */
    private fun setAlign(value: ScaleMode) {
        if (alignMode != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        alignMode = value
    }

    private fun setBackground(value: BackgroundData) {
        if (background != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        background = value
    }

    /**
     * Only the size flag is raised; drawFrame then refits aspectSize and resizes the viewports.
     */
    private fun setInputSize(value: SizeCompat) {
        if (inputSize.width != value.width || inputSize.height != value.height) {
            sizeDirty.set(true)
        }
        inputSize = value
    }

    private fun setFillMode(value: FillMode) {
        if (fillMode != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        fillMode = value
    }

    /**
     * The flip affects both the layout and the background parameters, so both flags are raised.
     */
    private fun setFlip(value: Int) {
        if (flipMode != value) {
            paramsDirty.set(true)
            layoutDirty.set(true)
        }
        flipMode = value
    }

    private fun setScale(value: Float) {
        if (scale != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        scale = value
    }

    private fun setUserRotation(value: Float) {
        if (userRotation != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        userRotation = value
    }

    // Draws into the group buffer at the given size, keeps the texture and restores the buffer size
    private fun drawToBuffer(buffer: GroupFrameBuffer, width: Int, height: Int, draw: () -> Unit): Int {
        // Example: a 1080x1920 group asked for 600x600 is resized, drawn, and then set back to
        // 1080x1920; the returned texture stays retained in boundFrameIds until it is unbound.
        val oldWidth = buffer.width
        val oldHeight = buffer.height
        val resized = !(oldWidth == width && oldHeight == height)
        if (resized) {
            buffer.onOutputSizeChanged(width, height)
        }
        buffer.bind()
        draw()
        val texture = buffer.unbindAndRetain()
        boundFrameIds.add(texture)
        if (resized) {
            buffer.onOutputSizeChanged(oldWidth, oldHeight)
        }
        return texture
    }

    /**
     * Allocates each drawer at its own size: the main drawer at the proper source size, the
     * secondary drawer at aspectSize, and the crop, background and mask drawers at the output
     * size.
     */
    private fun setupDrawers() {
        mainDrawer.allocate(getProperSrcSize().width, getProperSrcSize().height)
        cropDrawer.allocate(getOutputSize().width, getOutputSize().height)
        secondaryDrawer.allocate(aspectSize.width, aspectSize.height)
        backgroundDrawer.allocate(getOutputSize().width, getOutputSize().height)
        maskDrawer.allocate(getOutputSize().width, getOutputSize().height)
        // The blur passes are built only once and alternate their first argument between 0 and 1
        // with growing radii; drawBlurBackground branches on each pass's order.
        if (blurPasses.isEmpty()) {
            blurPasses.add(GaussianBlurDrawer(0, 3f, false, 0, GaussianBlurShader()))
            blurPasses.add(GaussianBlurDrawer(1, 6f, false, 1, GaussianBlurShader()))
            blurPasses.add(GaussianBlurDrawer(0, 6f, false, 2, GaussianBlurShader()))
            blurPasses.add(GaussianBlurDrawer(1, 12f, false, 3, GaussianBlurShader()))
            blurPasses.add(GaussianBlurDrawer(0, 12f, false, 4, GaussianBlurShader()))
            blurPasses.add(GaussianBlurDrawer(1, 15f, false, 5, GaussianBlurShader()))
        }
        for (pass in blurPasses) {
            // One eighth of the output size, for example 1080x1920 gives 135x240, with integer
            // division.
            pass.allocate(getOutputSize().width / 8, getOutputSize().height / 8)
        }
    }

    /**
     * Integer division pairs the indices: indices 0 to 5 give 1, 1, 2, 2, 3, 3 steps, so with a
     * step of 7.5 the radii are 7.5, 7.5, 15, 15, 22.5, 22.5.
     */
    private fun getEvenOffset(index: Int): Float {
        return blurRadiusStep * (index / 2 + 1)
    }

    /**
     * Updates only the viewports; mainDrawer and secondaryDrawer keep the sizes they were
     * allocated with.
     */
    private fun resizeDrawers() {
        cropDrawer.setViewport(getOutputSize().width, getOutputSize().height)
        backgroundDrawer.setViewport(getOutputSize().width, getOutputSize().height)
        maskDrawer.setViewport(getOutputSize().width, getOutputSize().height)
        for (pass in blurPasses) {
            pass.setViewport(getOutputSize().width / 8, getOutputSize().height / 8)
        }
    }

    /**
     * Indices 0 to 5 give 1, 1, 3, 3, 5, 5 steps; with a step of 7.5 the radii are 7.5, 7.5, 22.5,
     * 22.5, 37.5, 37.5.
     */
    private fun getOddOffset(index: Int): Float {
        return blurRadiusStep * (index / 2 * 2 + 1)
    }

    /**
     * Ends a draw by releasing every group texture retained during it.
     */
    private fun unbindBoundFrames() {
        for (id in boundFrameIds) {
            frameBufferGroup?.unbind(id)
        }
        boundFrameIds.clear()
    }

    /**
     * SizeUtil.fitAspect receives the source size both unrotated and rotated, the output size and
     * the rotation; the result sizes the aspect buffer.
     */
    private fun updateAspectSize() {
        val result: Size = SizeUtil.fitAspect(
            getProperSrcSize().toSize(),
            getRotatedSrcSize().toSize(),
            getOutputSize().toSize(),
            getRotation()
        )
        aspectSize = SizeCompat(result.width, result.height)
    }

    private fun isValidSize(compat: SizeCompat): Boolean {
        return compat.width > 0 && compat.height > 0
    }

    /**
     * Equal sizes return early; otherwise the size is stored, which raises sizeDirty, and
     * aspectSize is refitted at once for the current frame.
     */
    private fun onSourceSizeChanged(width: Int, height: Int) {
        if (inputSize.width == width && inputSize.height == height) return
        setInputSize(SizeCompat(width, height))
        updateAspectSize()
    }

    /**
     * Runs beforeDraw first so that backgroundMatrix is current, then fills backgroundDrawerFrame
     * according to the type. NONE, COLOR and BLUR throw IllegalArgumentException when the data
     * class does not match the type; GRADIENT, IMPORT and PATTERN just skip drawing.
     */
    private fun drawBackground(
        inputTextureId: Int,
        sourceTextureId: Int,
        timestamp: Long,
        data: BackgroundData,
        beforeDraw: (() -> Unit)?
    ) {
        beforeDraw?.invoke()
        when (data.type) {
            BackgroundType.NONE -> {
                val none = data as? BackgroundNone
                    ?: throw IllegalArgumentException("Background Type None must have Integer value")
                // NONE carries a color too, so it clears the same way as COLOR.
                drawColorBackground(none.value)
            }
            BackgroundType.COLOR -> {
                val color = data as? BackgroundColor
                    ?: throw IllegalArgumentException("Background Type Color must have Integer value")
                drawColorBackground(color.value)
            }
            BackgroundType.BLUR -> {
                val blur = data as? BackgroundBlur
                    ?: throw IllegalArgumentException("Background Type Blur must have Float value")
                drawBlurBackground(sourceTextureId, timestamp, blur.value)
            }
            BackgroundType.GRADIENT -> {
                val gradient = data as? BackgroundGradientColor
                if (gradient != null) {
                    val textureId = gradient.getTextureId()
                    backgroundDrawerFrame?.bind()
                    GLES20.glViewport(0, 0, backgroundDrawer.width, backgroundDrawer.height)
                    GLES20.glClearColor(1f, 1f, 1f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    Matrix.setIdentityM(modelMatrix, 0)
                    // Flips y and clears to white before drawing the gradient texture across the
                    // whole frame.
                    Matrix.scaleM(modelMatrix, 0, 1f, -1f, 1f)
                    backgroundDrawer.draw(textureId, modelMatrix, GlUtil.identityMatrix)
                    backgroundDrawerFrame?.unbind()
                }
            }
            BackgroundType.IMPORT -> {
                val backgroundImport = data as? BackgroundImport
                if (backgroundImport != null && backgroundImport.isDrawable()) {
                    val textureId = backgroundImport.getTextureId()
                    // Cover fit: for a 1000x500 image on a 1080x1920 view, ratio is 0.5 and
                    // viewRatio is 0.5625, so scaledRatio is 0.28125 and fillScale is 3.556. The y
                    // scale comes to exactly -1 and x overflows.
                    val ratio = backgroundImport.height.toFloat() / backgroundImport.width
                    val targetWidth: Float
                    val targetHeight: Int
                    // A quarter-turned image fills the swapped view size, so width and height
                    // trade places before the ratio is computed.
                    if (backgroundImport.rotation % 180 == 90) {
                        targetWidth = backgroundDrawer.height.toFloat()
                        targetHeight = backgroundDrawer.width
                    } else {
                        targetWidth = backgroundDrawer.width.toFloat()
                        targetHeight = backgroundDrawer.height
                    }
                    val viewRatio = targetWidth / targetHeight
                    val scaledRatio = ratio * viewRatio
                    val fillScale = if (scaledRatio < 1f) 1 / scaledRatio else 1f
                    Matrix.setIdentityM(modelMatrix, 0)
                    // Rotates by the image's rotation before scaling; the negative y scale flips
                    // the texture upright.
                    Matrix.rotateM(modelMatrix, 0, -backgroundImport.rotation.toFloat(), 0f, 0f, 1f)
                    Matrix.scaleM(modelMatrix, 0, fillScale * 1f, ratio * -1f * viewRatio * fillScale, 1f)
                    backgroundDrawerFrame?.bind()
                    GLES20.glViewport(0, 0, backgroundDrawer.width, backgroundDrawer.height)
                    GLES20.glClearColor(0f, 0f, 0f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    backgroundDrawer.draw(textureId, modelMatrix, GlUtil.identityMatrix)
                    backgroundDrawerFrame?.unbind()
                }
            }
            BackgroundType.PATTERN -> {
                val pattern = data as? BackgroundPattern
                if (pattern != null) {
                    val textureId = pattern.textureId
                    // The scale is stretched along the long side of the view. For a 512x512
                    // pattern on a portrait 1080x1920 view, the x scale is 1 * 1.778 and y is -1.
                    if (backgroundDrawer.width > backgroundDrawer.height) {
                        val ratio = pattern.height.toFloat() / pattern.width
                        val viewRatio = backgroundDrawer.width.toFloat() / backgroundDrawer.height
                        Matrix.setIdentityM(modelMatrix, 0)
                        Matrix.scaleM(modelMatrix, 0, 1f, ratio * -1f * viewRatio, 1f)
                    } else {
                        val ratio = pattern.width.toFloat() / pattern.height
                        val viewRatio = backgroundDrawer.height.toFloat() / backgroundDrawer.width
                        Matrix.setIdentityM(modelMatrix, 0)
                        Matrix.scaleM(modelMatrix, 0, ratio * viewRatio, -1f, 1f)
                    }
                    backgroundDrawerFrame?.bind()
                    GLES20.glViewport(0, 0, backgroundDrawer.width, backgroundDrawer.height)
                    GLES20.glClearColor(1f, 1f, 1f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    backgroundDrawer.draw(textureId, modelMatrix, GlUtil.identityMatrix)
                    backgroundDrawerFrame?.unbind()
                }
            }
            else -> {
            }
        }
    }

    /**
     * With a zero value the source is drawn once with a cover-fit matrix. Otherwise each pass
     * feeds the next: the inner passes render into pool frames at pass size, and the last pass
     * draws into backgroundDrawerFrame at the full output viewport.
     */
    private fun drawBlurBackground(textureId: Int, timestamp: Long, blurValue: Float) {
        var inputTexture = textureId
        // Before setupDrawers, or after release has emptied the list, nothing is drawn.
        if (blurPasses.isEmpty()) return
        if (backgroundMatrix == null) {
            backgroundMatrix = FloatArray(16)
        }
        if (blurValue == 0f) {
            // Cover fit: a 1920x1080 aspect on a 1080x1920 output gives ratio 0.5625 and viewRatio
            // 0.5625, so fillScale is about 3.16, x scales by 3.16 and y by 1.
            val ratio = aspectSize.height.toFloat() / aspectSize.width
            val viewRatio = backgroundDrawer.width.toFloat() / backgroundDrawer.height
            val scaledRatio = ratio * viewRatio
            val fillScale = if (scaledRatio < 1f) 1 / scaledRatio else 1f
            Matrix.setIdentityM(backgroundMatrix!!, 0)
            Matrix.scaleM(backgroundMatrix!!, 0, fillScale * 1f, ratio * 1f * viewRatio * fillScale, 1f)
            backgroundDrawerFrame?.bind()
            GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            backgroundDrawer.draw(inputTexture, backgroundMatrix!!, GlUtil.identityMatrix)
            backgroundDrawerFrame?.unbind()
            backgroundDrawerFrame?.textureId
            return
        }
        val startTimeMs = System.currentTimeMillis()
        for (pass in blurPasses) {
            pass.strength = blurValue
            val passOrder = pass.order
            // The first pass reads the full-size source and writes an eighth-size frame.
            if (passOrder == 0) {
                val frame = framebufferPool.acquire(timestamp, pass.width, pass.height)
                frame.bind()
                GLES20.glViewport(0, 0, pass.width, pass.height)
                pass.draw(inputTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
                frame.unbind()
                pendingFrames.add(frame)
                inputTexture = frame.textureId
                continue
            }
            if (passOrder == blurPasses.size - 1) {
                val ratio = aspectSize.height.toFloat() / aspectSize.width
                // Computed from the eighth-size dimensions, for example 135.0 / 240 = 0.5625, with
                // integer division on the height.
                val viewRatio = backgroundDrawer.width.toFloat() / 8 / (backgroundDrawer.height / 8)
                val scaledRatio = ratio * viewRatio
                val fillScale = if (scaledRatio < 1f) 1 / scaledRatio else 1f
                Matrix.setIdentityM(backgroundMatrix!!, 0)
                Matrix.scaleM(backgroundMatrix!!, 0, fillScale * 1f, ratio * 1f * viewRatio * fillScale, 1f)
                backgroundDrawerFrame?.bind()
                GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
                GLES20.glClearColor(1f, 1f, 1f, 1f)
                // The last pass renders straight into the background frame, so its result is not
                // added to pendingFrames.
                inputTexture = pass.draw(inputTexture, backgroundMatrix!!, GlUtil.identityMatrix)
                backgroundDrawerFrame?.unbind()
                backgroundDrawerFrame?.let { inputTexture = it.textureId }
                continue
            }
            val frame = framebufferPool.acquire(timestamp, pass.width, pass.height)
            frame.bind()
            GLES20.glViewport(0, 0, pass.width, pass.height)
            pass.draw(inputTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
            frame.unbind()
            pendingFrames.add(frame)
            inputTexture = frame.textureId
        }
        // The intermediate frames go back to the pool only after the last pass has read them.
        for (frame in pendingFrames) {
            framebufferPool.release(frame)
        }
        pendingFrames.clear()
        if (LOG_LATENCY) {
            Log.d(TAG, "blur latency " + (System.currentTimeMillis() - startTimeMs))
        }
    }

    private fun drawColorBackground(color: Int) {
        backgroundDrawerFrame?.bind()
        // Splits the ARGB int into 0..1 channels for the clear color, so the background is a flat
        // fill.
        GLES20.glClearColor(
            Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
            Color.alpha(color) / 255f
        )
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        backgroundDrawerFrame?.unbind()
    }

    /**
     * Draws the mask shape at its own size, feathers it with blur passes when intensity is
     * non-zero, places it at output size through maskData.calcMatrix, optionally redraws it for
     * inverse, and composites the clip through it. Each intermediate is unbound as soon as it is
     * replaced, and the composite stays retained until unbindBoundFrames.
     */
    private fun drawMask(textureId: Int, transform: VideoTransform, compat: SizeCompat): Int {
        updateOrInit(backgroundRenderer, getOutputSize().width, getOutputSize().height) {
            backgroundRenderer = CenterGradientDrawer(false)
            backgroundRenderer!!
        }
        updateOrInit(frameRenderer, getOutputSize().width, getOutputSize().height) {
            frameRenderer = DualCenterGradientDrawer(false)
            frameRenderer!!
        }
        updateOrInit(compositeRenderer, getOutputSize().width, getOutputSize().height) {
            compositeRenderer = MaskedTextureRenderer(false)
            compositeRenderer!!
        }
        updateOrInit(maskDrawer, getOutputSize().width, getOutputSize().height) {
            maskDrawer = GlFilterRenderer(false)
            maskDrawer
        }
        updateOrInit(fallbackRenderer, getOutputSize().width, getOutputSize().height) {
            fallbackRenderer = SolidColorDrawer(false)
            fallbackRenderer!!
        }
        var maskTexture = -1
        if (maskData.type != MaskType.NONE && resourceCache != null) {
            // Aspect ratio of the given size; it also bounds x in the orthographic projection
            // below.
            val ratio = compat.aspectRatio()
            val shapeWidth = maskData.shapeWidth(getOutputSize().width, maskSizePx)
            val shapeHeight = maskData.shapeHeight(getOutputSize().height, maskSizePx)
            val blurSize = maskSizeHalf
            val shapeScale = maskData.type.maskShapeScaleWithPadding
            var shapeTexture: Int
            when (maskData.type) {
                MaskType.LINEAR -> {
                    shapeTexture = drawToBuffer(frameBufferGroup!!, shapeWidth, shapeHeight, ConfigureShaderPass(shapeWidth, shapeHeight, this))
                    if (maskData.intensity != 0f) {
                        ensurePipLayers()
                        var blurred = shapeTexture
                        // Linear and mirror masks feather with the single pass at index 1, whose
                        // radius is the odd offset for index 1, that is one step.
                        val pass = pipDrawers.getOrNull(1)
                        if (pass != null) {
                            pass.setViewport(blurSize, blurSize)
                            pass.radius = getMaskRadius(maskData.type, 1)
                            val previous = blurred
                            blurred = drawToBuffer(frameBufferGroup!!, blurSize, blurSize) {
                                GLES20.glClearColor(0f, 0f, 0f, 0f)
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                                GLES20.glViewport(0, 0, blurSize, blurSize)
                                // The pass keeps the shape's alpha and feathers it by the mask's intensity.
                                pass.setIncludeAlpha(true)
                                pass.setScaledAlpha(maskData.intensity)
                                pass.draw(blurred, GlUtil.identityMatrix, GlUtil.identityMatrix)
                            }
                            // The unblurred shape is freed right away, so only the feathered
                            // texture stays retained.
                            frameBufferGroup!!.unbind(previous)
                            boundFrameIds.remove(previous)
                        }
                        shapeTexture = blurred
                    }
                }
                MaskType.MIRROR -> {
                    // The band's height follows scaleY, narrowed by the clip's aspect ratio as
                    // MaskData.clampScaleShortSide does for the other shapes.
                    shapeTexture = drawToBuffer(frameBufferGroup!!, shapeWidth, shapeHeight, ConfigureStrokePass(shapeWidth, shapeHeight, this, ratio))
                    if (maskData.intensity != 0f) {
                        ensurePipLayers()
                        var blurred = shapeTexture
                        val pass = pipDrawers.getOrNull(1)
                        if (pass != null) {
                            pass.setViewport(blurSize, blurSize)
                            pass.radius = getMaskRadius(maskData.type, 1)
                            val previous = blurred
                            blurred = drawToBuffer(frameBufferGroup!!, blurSize, blurSize) {
                                GLES20.glClearColor(0f, 0f, 0f, 0f)
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                                GLES20.glViewport(0, 0, blurSize, blurSize)
                                // The pass keeps the shape's alpha and feathers it by the mask's intensity.
                                pass.setIncludeAlpha(true)
                                pass.setScaledAlpha(maskData.intensity)
                                pass.draw(blurred, GlUtil.identityMatrix, GlUtil.identityMatrix)
                            }
                            frameBufferGroup!!.unbind(previous)
                            boundFrameIds.remove(previous)
                        }
                        shapeTexture = blurred
                    }
                }
                // Bitmap shapes are taken from drawables through the resource cache, keyed by
                // mediaPlayInfoKey and resource id, with a loader that decodes and uploads the
                // drawable.
                MaskType.HEART, MaskType.RADIAL, MaskType.RECTANGLE -> {
                    val resId = getMaskResId(maskData.type) ?: return -1
                    var shape = resourceCache!!.acquireTexture(mediaPlayInfoKey, resId) {
                        GlUtil.loadTexture(BitmapFactory.decodeResource(StuckyiApplication.getContext().resources, resId), -1, true)
                    }
                    val resources = StuckyiApplication.getContext().resources
                    // Width over height of the drawable, for example 400x300 gives 1.333; the
                    // negative y scale flips the bitmap, and both axes include the type's padding
                    // scale.
                    val shapeRatio = ImageUtils.getResourceSize(resources, resId).let { it.width.toFloat() / it.height }
                    Matrix.setIdentityM(scratchMatrix, 0)
                    Matrix.scaleM(scratchMatrix, 0, shapeRatio * shapeScale, -shapeScale, 1f)
                    shape = drawToBuffer(frameBufferGroup!!, shapeWidth, shapeHeight, RenderPreviewTarget(shapeWidth, shapeHeight, this, Ref.IntRef().also { it.element = shape }))
                    if (maskData.intensity == 0f) {
                        shapeTexture = shape
                    } else {
                        ensurePipLayers()
                        var blurred = shape
                        var index = 0
                        // All six passes run in sequence, each reading the previous result; index
                        // i uses getMaskRadius, for example RECTANGLE at index 0 with a step of
                        // 7.5 gives 9.
                        for (pass in pipDrawers) {
                            pass.setViewport(blurSize, blurSize)
                            pass.radius = getMaskRadius(maskData.type, index)
                            val previous = blurred
                            blurred = drawToBuffer(frameBufferGroup!!, blurSize, blurSize) {
                                GLES20.glClearColor(0f, 0f, 0f, 0f)
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                                GLES20.glViewport(0, 0, blurSize, blurSize)
                                // The pass keeps the shape's alpha and feathers it by the mask's intensity.
                                pass.setIncludeAlpha(true)
                                pass.setScaledAlpha(maskData.intensity)
                                pass.draw(blurred, GlUtil.identityMatrix, GlUtil.identityMatrix)
                            }
                            frameBufferGroup!!.unbind(previous)
                            boundFrameIds.remove(previous)
                            index++
                        }
                        shapeTexture = blurred
                    }
                }
                else -> shapeTexture = -1
            }
            Matrix.setIdentityM(orthoMatrix, 0)
            // The mask placement from calcMatrix is multiplied by this projection below, so x runs
            // from -ratio to ratio.
            Matrix.orthoM(orthoMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)
            frameBufferGroup!!.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
            maskData.calcMatrix(
                drawMatrix, scratchMatrix, Size(shapeWidth, shapeHeight), getOutputSize().toSize(), compat.toSize(),
                ratio, transform.getFlipScaleX(), transform.getFlipScaleY()
            )
            Matrix.multiplyMM(drawMatrix, 0, orthoMatrix, 0, drawMatrix, 0)
            maskDrawer.draw(shapeTexture, drawMatrix, scratchMatrix)
            val maskResult = frameBufferGroup!!.unbindAndRetain()
            boundFrameIds.add(maskResult)
            maskTexture = maskResult
            // The shape texture is freed only if this class still holds it; -1 was never added.
            if (boundFrameIds.remove(shapeTexture)) {
                frameBufferGroup!!.unbind(shapeTexture)
            }
            // The placed mask is redrawn through sourceRenderer into a fresh output-size buffer,
            // and the mask before this step is unbound inside the draw.
            if (maskData.inverse) {
                maskTexture = drawToBuffer(frameBufferGroup!!, getOutputSize().width, getOutputSize().height) {
                    GLES20.glClearColor(0f, 0f, 0f, 0f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
                    updateOrInit(sourceRenderer, getOutputSize().width, getOutputSize().height) {
                        sourceRenderer = ShaderRenderer2(false)
                        sourceRenderer!!
                    }
                    sourceRenderer!!.draw(maskTexture)
                    if (boundFrameIds.remove(maskTexture)) {
                        frameBufferGroup!!.unbind(maskTexture)
                    }
                }
            }
        }
        // A shape type without a drawing, or a missing resource cache, leaves -1; a solid fallback
        // mask is drawn instead, so the composite below always gets a mask texture.
        if (maskTexture == -1) {
            frameBufferGroup!!.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
            fallbackRenderer!!.draw(-1)
            val fallbackResult = frameBufferGroup!!.unbindAndRetain()
            boundFrameIds.add(fallbackResult)
            maskTexture = fallbackResult
        }
        val usedMask = maskTexture
        frameBufferGroup!!.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
        // The mask texture comes first and the clip second; the result is retained for the caller.
        compositeRenderer!!.drawWithTextures(
            maskTexture, textureId, GlUtil.identityMatrix, GlUtil.identityMatrix, GlUtil.identityMatrix
        )
        val result = frameBufferGroup!!.unbindAndRetain()
        boundFrameIds.add(result)
        // The mask is no longer needed once the composite exists.
        if (boundFrameIds.remove(usedMask)) {
            frameBufferGroup!!.unbind(usedMask)
        }
        return result
    }

    /**
     * Crops the masked source into the group buffer at the given size, then hands it to the chain
     * as "targetTexture" together with the clip's normalized center, scale and rotation; textureId
     * is the background the chain draws over.
     */
    private fun drawWithChain(
        chain: KuruMultiInputDrawerChain,
        textureId: Int,
        sourceTextureId: Int,
        width: Int,
        height: Int,
        timestamp: Long
    ): Int {
        val group = frameBufferGroup ?: return textureId
        MatrixHelper.buildTransformMatrix(
            viewMatrix, textureMatrix, aspectSize, Rotation.NORMAL, userRotation, flipMode, transform,
            getOutputSize()
        )
        // textureMatrix is rebuilt here from the crop translation and scale alone, after
        // buildTransformMatrix has filled viewMatrix.
        Matrix.setIdentityM(textureMatrix, 0)
        Matrix.translateM(textureMatrix, 0, transform.getCropTransX(), transform.getCropTransY(), 0f)
        Matrix.scaleM(textureMatrix, 0, transform.getCropScaleX(), transform.getCropScaleY(), 1f)
        chain.setViewport(getOutputSize().width, getOutputSize().height)
        val oldWidth = group.width
        val oldHeight = group.height
        // A horizontal flip mirrors x and a vertical flip mirrors y; the crop scale is then
        // applied on top.
        val flipX = if (FlipCheck.isFlipHorizontal(transform.flip)) -1f else 1f
        val flipY = if (!FlipCheck.isFlipVertical(transform.flip)) 1f else -1f
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.scaleM(scratchMatrix, 0, flipX, flipY, 1f)
        Matrix.scaleM(scratchMatrix, 0, transform.getCropScaleX(), transform.getCropScaleY(), 1f)
        // Resized to the crop size only for the crop draw, and set back to its old size right
        // after.
        group.onOutputSizeChanged(width, height)
        group.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        cropDrawer.setViewport(width, height)
        cropDrawer.setEdgeRatio(bgAnimationRatio)
        cropDrawer.draw(sourceTextureId, scratchMatrix, textureMatrix)
        val targetTexture = group.unbindAndRetain()
        group.onOutputSizeChanged(oldWidth, oldHeight)
        val surfaceRatio = getOutputSize().width.toFloat() / getOutputSize().height
        val output = chain.drawMultiInput(
            timestamp, textureId, getOutputSize(),
            KuruMultiInputDrawerChain.MultiInputParam(
                targetTexture, "targetTexture", null,
                (unnamed.MatrixHelper.getTranslateX(viewMatrix) / surfaceRatio + 1f) / 2f,
                1f - (unnamed.MatrixHelper.getTranslateY(viewMatrix) + 1f) / 2f,
                transform.scale,
                Math.toRadians(-userRotation.toDouble()).toFloat()
            )
        )
        // The cropped input is freed once the chain has consumed it.
        group.unbind(targetTexture)
        return output
    }

    /**
     * Draws the masked clip over the background frame. The mvp matrix is ortho(-surfaceRatio,
     * surfaceRatio) times the view with the crop scale, and the texture matrix selects the crop
     * window. No glClear is issued, so the background drawn earlier in the frame stays underneath.
     */
    private fun drawCropped(textureId: Int): Int {
        MatrixHelper.buildTransformMatrix(
            viewMatrix, textureMatrix, aspectSize, Rotation.NORMAL, userRotation, flipMode, transform,
            getOutputSize()
        )
        val cropScaleX = transform.getCropScaleX()
        val cropScaleY = transform.getCropScaleY()
        val cropTransX = transform.getCropTransX()
        val cropTransY = transform.getCropTransY()
        val surfaceRatio = getOutputSize().width.toFloat() / getOutputSize().height
        Matrix.scaleM(viewMatrix, 0, cropScaleX, cropScaleY, 1f)
        Matrix.setIdentityM(projection, 0)
        Matrix.setIdentityM(mvpMatrix, 0)
        // For a 1080x1920 output, surfaceRatio is 0.5625, so x spans -0.5625..0.5625 and keeps the
        // clip's proportions.
        Matrix.orthoM(projection, 0, -surfaceRatio, surfaceRatio, -1f, 1f, -1f, 1f)
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, viewMatrix, 0)
        Matrix.setIdentityM(textureMatrix, 0)
        Matrix.translateM(textureMatrix, 0, cropTransX, cropTransY, 0f)
        Matrix.scaleM(textureMatrix, 0, cropScaleX, cropScaleY, 1f)
        backgroundDrawerFrame?.bind()
        GLES20.glClearColor(1f, 1f, 1f, 1f)
        cropDrawer.setViewport(getOutputSize().width, getOutputSize().height)
        cropDrawer.setEdgeRatio(bgAnimationRatio)
        val result = cropDrawer.draw(textureId, mvpMatrix, textureMatrix)
        backgroundDrawerFrame?.unbind()
        // Falls back to cropDrawer's own result when no background frame was acquired.
        return backgroundDrawerFrame?.textureId ?: result
    }

    /**
     * Runs beforeDraw first so that transformMatrix exists, then draws the source through it into
     * an aspectSize pool frame. A -1 input yields the frame's texture with nothing drawn, and a
     * null matrix or a missing frame returns the input id.
     */
    private fun drawAspect(textureId: Int, timestamp: Long, beforeDraw: (() -> Unit)?): Int {
        beforeDraw?.invoke()
        val frame: FrameBuffer? = framebufferPool.acquire(timestamp, aspectSize.width, aspectSize.height)
        aspectFrame = frame
        var result: Int? = null
        if (textureId == -1) {
            frame?.bind()
            GLES20.glViewport(0, 0, aspectSize.width, aspectSize.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            aspectFrame?.unbind()
            aspectFrame?.let { result = it.textureId }
        } else {
            val matrix = transformMatrix
            if (matrix != null) {
                frame?.bind()
                GLES20.glViewport(0, 0, aspectSize.width, aspectSize.height)
                val drawn = secondaryDrawer.draw(textureId, matrix)
                aspectFrame?.unbind()
                result = aspectFrame?.textureId ?: drawn
            }
        }
        aspectFrame?.let { framebufferPool.unuse(it) }
        return result ?: textureId
    }

    /**
     * Builds the six mask feathering passes on first use only, alternating the first argument
     * between 0 and 1 with the shared PipMaskData radius.
     */
    private fun ensurePipLayers() {
        if (pipDrawers.isNotEmpty()) return
        val radius = PipMaskData.maskBlurSize
        for (index in 0 until 6) {
            pipDrawers.add(GaussianBlurDrawer(index % 2, radius, false, index))
        }
    }

    /**
     * Loads a still image into imageCache, keyed by the play info hash and path, and draws it
     * y-flipped into a pool frame of the given size. It returns null when play info, cache or
     * frame is missing.
     */
    private fun drawAlphaImage(compat: SizeCompat, timestamp: Long): Int? {
        val info = mediaPlayInfo ?: return null
        val cache = imageCache ?: return null
        var path = sourcePath
        if (path == null) {
            path = info.videoResolution.filepath
        }
        val previousPath = loadedPath
        // Switching paths releases the texture of the previous path before the new one is
        // obtained.
        if (previousPath != null && previousPath != path) {
            cache.releaseTexture(info.hash, loadedPath!!)
        }
        loadedPath = path
        val imagePath = path
        val texture = cache.obtainTexture(info.hash, path) {
            var bitmap: Bitmap?
            if (sourcePath != null) {
                val imageSize = ImageUtils.getImageSize(FileUri.getOrCreate(imagePath).uri)
                bitmap = runCatching {
                    ImageUtils.decodeUriBitmap(StuckyiApplication.getContext(), FileUri.getOrCreate(imagePath).uri)
                }.getOrNull()
                if (bitmap == null) {
                    bitmap = info.videoResolution.getResizedBitmap(imagePath)
                }
            } else {
                bitmap = info.videoResolution.getResizedBitmap(imagePath)
            }
            val textureId = GlUtil.loadTexture(bitmap, -1, false)
            cache.drawTexture(textureId, bitmap!!.width, bitmap.height)
            textureId
        }
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.scaleM(scratchMatrix, 0, 1f, -1f, 1f)
        maskDrawer.setViewport(compat.width, compat.height)
        val frame: FrameBuffer? = framebufferPool.acquire(timestamp, compat.width, compat.height)
        if (frame == null) return null
        alphaBlendFrame = frame
        frame.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, compat.width, compat.height)
        maskDrawer.draw(texture, scratchMatrix, GlUtil.identityMatrix)
        frame.unbind()
        framebufferPool.unuse(frame)
        return frame.textureId
    }

    /**
     * Compared with notEquals, so setting an equal size leaves the flags alone.
     */
    override fun setSize(value: SizeCompat) {
        if (sourceSize.notEquals(value)) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        sourceSize = value
    }

    /**
     * Only the three bitmap shapes have drawables; other types give null.
     */
    fun getMaskResId(type: MaskType): Int? {
        return when (type) {
            MaskType.HEART -> R.drawable.mask_heart
            MaskType.RADIAL -> R.drawable.mask_radial
            MaskType.RECTANGLE -> R.drawable.mask_square
            else -> null
        }
    }

    override fun setPreviewSize(value: SizeCompat) {
        if (outSize.notEquals(value)) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        outSize = value
    }

    /**
     * LINEAR and MIRROR use odd offsets, HEART uses even offsets, and every other type uses even
     * offsets times 1.2. With a step of 7.5, index 4 gives 37.5 for linear, 22.5 for heart and 27
     * for radial.
     */
    fun getMaskRadius(type: MaskType, index: Int): Float {
        val radius = when (type) {
            MaskType.LINEAR, MaskType.MIRROR -> getOddOffset(index)
            MaskType.HEART -> getEvenOffset(index)
            else -> return getEvenOffset(index) * 1.2f
        }
        return radius * 1.0f
    }

    /**
     * Returns the preview size set through setPreviewSize.
     */
    override fun getInputSize(): SizeCompat = outSize

    fun setImageCache(cache: ImageTextureCache?) {
        imageCache = cache
    }

    /**
     * Changes the output size, so all three flags are raised, including the size refit.
     */
    override fun setDisplaySize(value: SizeCompat) {
        if (surfaceSize.notEquals(value)) {
            layoutDirty.set(true)
            sizeDirty.set(true)
            paramsDirty.set(true)
        }
        surfaceSize = value
    }

    fun setSkipFlush(skip: Boolean) {
        skipFlush = skip
    }

    /**
     * A new rotation marks layout and params, so drawFrame rebuilds transformMatrix on the next
     * frame.
     */
    override fun setRotation(value: Rotation) {
        if (rotation != value) {
            layoutDirty.set(true)
            paramsDirty.set(true)
        }
        rotation = value
    }

    fun setMediaPlayInfo(info: MediaPlayInfo?) {
        mediaPlayInfo = info
    }

    open fun setMediaPlayInfoKey(key: Int) {
        playInfoKey = key
    }

    fun setResourceCache(cache: ResourceTextureCache?) {
        resourceCache = cache
    }

    fun setFrameCallback(callback: (() -> Unit)?) {
        frameCallback = callback
    }

    /**
     * Routes each field through its own setter, so only the parts that actually changed mark the
     * layout and params dirty. maskData and bgAnimationRatio are read on every draw and need no
     * flag.
     */
    fun applyTransform(value: VideoTransform) {
        setFillMode(value.fillMode)
        setBackground(value.backgroundData)
        setAlign(value.align)
        setScale(value.scale)
        setUserRotation(value.userRotationF)
        setFlip(value.flip)
        maskData = value.maskData
        bgAnimationRatio = value.bgAnimationRatio
        transform = value
    }

    fun setImageRenderer(renderer: TextureCache?) {
        imageRenderer = renderer
    }

    /**
     * Accepts only DecoderTrim and always forwards it to trimDrawer. A non-empty motion model
     * syncs one chain per action type: types without a group trim lose their chain, and the others
     * get a chain created if needed and then the saved engine data, the last anchor and the trim.
     * With no motion model, or an empty one, every chain is released.
     */
    override fun onTrimChanged(trim: Trim<*>, timestamp: Long) {
        val decoderTrim = trim as? DecoderTrim ?: return
        trimDrawer.onTrimChanged(trim, timestamp)

        if (decoderTrim.source.motionModel != null) {
            val motionModel: AnimationModelBridge? = decoderTrim.source.motionModel
            if (motionModel?.isEmpty() != true) {
                for (action in AnimationActionType.values()) {
                    val trimData = decoderTrim.source.getMotionDataByType(action.name) as? AnimationData
                    val groupTrim: GroupTrim? = trimData?.trim
                    if (groupTrim == null) {
                        // remove returns the dropped chain so it can be released in the same step.
                        trimChains.remove(action)?.release()
                    } else {
                        // init
                        if (trimChains[action] == null) {
                            trimChains[action] =
                                KuruMultiInputDrawerChain(KuruMultiInputDrawerChain.TrackType.MAIN, groupTrim)
                        }

                        // attach engine
                        engineContext?.let {
                            // Replays the last engine context, so a chain created after
                            // setDataBeforeDraw still gets the engine and buffer.
                            trimChains[action]!!.setDataBeforeDraw(
                                it.engine, it.frameBuffer, it.bufferSize, it.isOverlay, it.config
                            )
                        }

                        // set anchorInfo
                        anchorInfo?.let {
                            // Replays the last anchor from moveTrim onto the chain.
                            trimChains[action]!!.moveTrim(it.time, it.anchor, it.source)
                        }

                        // set trim
                        trimChains[action]!!.onTrimChanged(groupTrim, timestamp)
                    }
                }
                return
            }
        }

        // reset
        if (trimChains.isNotEmpty()) {
            for (chain in trimChains.values) {
                chain.release()
            }
            trimChains.clear()
        }
    }

    /**
     * Keeps the engine data for chains created later, takes the group buffer for mask and chain
     * drawing, and forwards everything to trimDrawer.
     */
    override fun setDataBeforeDraw(
        engine: KuruEngineWrapper?,
        frameBuffer: GroupFrameBuffer?,
        bufferSize: com.linecorp.kuru.impl.Size,
        isOverlay: Boolean,
        config: EngineLifecycle?,
        flexibleBufferSpec: FrameBufferRenderer.FlexibleFrameBufferData?
    ) {
        engineContext = EngineContext(engine, frameBuffer, bufferSize, isOverlay, config)
        frameBufferGroup = frameBuffer
        trimDrawer.setDataBeforeDraw(engine, frameBuffer, bufferSize, isOverlay, config)
    }

    /**
     * Second stage: updates the pool time, acquires the background frame, draws the background and
     * applies the mask. Then either the first active trim chain composes the result or the clip is
     * cropped over the background. Every group texture retained along the way is unbound before
     * returning.
     */
    fun drawLayer(textureId: Int, sourceTextureId: Int, timestamp: Long): Int {
        framebufferPool.onTimeUpdated(timestamp)
        backgroundDrawerFrame = framebufferPool.acquire(timestamp, getOutputSize().width, getOutputSize().height)
        GLES20.glViewport(0, 0, getOutputSize().width, getOutputSize().height)
        // paramsDirty is consumed here, and the lambda runs inside drawBackground before any
        // background is drawn.
        val updateBackground: (() -> Unit)? = if (paramsDirty.getAndSet(false)) ({
            if (backgroundMatrix == null) {
                backgroundMatrix = FloatArray(16)
            }
            MatrixHelper.buildFillMatrix(
                backgroundMatrix!!, null, getProperSrcSize(), getOutputSize(), cropFillMode, userRotation
            )
        }) else null
        drawBackground(textureId, sourceTextureId, timestamp, background, updateBackground)
        val masked = applyMask(textureId)
        // When several chains are active, the earliest inserted one wins.
        val activeChain = trimChains.values.firstOrNull { it.isTrimActive() }
        if (activeChain != null) {
            backgroundDrawerFrame?.let { framebufferPool.unuse(it) }
            val result = drawWithChain(
                activeChain, backgroundDrawerFrame?.textureId ?: textureId, masked,
                aspectSize.width, aspectSize.height, timestamp
            )
            unbindBoundFrames()
            return result
        }
        val result = drawCropped(masked)
        backgroundDrawerFrame?.let { framebufferPool.unuse(it) }
        unbindBoundFrames()
        return result
    }

    /**
     * First stage: it picks the source texture in this priority: input frame, GL job runner, alpha
     * image, preset texture, template cache, and pooled YUV draw. The last two are rotated
     * upright. The result then goes through drawAspect and trimDrawer.
     */
    override fun drawFrame(texId: Int, timestamp: Long): Int {
        val startTimeMs = System.currentTimeMillis()
        framebufferPool.onTimeUpdated(timestamp)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        val width = getOutputSize().width
        val height = getOutputSize().height
        GLES20.glViewport(0, 0, width, height)
        // layoutDirty is consumed here, and the lambda runs inside drawAspect. For a rotation of
        // 90, the matrix turns -90 degrees about z.
        val updateRotation: (() -> Unit)? = if (layoutDirty.getAndSet(false)) ({
            if (transformMatrix == null) {
                transformMatrix = FloatArray(16)
            }
            Matrix.setIdentityM(transformMatrix!!, 0)
            Matrix.rotateM(transformMatrix!!, 0, -getRotation().rotation.toFloat(), 0f, 0f, 1f)
        }) else null

        // The drawers are allocated once, as soon as both sizes are known. Later size changes, or
        // an empty aspectSize, only refit and resize the viewports.
        if (!ready) {
            val srcSize = getSrcSize()
            if (srcSize != SizeCompat.empty() && getOutputSize() != SizeCompat.empty()) {
                updateAspectSize()
                setupDrawers()
                ready = true
                Log.d(
                    TAG, "setupDrawer srcSize ${getSrcSize()}, properSrcSize:${getProperSrcSize()} " +
                        "surfaceSize ${getOutputSize()}, aspectSize $aspectSize"
                )
            }
        } else if (sizeDirty.getAndSet(false) || aspectSize.isEmpty()) {
            updateAspectSize()
            resizeDrawers()
            Log.d(
                TAG, "surfaceResized srcSize ${getSrcSize()}, properSrcSize:${getProperSrcSize()} " +
                    "surfaceSize ${getOutputSize()}, aspectSize $aspectSize"
            )
        }

        val rect = sourceRect
        if (rect != null) {
            // The crop matrix is updated only for a valid rect and a positive input size;
            // otherwise the previous matrix, or identity while none exists, stays in use.
            if (rect.isValidRect() && isValidSize(inputSize)) {
                if (rectMatrix == null) {
                    rectMatrix = FloatArray(16)
                }
                YuvDrawer.computeCropMatrix(sourceRect!!, inputSize.width, inputSize.height, rectMatrix!!)
            }
        }

        var inputTextureId = -1
        val frameInfo = inputFrame
        if (frameInfo != null) {
            inputTextureId = frameInfo.textureId
        } else {
            val runner = glJobRunner
            if (runner != null) {
                // Runs on the GL thread: begin, read the runner's texture, end; a missing runner
                // gives -1.
                val callable = Callable {
                    glJobRunner?.begin()
                    val texture = glJobRunner?.textureId ?: -1
                    glJobRunner?.end()
                    texture
                }
                var textureId: Int
                try {
                    // The GL job runs only for the first frame or after the wait state is
                    // exceeded, with a 100 ms timeout. Otherwise -1 is taken here so that the last
                    // texture is reused; exceptions are logged and treated the same way.
                    val exceededMaxWait = runner.waitState?.isExceeded() == true
                    textureId = if (exceededMaxWait || lastRenderInfo == null) {
                        glJobRunner?.runOnGl(callable, 100L, TimeUnit.MILLISECONDS) as? Int ?: -1
                    } else {
                        -1
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "exception on runJobOnGL: " + e.message)
                    e.printStackTrace()
                    textureId = -1
                }

                if (textureId == -1) {
                    val info = lastRenderInfo
                    if (info != null) {
                        textureId = info.texId
                        inputTextureId = textureId
                    }
                } else {
                    inputTextureId = textureId
                }

                // Records the chosen texture and the runner timestamp, or -1 without one, so the
                // next frame can reuse them.
                val info = lastRenderInfo
                var renderTimestamp = -1L
                if (info != null) {
                    info.texId = inputTextureId
                    glJobRunner?.timestamp?.let { renderTimestamp = it }
                    info.timestamp = renderTimestamp
                } else {
                    glJobRunner?.timestamp?.let { renderTimestamp = it }
                    lastRenderInfo = OesRenderInfo(inputTextureId, renderTimestamp)
                }

                frameCallback?.invoke()
            } else {
                var drawnAlphaImage = false
                // The alpha path applies only without a preset texture. Even when drawAlphaImage
                // returns null, the flag still skips the other paths, so the input stays -1.
                if (presetTextureId == null && mediaPlayInfo?.videoResolution?.isAlphaImage == true) {
                    drawAlphaImage(aspectSize, timestamp)?.let { inputTextureId = it }
                    drawnAlphaImage = true
                }
                if (!drawnAlphaImage) {
                    val preset = presetTextureId
                    if (preset == null) {
                        var drawnByTemplate = false
                        // Non-video media with a template key draws through imageRenderer, passing
                        // a lambda that renders the YUV textures at mainDrawer's size.
                        if (imageRenderer != null && templateKey != null) {
                            val info = mediaPlayInfo
                            if (info != null && info.videoResolution?.mediaType != MediaItemType.VIDEO) {
                                val renderer = imageRenderer!!
                                val key = templateKey!!
                                val drawWidth = mainDrawer.width
                                val drawHeight = mainDrawer.height
                                inputTextureId = renderer.bindTexture(key, TextureCache.FrameHolderParams(drawWidth, drawHeight)) {
                                    GLES20.glViewport(0, 0, mainDrawer.width, mainDrawer.height)
                                    mainDrawer.draw(-1, GlUtil.identityMatrix, rectMatrix ?: GlUtil.identityMatrix)
                                }
                                drawnByTemplate = true
                            }
                        }
                        if (!drawnByTemplate) {
                            val frame: FrameBuffer? =
                                framebufferPool.acquire(timestamp, mainDrawer.width, mainDrawer.height)
                            sourceFrame = frame
                            frame?.bind()
                            GLES20.glViewport(0, 0, mainDrawer.width, mainDrawer.height)
                            mainDrawer.draw(-1, GlUtil.identityMatrix, rectMatrix ?: GlUtil.identityMatrix)
                            sourceFrame?.unbind()
                            sourceFrame?.let { framebufferPool.unuse(it) }
                            sourceFrame?.let { inputTextureId = it.textureId }
                        }
                        // Both YUV results are turned upright; the callback refits the sizes when
                        // the upright size differs.
                        inputTextureId = restoreRotation(inputTextureId, timestamp) { resizedWidth, resizedHeight ->
                            onSourceSizeChanged(resizedWidth, resizedHeight)
                        }
                    } else {
                        inputTextureId = preset
                    }
                }
            }
        }

        val aspectTextureId = drawAspect(inputTextureId, timestamp, updateRotation)
        val outputTextureId = trimDrawer.drawFrame(aspectTextureId, timestamp)

        if (LOG_LATENCY) {
            Log.d(TAG, "drawFrame latency " + (System.currentTimeMillis() - startTimeMs))
        }

        // After the frame, the image renderer store is cleared unless playback is paused, flushing
        // is skipped, or the media is an image; a missing media type also clears.
        if (!paused && !skipFlush) {
            val mediaType = mediaPlayInfo?.videoResolution?.mediaType
            if (mediaType != MediaItemType.IMAGE) {
                imageRenderer?.clearStore()
            }
        }
        return outputTextureId
    }

    /**
     * Only stores the anchor; chains pick it up in onTrimChanged.
     */
    override fun moveTrim(time: Long, anchor: Anchor, source: TrimSource) {
        anchorInfo = AnchorInfo(time, anchor, source)
    }

    override fun getOutputSize(): SizeCompat = surfaceSize

    override val mediaPlayInfoKey: Int
        get() = playInfoKey

    override fun getOrder(): Int = order

    /**
     * An unchanged size is ignored; otherwise the output size change raises all three flags.
     */
    override fun setViewport(width: Int, height: Int) {
        if (getOutputSize().width == width && getOutputSize().height == height) return
        Log.d(TAG, "changeSize ${mediaPlayInfoKey} $width, $height")
        setDisplaySize(SizeCompat(width, height))
    }

    /**
     * Crops the source into the group's flexible buffer for a trim. The buffer spec is rebuilt
     * when the trim's hash changes, with height aspect height * cropScaleY / cropScaleX; for
     * example 1920 * 1.0 / 0.5 gives 3840. Without a crop, the spec is still updated and the input
     * is returned.
     */
    fun cropForTrim(textureId: Int, decoderTrim: DecoderTrim, buffer: GroupFrameBuffer?): Int {
        val cropScaleX = transform.getCropScaleX()
        val cropScaleY = transform.getCropScaleY()
        if (bgFrameBuffer == null || flexibleBufferHash != decoderTrim.hashCode()) {
            val bufferWidth = aspectSize.width
            val bufferHeight = (aspectSize.height * cropScaleY / cropScaleX).toInt()
            flexibleBufferHash = decoderTrim.hashCode()
            bgFrameBuffer = FrameBufferRenderer.FlexibleFrameBufferData(decoderTrim.source.infoHash, bufferWidth, bufferHeight)
        }
        if (cropScaleX == 1f && cropScaleY == 1f) {
            return textureId
        }
        // The crop origin comes from the right or left edge depending on the horizontal flip, and
        // from the top or bottom edge depending on the vertical flip.
        val transX = if (FlipCheck.isFlipHorizontal(transform.flip)) transform.getCropTransRight() else transform.getCropTransLeft()
        val transY = if (FlipCheck.isFlipVertical(transform.flip)) transform.getCropTransTop() else transform.getCropTransBottom()
        Matrix.setIdentityM(textureMatrix, 0)
        Matrix.translateM(textureMatrix, 0, transX, transY, 0f)
        Matrix.scaleM(textureMatrix, 0, cropScaleX, cropScaleY, 1f)
        val spec = bgFrameBuffer!!
        val boundTexture: Int? = buffer?.bindFlexibleFrameBuffer(spec.frameBufferKey, spec.width, spec.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, spec.width, spec.height)
        cropDrawer.setViewport(spec.width, spec.height)
        cropDrawer.draw(textureId, GlUtil.identityMatrix, textureMatrix)
        buffer?.unbindFlexibleFrameBuffer()
        // Falls back to the input when no buffer was given.
        return boundTexture ?: textureId
    }

    override fun isTrimming(): Boolean {
        return isTrimmingFlag
    }

    override fun setTrimming(trimming: Boolean) {
        isTrimmingFlag = trimming
    }

    /**
     * Draws only the crop window into the buffer at aspectSize and leaves the buffer at that size;
     * an uncropped transform returns the input.
     */
    fun cropTexture(textureId: Int, buffer: GroupFrameBuffer?): Int {
        val cropScaleX = transform.getCropScaleX()
        val cropScaleY = transform.getCropScaleY()
        if (cropScaleX == 1f && cropScaleY == 1f) {
            return textureId
        }
        // Reduces to left + scaleX / 2; for example left 0.25 and scale 0.5 give a center of 0.5,
        // and a translation of (0.5 - 0.5) * 2 = 0.
        val centerX = (transform.getCropTransLeft() + (transform.getCropTransLeft() + cropScaleX)) / 2f
        val centerY = (transform.getCropTransTop() + (transform.getCropTransTop() + cropScaleY)) / 2f
        Matrix.setIdentityM(scratchMatrix, 0)
        val factor = 2f
        // The factor maps 0..1 texture space to -1..1 clip space, and y is negated because texture
        // y runs down.
        Matrix.translateM(scratchMatrix, 0, (centerX - 0.5f) * factor, (centerY - 0.5f) * factor * -1, 0f)
        Matrix.scaleM(scratchMatrix, 0, cropScaleX, cropScaleY, 1f)
        buffer?.onOutputSizeChanged(aspectSize.width, aspectSize.height)
        buffer?.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, aspectSize.width, aspectSize.height)
        cropDrawer.setViewport(aspectSize.width, aspectSize.height)
        cropDrawer.draw(textureId, scratchMatrix, GlUtil.identityMatrix)
        return buffer?.unbindAndGetTexture() ?: textureId
    }

    /**
     * Masks only supported, non-NONE types, and only when play info exists, using the play info's
     * transform for the flip and aspectSize for the ratio.
     */
    fun applyMask(textureId: Int): Int {
        var result = textureId
        if (maskData.type != MaskType.NONE && maskData.type.support()) {
            val info = mediaPlayInfo
            if (info != null) {
                result = drawMask(result, info.transform, aspectSize)
            }
        }
        return result
    }

    /**
     * Same effect as setViewport, but without the early return; setDisplaySize still ignores an
     * equal size.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        Log.d(TAG, "initDrawer ${mediaPlayInfoKey} $width, $height")
        setDisplaySize(SizeCompat(width, height))
    }

    /**
     * Frees the cached image, the alpha frame and the flexible buffer, drops engine, anchor and
     * runner state, and releases every drawer, chain and pass. The pass lists are emptied, so
     * drawBlurBackground returns at its empty check afterwards.
     */
    override fun release() {
        if (loadedPath != null) {
            imageCache?.releaseTexture(mediaPlayInfoKey, loadedPath!!)
            loadedPath = null
        }

        alphaBlendFrame?.let {
            framebufferPool.release(it)
            alphaBlendFrame = null
        }

        bgFrameBuffer?.let {
            frameBufferGroup?.removeFlexibleFrameBuffer(it.frameBufferKey)
        }

        engineContext = null
        anchorInfo = null
        glJobRunner = null
        lastRenderInfo = null
        timer.reset()

        mainDrawer.release()
        cropDrawer.release()
        secondaryDrawer.release()
        backgroundDrawer.release()
        trimDrawer.release()
        maskDrawer.release()
        fallbackRenderer?.release()
        backgroundRenderer?.release()
        frameRenderer?.release()
        compositeRenderer?.release()
        for (pass in pipDrawers) {
            pass.release()
        }
        pipDrawers.clear()
        sourceRenderer?.release()
        for (chain in trimChains.values) {
            chain.release()
        }
        trimChains.clear()
        transformMatrix = null
        backgroundMatrix = null
        for (pass in blurPasses) {
            pass.release()
        }
        blurPasses.clear()
    }

    open fun getRotation(): Rotation = rotation

    /**
     * Ignores frames for other keys. An input frame replaces the source and keeps the orientation.
     * A texture frame sets the preset and runner with orientation 0. A YUV frame sets orientation
     * and path, and unless it is empty, also the crop, template key and uploaded planes.
     */
    override fun updateYUVData(data: DecodedFrame) {
        if (mediaPlayInfoKey != data.mediaPlayInfoKey) return
        data.isTexture
        paused = data.isPaused
        if (data.inputFrame != null) {
            inputFrame = data.inputFrame
            setInputSize(data.size)
            return
        }
        inputFrame = null
        rotationDegrees = 0
        if (data.isTexture) {
            presetTextureId = data.textureId
            setInputSize(data.size)
            glJobRunner = data.glJobRunner
            return
        }
        rotationDegrees = data.orientation
        presetTextureId = null
        sourcePath = data.sourceName
        glJobRunner = null
        // An empty YUV frame stops here and keeps the previous crop and planes.
        if (data.isEmpty) return
        sourceRect = data.cropRect
        setInputSize(data.size)
        // The frame is flagged as locked only while its planes are copied.
        data.isLocked = true
        templateKey = data.templateKey
        val key = templateKey
        val hasCache = if (key != null) {
            val renderer = imageRenderer
            renderer != null && renderer.hasEntry(key, TextureCache.FrameHolderParams(inputSize.width, inputSize.height))
        } else {
            false
        }
        // The upload is skipped only when the template cache already holds this key at the current
        // size and mainDrawer has its buffers.
        if (imageRenderer == null || mediaPlayInfo == null || !hasCache || mainDrawer.needsBufferAllocation()) {
            // On failure, mainDrawer's buffers are cleared so that it holds no partial data.
            mainDrawer.updateFromBuffers(data.yBuffer, data.uBuffer, data.vBuffer, inputSize.width, inputSize.height) {
                it.printStackTrace()
                mainDrawer.clearAllBuffers()
            }
        }
        data.isLocked = false
    }

    open fun getSrcSize(): SizeCompat = sourceSize

    fun onActiveChanged(active: Boolean) {
    }

    override fun clearYUVData() {
    }

    /**
     * Mutable so that drawFrame can update one instance in place on every runner frame.
     */
    data class OesRenderInfo(var texId: Int, var timestamp: Long)

    /**
     * What setDataBeforeDraw last handed over, for trim chains created later.
     */
    private class EngineContext(
        val engine: KuruEngineWrapper?,
        val frameBuffer: GroupFrameBuffer?,
        val bufferSize: com.linecorp.kuru.impl.Size,
        val isOverlay: Boolean,
        val config: EngineLifecycle?
    )

    /**
     * The last trim move, for trim chains created later.
     */
    private class AnchorInfo(val time: Long, val anchor: Anchor, val source: TrimSource)

    companion object {
        /**
         * Stays false, so the latency logs in drawFrame and drawBlurBackground are never written.
         */
        private const val LOG_LATENCY: Boolean = false
        private val TAG: String = MediaFrameDrawer::class.java.simpleName

        /**
         * Builds a drawer and passes each value through its setter, so the dirty flags reflect
         * every difference from the defaults before the first frame.
         */
        fun create(
            order: Int,
            mediaPlayInfoKey: Int,
            srcSize: SizeCompat,
            outSize: SizeCompat,
            rotation: Rotation,
            transform: VideoTransform
        ): MediaFrameDrawer {
            val drawer = MediaFrameDrawer(order)
            drawer.setMediaPlayInfoKey(mediaPlayInfoKey)
            drawer.setSize(srcSize)
            drawer.setPreviewSize(outSize)
            drawer.setRotation(rotation)
            drawer.applyTransform(transform)
            return drawer
        }
    }
}
