/*
 * Renders one tagged sticker onto a decoration texture using a chain of GL passes, and keeps
 * per-tag animation tracks that decide where and how the sticker is drawn at a given timestamp.
 * Callers size the drawer through setViewport or onSizeChanged, register a sticker with
 * updateEntry (or split a group with applyGroupAnimation, which calls updateEntry per item), and
 * then call renderWithBlend or renderBasic with a GroupFrameBuffer. Each render pass draws into
 * that buffer provider and records the returned texture ids in pendingBuffers, which are all
 * handed back before the method returns. The matrices and transform fields are shared scratch
 * state that every render call overwrites from scratch.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import android.opengl.Matrix
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.AnimationType
import com.quavetia.stuckyi.ui.decoration.CenterOffsetDisplayObject
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.character.DecorationTextCache
import unnamed.AnimationTracks
import unnamed.FrameLayer
import unnamed.GLTextureProgram
import unnamed.GlFilter
import unnamed.WaveDistortionFilter
import unnamed.GlFilterRenderer
import unnamed.GlUtil

/**
 * drawFrame returns its input untouched, so the sticker is drawn only through renderWithBlend or
 * renderBasic, which need the caller's GroupFrameBuffer.
 */
class StickerDrawer : FrameLayer {
    /**
     * Selects the entry both render methods draw; when null they return decoTex unchanged.
     * updateEntry overwrites it, so after applyGroupAnimation it names the last item's tag.
     */
    private var currentTag: String? = null
    private var layoutSize: SizeCompat = SizeCompat(0, 0)
    /**
     * Input size used for every viewport, buffer size and aspect ratio in rendering; written only
     * through setDisplaySize.
     */
    private var surfaceSize: SizeCompat = SizeCompat(0, 0)
    override fun setSize(size: SizeCompat) {}

    override fun setPreviewSize(showSize: SizeCompat) {
        layoutSize = showSize
    }

    fun setCurrentTag(tag: String) {
        currentTag = tag
    }

    /**
     * Draws a solid shape with no source texture (id -1) in the shadow pass, positioned by
     * positionMatrix.
     */
    private val shapeFilter = SolidColorDrawer(false)
    /**
     * Combines the faded sticker texture with the shape texture in the shadow pass.
     */
    private val shadowFilter = GlFilter(false)
    /**
     * Draws the final sticker quad with the computed MVP matrix and an alpha value set before each
     * draw.
     */
    private var stickerFilter = GLTextureProgram(false)
    /**
     * Copies a texture with identity matrices, for the intermediate copy of decoTex and the
     * NORMAL-mode prefill.
     */
    private val baseFilter = GlFilterRenderer(false)
    /**
     * Applied only when the opacity track yields a value at the timestamp.
     */
    private val trimFilter = WaveDistortionFilter(false)
    /**
     * Created lazily the first time a non-NORMAL blend is rendered, allocated at the inputSize of
     * that moment; until then setViewport, onSizeChanged and release skip it.
     */
    private var blendFilter: ShaderDrawer? = null
    /**
     * The JvmName renames the generated getter so it does not clash with the JVM signature of the
     * getOutputSize override below.
     */
    @get:JvmName("outputSizeValue")
    private val outputSize: SizeCompat
        get() {
            return layoutSize
        }
    override fun getOutputSize(): SizeCompat = outputSize
    /**
     * Renamed for the same reason, to avoid clashing with the getInputSize override.
     */
    @get:JvmName("inputSizeValue")
    private val inputSize: SizeCompat
        get() {
            return surfaceSize
        }
    override fun getInputSize(): SizeCompat = inputSize

    /**
     * NORMAL prefills the destination with a copy of decoTex and returns the sticker layer
     * directly; any other mode clears the destination to transparent and returns the output of
     * ShaderDrawer blending the copy with that layer.
     */
    var blendType: StickerItem.BlendType = StickerItem.BlendType.NORMAL
        set(value) {
            field = value
        }

    /**
     * Applied only when the effect track yields a wiggle value at the timestamp.
     */
    private val fadeFilter = WiggleDrawer(false)

    /**
     * The five matrices are column-major 4x4 scratch arrays overwritten on every render call;
     * their contents mean nothing between calls.
     */
    private val projectionMatrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    private val pivotMatrix = FloatArray(16)
    private val positionMatrix = FloatArray(16)

    /**
     * Used only to derive the shadow pass scale, together with useHighRes, which updateEntry sets.
     */
    private var playSurfaceSize = SizeCompat(0, 0)
    private var highResSurfaceSize = SizeCompat(0, 0)
    private var useHighRes = false
    private var animationScale = 1f
    /**
     * Multiplies both sticker scale axes in every render call.
     */
    private var displayScale = 1f


    fun setDisplayScale(scale: Float) {
        this.displayScale = scale
    }

    fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
        this.highResSurfaceSize = highResSurfaceSize
        this.playSurfaceSize = playSurfaceSize
    }

    /**
     * The original object supplies position, rotation and scale; the copy is made with
     * copyWithNoTransform at the object's available animation scale and supplies the shadow matrix
     * and the animationAvailableScale divisor; frameProvider holds the tracks queried by
     * timestamp.
     */
    class DisplayEntry(
        var glDisplayObject: GLDisplayObject,
        var copiedDisplayObject: GLDisplayObject,
        val frameProvider: AnimationTracks
    )

    /**
     * Only startTime and currentAnimation are stored; they alone drive isActiveAt.
     */
    class AnimationEntry(
        list: List<GLDisplayObject>,
        currentAnimationData: AnimationData,
        lastUpdatedTimeStamp: Long,
        originalGLDisplayObject: GLDisplayObject,
        originalStart: Long,
        originalEnd: Long,
        animationStartTime: Long
    ) {
        private var items: List<GLDisplayObject>
        private var currentAnimation: AnimationData
        private var startTime: Long = animationStartTime

        /**
         * Inclusive on both ends: with startTime 1000 and duration 500 it is true for 1000 through
         * 1500.
         */
        fun isActiveAt(timestamp: Long): Boolean {
            return timestamp <= startTime + this.currentAnimation.duration && startTime <= timestamp
        }

        fun setAnimationStartTime(value: Long) {
            startTime = value
        }

        fun setCurrentAnimation(value: AnimationData) {
            currentAnimation = value
        }

        fun setItems(value: List<GLDisplayObject>) {
            items = value
        }

        fun setLastUpdatedTimeStamp(value: Long) {
        }

        fun setOriginalEnd(value: Long) {
        }

        fun setOriginalObject(value: GLDisplayObject) {
        }

        fun setOriginalStart(value: Long) {
        }

        init {
            this.items = list
            this.currentAnimation = currentAnimationData
        }
    }

    /**
     * Keyed by tag; group items are stored under their viewTag followed by their index.
     */
    private val entries = hashMapOf<String, DisplayEntry>()

    /**
     * Keyed by the original object's viewTag, one entry per group.
     */
    private val groupAnimations = hashMapOf<String, AnimationEntry>()
    val characterAnimator = DecorationTextCache()

    /**
     * Transform state filled from the crop and rotation tracks; both render methods reset it to
     * neutral before use so values from a previous call never carry over.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var yRotation = 0f
    private var zRotation = 0f
    private var anchorRotation = 0f

    /**
     * Pre-scaled textures take getPreScaledMatrix, others getMatrix, with the same size, scale and
     * high-res arguments.
     */
    private fun computeObjectMatrix(
        useHighRes: Boolean,
        displayObject: GLDisplayObject,
        width: Float,
        height: Float,
        scaleX: Float,
        scaleY: Float
    ): FloatArray {
        return if (displayObject.texturePreScaled) {
            displayObject.getPreScaledMatrix(width, height, scaleX, scaleY, useHighRes)
        } else {
            displayObject.getMatrix(width, height, scaleX, scaleY, useHighRes)
        }
    }

    /**
     * The first and last items always keep full length; middle items of typingAlpha are stretched
     * 1.3 times, so an itemDuration of 200 gives them an end 260 after their start.
     */
    private fun getStaggerScale(index: Int, lastIndex: Int, type: AnimationType): Float {
        if (index == 0 || index == lastIndex) return 1f
        return when (type) {
            AnimationType.typingAlpha -> 1.3f
            else -> 1f
        }
    }

    /**
     * The first item is never shifted; later items start earlier by this fraction of itemDuration,
     * e.g. 0.7 × 300 = 210 for typingBounce.
     */
    private fun getStaggerOffset(index: Int, type: AnimationType): Float {
        if (index == 0) return 0f
        return when (type) {
            AnimationType.typingBounce -> 0.7f
            AnimationType.typingAlpha -> 0.5f
            else -> 0f
        }
    }

    private val order: Int = 0
    override fun getOrder(): Int = order

    /**
     * Every texture id retained during a render call is added here and passed to
     * bufferProvider.unbind before that call returns, then the list is cleared.
     */
    private val pendingBuffers = mutableListOf<Int>()

    /**
     * Runs the full animated pipeline: copy decoTex, optional trim, wiggle and shadow passes on
     * onscreenTex, then the sticker draw with track-driven transform and alpha, then the blend.
     * Returns decoTex unchanged when there is no current tag, no entry for it, or no buffer
     * provider.
     */
    fun renderWithBlend(
        onscreenTex: Int,
        decoTex: Int,
        timeStamp: Long,
        bufferProvider: GroupFrameBuffer?
    ): Int {
        val tag = currentTag ?: return decoTex
        val entry = entries[tag]
        val frameProvider = entry?.frameProvider ?: return decoTex

        if (bufferProvider == null) return decoTex

        val originalObject = entry.glDisplayObject
        val displayObject = entry.copiedDisplayObject

        // Step 1-1: Copy to intermediate buffer
        bufferProvider.onOutputSizeChanged(inputSize.width, inputSize.height)
        bufferProvider.bind()
        GLES20.glViewport(0, 0, inputSize.width, inputSize.height)
        // This copy of decoTex is kept as the base for both the NORMAL prefill and the non-NORMAL
        // blend.
        baseFilter.draw(decoTex, GlUtil.identityMatrix, GlUtil.identityMatrix)
        val intermediateTexture = bufferProvider.unbindAndRetain()
        pendingBuffers.add(intermediateTexture)
        GLES20.glViewport(0, 0, inputSize.width, inputSize.height)

        // Step 1-2: Trim filter
        val trimAlpha = frameProvider.getOpacity(timeStamp)
        // The buffer is resized to the trim filter's own size for this pass; without an opacity
        // value the raw onscreenTex flows to the next step.
        val trimmedTexture = if (trimAlpha != null) {
            trimFilter.setTimeParams(trimAlpha.toFloat(), timeStamp)
            bufferProvider.onOutputSizeChanged(trimFilter.width, trimFilter.height)
            bufferProvider.bind()
            GLES20.glViewport(0, 0, trimFilter.width, trimFilter.height)
            trimFilter.draw(onscreenTex, GlUtil.identityMatrix, GlUtil.identityMatrix)
            bufferProvider.unbindAndRetain().also { pendingBuffers.add(it) }
        } else {
            onscreenTex
        }

        // Step 1-3: Fade/wiggle filter
        val wiggle = frameProvider.getEffect(timeStamp)
        // The wiggle pass feeds on the trim output, so the passes chain in order trim, wiggle,
        // shadow.
        val fadedTexture = if (wiggle != null) {
            fadeFilter.setWiggle(
                wiggle.index, frameProvider.getStartTime(),
                wiggle.wiggleType, wiggle.amplitude
            )
            bufferProvider.onOutputSizeChanged(fadeFilter.width, fadeFilter.height)
            bufferProvider.bind()
            GLES20.glViewport(0, 0, fadeFilter.width, fadeFilter.height)
            fadeFilter.draw(trimmedTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
            bufferProvider.unbindAndRetain().also { pendingBuffers.add(it) }
        } else {
            trimmedTexture
        }

        // Step 1-4: Shadow render
        val position = frameProvider.getPosition(timeStamp)
        // The shadow pass runs only when a position exists at this time. It first draws a solid
        // shape with positionMatrix, then combines that shape with fadedTexture in shadowFilter.
        val shadowTexture = if (position != null) {
            // High-res output scales from play width to high-res width; otherwise a scale applies
            // only when the copy reports itself scaled for the play size. The value 1f also turns
            // off the high-res flag handed to computeObjectMatrix below.
            val originalScale = if (useHighRes) {
                displayObject.extraScale(highResSurfaceSize.width.toFloat(), playSurfaceSize.width.toFloat())
            } else if (displayObject.isScaledBaseSize(playSurfaceSize)) {
                displayObject.extraScale(playSurfaceSize.width.toFloat())
            } else {
                1f
            }

            // multiplyMM leaves positionMatrix = translate × objectMatrix, so the object matrix
            // acts on vertices first and the track position moves the result.
            Matrix.setIdentityM(positionMatrix, 0)
            Matrix.translateM(positionMatrix, 0, position.x, position.y, 0f)
            Matrix.multiplyMM(
                positionMatrix, 0, positionMatrix, 0,
                computeObjectMatrix(
                    originalScale != 1f, displayObject,
                    inputSize.width.toFloat(), inputSize.height.toFloat(),
                    originalScale, originalScale
                ), 0
            )
            bufferProvider.onOutputSizeChanged(shapeFilter.width, shapeFilter.height)
            bufferProvider.bind()
            GLES20.glViewport(0, 0, shapeFilter.width, shapeFilter.height)
            shapeFilter.draw(-1, positionMatrix, GlUtil.identityMatrix)
            val shapeTex = bufferProvider.unbindAndRetain().also { pendingBuffers.add(it) }
            bufferProvider.onOutputSizeChanged(shadowFilter.width, shadowFilter.height)
            bufferProvider.bind()
            GLES20.glViewport(0, 0, shadowFilter.width, shadowFilter.height)
            // Without a position value this whole pass is skipped and the wiggle output is drawn
            // directly as the sticker.
            shadowFilter.drawFrame(fadedTexture, shapeTex, GlUtil.identityMatrix, GlUtil.identityMatrix)
            bufferProvider.unbindAndRetain().also { pendingBuffers.add(it) }
        } else {
            fadedTexture
        }

        // Step 1-5: Clear/copy to blend destination
        bufferProvider.onOutputSizeChanged(inputSize.width, inputSize.height)
        bufferProvider.bind()
        GLES20.glViewport(0, 0, inputSize.width, inputSize.height)
        // Clearing to transparent leaves a layer holding only sticker pixels for the blend; in
        // NORMAL mode the sticker is instead drawn straight over the decoTex copy.
        if (blendType != StickerItem.BlendType.NORMAL) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        } else {
            baseFilter.draw(intermediateTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
        }

        // Step 1-6: Matrix computation
        offsetX = 0f
        offsetY = 0f
        animationScale = 1f
        yRotation = 0f
        zRotation = 0f
        anchorRotation = 0f

        // A null axisRotate counts as zero, which leaves the pivot matrix as identity.
        frameProvider.getCrop(timeStamp)?.let { animCrop ->
            offsetX = animCrop.translation.x
            offsetY = animCrop.translation.y
            animationScale = animCrop.scale
            zRotation = animCrop.rotate
            anchorRotation = animCrop.axisRotate ?: 0f
        }
        frameProvider.getRotation(timeStamp)?.let { angle ->
            yRotation = angle.toFloat()
        }

        // For a 1080×1920 input this gives 0.5625, the half-width of the orthographic view below.
        val aspectRatio = inputSize.width.toFloat() / inputSize.height
        // Maps normalized center 0..1 to -aspect..aspect on x and to 1..-1 on y, flipping the
        // axis; e.g. x 0.75 gives (1.5 − 1) × 0.5625 ≈ 0.281, y 0.25 gives 0.5.
        val posX = (originalObject.normalizedCenterX.times(2) - 1) * aspectRatio
        val posY = (originalObject.normalizedCenterY.times(2) - 1) * -1

        Matrix.setIdentityM(projectionMatrix, 0)
        Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, -1f, 1f)

        // The x scale carries aspectRatio because the view spans 2 × aspectRatio wide. Example,
        // not pre-scaled: scaleX 0.5, animationScale 1, aspect 0.5625, displayScale 1, diffScale
        // 1, available scale 0.5 gives 0.5625.
        val scaleX = if (originalObject.texturePreScaled) {
            animationScale * aspectRatio * displayScale * originalObject.diffScale
        } else {
            originalObject.scaleX * animationScale * aspectRatio * displayScale * originalObject.diffScale / displayObject.animationAvailableScale
        }
        val scaleY = if (originalObject.texturePreScaled) {
            animationScale * displayScale * originalObject.diffScale
        } else {
            originalObject.scaleY * animationScale * displayScale * originalObject.diffScale / displayObject.animationAvailableScale
        }

        Matrix.setIdentityM(modelMatrix, 0)
        // Here the center offset and the animation offset are applied after undoing the object's
        // rotation, so they move in the rotated frame; in the other branch the animation offset is
        // added before any rotation and moves in screen space. rotateM takes degrees.
        if (originalObject is CenterOffsetDisplayObject) {
            val scaleWithPixel = if (originalObject.texturePreScaled) 1f else originalObject.scaleX
            val scaleHeightWithPixel = if (originalObject.texturePreScaled) 1f else originalObject.scaleY
            Matrix.translateM(modelMatrix, 0, (posX), posY, 0f)
            Matrix.rotateM(modelMatrix, 0, -originalObject.rotation, 0f, 0f, 1f)
            Matrix.translateM(
                modelMatrix, 0,
                originalObject.centerOffsetX
                    .times(2)
                    .times(scaleWithPixel)
                    .times(aspectRatio),
                originalObject.centerOffsetY
                    .toFloat()
                    .times(-1)
                    .times(2)
                    .times(scaleHeightWithPixel),
                0f
            )
            Matrix.translateM(modelMatrix, 0, offsetX.times(aspectRatio), offsetY, 0f)
            Matrix.rotateM(modelMatrix, 0, zRotation, 0f, 0f, 1f)
            Matrix.rotateM(modelMatrix, 0, yRotation, 0f, 1f, 0f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
        } else {
            Matrix.translateM(modelMatrix, 0, (posX + offsetX.times(aspectRatio)), posY + offsetY, 0f)
            Matrix.rotateM(modelMatrix, 0, -originalObject.rotation + zRotation, 0f, 0f, 1f)
            Matrix.rotateM(modelMatrix, 0, yRotation, 0f, 1f, 0f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
        }

        // With a non-zero axisRotate the sticker turns about a point normalizedHeight above its
        // origin; e.g. height 420 on a 1920 input gives 420 / 1920 / 0.7 = 0.3125.
        val useAnchorRotation = anchorRotation != 0f
        Matrix.setIdentityM(pivotMatrix, 0)
        if (useAnchorRotation) {
            val objectHeight = originalObject.getObjectHeight(inputSize.width, false)
            val normalizedHeight = objectHeight.div(inputSize.height).div(0.7f)
            Matrix.translateM(pivotMatrix, 0, 0f, normalizedHeight, 0f)
            Matrix.rotateM(pivotMatrix, 0, anchorRotation, 0f, 0f, 1f)
            Matrix.translateM(pivotMatrix, 0, 0f, -normalizedHeight, 0f)
            Matrix.scaleM(pivotMatrix, 0, aspectRatio, 1f, 1f)
            Matrix.multiplyMM(pivotMatrix, 0, projectionMatrix, 0, pivotMatrix, 0)
        }

        Matrix.setIdentityM(mvpMatrix, 0)
        // modelMatrix becomes model × pivot, so the pivot transform acts on vertices before the
        // model transform, and the projection is applied last.
        Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, pivotMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0)

        // Step 1-7: Sticker render
        stickerFilter.alpha = frameProvider.getScale(timeStamp)
        stickerFilter.draw(shadowTexture, mvpMatrix, GlUtil.identityMatrix)

        // Step 1-8: Blend (returns blendResult for renderer)
        val blendSourceTexture = bufferProvider.unbindAndRetain().also { it ->
            pendingBuffers.add(it)
        }
        if (blendType != StickerItem.BlendType.NORMAL) {
            if (blendFilter == null) {
                blendFilter = ShaderDrawer(false).also {
                    it.allocate(inputSize.width, inputSize.height)
                }
            }
            // Set on every call so a changed blendType takes effect without recreating the filter.
            blendFilter?.setBlendMode(blendType)
            bufferProvider.onOutputSizeChanged(inputSize.width, inputSize.height)
            bufferProvider.bind()
            // Blends the decoTex copy with the sticker layer into a fresh target at input size.
            blendFilter?.draw(intermediateTexture, blendSourceTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
            val blendResult = bufferProvider.unbindAndRetain()
            bufferProvider.unbind(blendResult)
            for (buffer in pendingBuffers) {
                bufferProvider.unbind(buffer)
            }
            pendingBuffers.clear()
            return blendResult
        }

        // Normal blend mode: unbind all intermediates, return the sticker texture
        for (buffer in pendingBuffers) {
            bufferProvider.unbind(buffer)
        }
        pendingBuffers.clear()

        return blendSourceTexture
    }

    /**
     * Same destination handling and transform as renderWithBlend but with no track lookups:
     * offsets, scale and rotations stay at their reset values, onscreenTex is drawn directly with
     * no trim, wiggle or shadow pass, and alpha is fixed at 1.
     */
    fun renderBasic(
        onscreenTex: Int,
        decoTex: Int,
        timeStamp: Long,
        bufferProvider: GroupFrameBuffer?
    ): Int {
        val tag = currentTag ?: return decoTex
        if (bufferProvider == null) return decoTex

        val entry = entries[tag]
        val frameProvider = entry?.frameProvider ?: return decoTex

        val originalObject = entry.glDisplayObject
        val displayObject = entry.copiedDisplayObject

        // Step 2-1: Copy to intermediate buffer
        bufferProvider.onOutputSizeChanged(inputSize.width, inputSize.height)
        bufferProvider.bind()
        GLES20.glViewport(0, 0, inputSize.width, inputSize.height)
        baseFilter.draw(decoTex, GlUtil.identityMatrix, GlUtil.identityMatrix)
        val intermediateTexture = bufferProvider.unbindAndRetain()
        pendingBuffers.add(intermediateTexture)
        GLES20.glViewport(0, 0, inputSize.width, inputSize.height)
        // Binds again after retaining the copy, so the clear or prefill and the sticker draw go to
        // the provider at the size set for the copy.
        bufferProvider.bind()

        // Step 2-2: Clear blend destination
        if (blendType != StickerItem.BlendType.NORMAL) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        } else {
            baseFilter.draw(intermediateTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
        }

        // Step 2-3: Matrix computation (use onscreenTex directly, no trim/wiggle)
        offsetX = 0f
        offsetY = 0f
        animationScale = 1f
        yRotation = 0f
        zRotation = 0f
        anchorRotation = 0f

        val aspectRatio = inputSize.width.toFloat() / inputSize.height
        val posX = (originalObject.normalizedCenterX.times(2) - 1) * aspectRatio
        val posY = (originalObject.normalizedCenterY.times(2) - 1) * -1

        Matrix.setIdentityM(projectionMatrix, 0)
        Matrix.orthoM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, -1f, 1f)

        val scaleX = if (originalObject.texturePreScaled) {
            animationScale * aspectRatio * displayScale * originalObject.diffScale
        } else {
            originalObject.scaleX * animationScale * aspectRatio * displayScale * originalObject.diffScale / displayObject.animationAvailableScale
        }
        val scaleY = if (originalObject.texturePreScaled) {
            animationScale * displayScale * originalObject.diffScale
        } else {
            originalObject.scaleY * animationScale * displayScale * originalObject.diffScale / displayObject.animationAvailableScale
        }

        Matrix.setIdentityM(modelMatrix, 0)
        if (originalObject is CenterOffsetDisplayObject) {
            val scaleWithPixel = if (originalObject.texturePreScaled) 1f else originalObject.scaleX
            val scaleHeightWithPixel = if (originalObject.texturePreScaled) 1f else originalObject.scaleY
            Matrix.translateM(modelMatrix, 0, (posX), posY, 0f)
            Matrix.rotateM(modelMatrix, 0, -originalObject.rotation, 0f, 0f, 1f)
            Matrix.translateM(
                modelMatrix, 0,
                originalObject.centerOffsetX
                    .times(2)
                    .times(scaleWithPixel)
                    .times(aspectRatio),
                originalObject.centerOffsetY
                    .toFloat()
                    .times(-1)
                    .times(2)
                    .times(scaleHeightWithPixel),
                0f
            )
            Matrix.translateM(modelMatrix, 0, offsetX.times(aspectRatio), offsetY, 0f)
            Matrix.rotateM(modelMatrix, 0, zRotation, 0f, 0f, 1f)
            Matrix.rotateM(modelMatrix, 0, yRotation, 0f, 1f, 0f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
        } else {
            Matrix.translateM(modelMatrix, 0, (posX + offsetX.times(aspectRatio)), posY + offsetY, 0f)
            Matrix.rotateM(modelMatrix, 0, -originalObject.rotation + zRotation, 0f, 0f, 1f)
            Matrix.rotateM(modelMatrix, 0, yRotation, 0f, 1f, 0f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
        }

        // anchorRotation is always zero at this point, so pivotMatrix stays identity and the MVP
        // reduces to projection × model.
        val useAnchorRotation = anchorRotation != 0f
        Matrix.setIdentityM(pivotMatrix, 0)
        if (useAnchorRotation) {
            val objectHeight = originalObject.getObjectHeight(inputSize.width, false)
            val normalizedHeight = objectHeight.div(inputSize.height).div(0.7f)
            Matrix.translateM(pivotMatrix, 0, 0f, normalizedHeight, 0f)
            Matrix.rotateM(pivotMatrix, 0, anchorRotation, 0f, 0f, 1f)
            Matrix.translateM(pivotMatrix, 0, 0f, -normalizedHeight, 0f)
            Matrix.scaleM(pivotMatrix, 0, aspectRatio, 1f, 1f)
            Matrix.multiplyMM(pivotMatrix, 0, projectionMatrix, 0, pivotMatrix, 0)
        }

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, pivotMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0)

        // Step 2-4: Sticker render at full alpha
        stickerFilter.alpha = 1.0f
        stickerFilter.draw(onscreenTex, mvpMatrix, GlUtil.identityMatrix)

        // Step 2-5: Blend step
        val blendSourceTexture = bufferProvider.unbindAndRetain().also { it ->
            pendingBuffers.add(it)
        }

        // This path sizes the buffer and viewport from blendFilter's allocated size, and takes the
        // result with unbindAndGetTexture, which is not added to pendingBuffers.
        if (blendType != StickerItem.BlendType.NORMAL) {
            if (blendFilter == null) {
                blendFilter = ShaderDrawer(false).also {
                    it.allocate(inputSize.width, inputSize.height)
                }
            }
            blendFilter?.setBlendMode(blendType)
            val width = blendFilter!!.width
            bufferProvider.onOutputSizeChanged(width, blendFilter!!.height)
            bufferProvider.bind()
            val w = blendFilter!!.width
            GLES20.glViewport(0, 0, w, blendFilter!!.height)
            blendFilter!!.draw(intermediateTexture, blendSourceTexture, GlUtil.identityMatrix, GlUtil.identityMatrix)
            val blendResult = bufferProvider.unbindAndGetTexture()
            for (buffer in pendingBuffers) {
                bufferProvider.unbind(buffer)
            }
            pendingBuffers.clear()
            return blendResult
        }

        // Normal blend mode: unbind all intermediates, return the sticker texture
        for (buffer in pendingBuffers) {
            bufferProvider.unbind(buffer)
        }
        pendingBuffers.clear()

        return blendSourceTexture
    }

    override fun drawFrame(texId: Int, timestamp: Long): Int {
        return texId
    }

    /**
     * Both this method and onSizeChanged update surfaceSize before resizing their filters, so for
     * a new size whichever runs first makes the other return early.
     */
    override fun setViewport(x: Int, y: Int) {
        if (inputSize.width == x && inputSize.height == y) {
            return
        }
        setDisplaySize(SizeCompat(x, y))
        shapeFilter.setViewport(x, y)
        shadowFilter.setViewport(x, y)
        baseFilter.setViewport(x, y)
        stickerFilter.setViewport(x, y)
        trimFilter.setViewport(x, y)
        blendFilter?.setViewport(x, y)
        fadeFilter.setViewport(x, y)
    }

    override fun setDisplaySize(size: SizeCompat) {
        surfaceSize = size
    }

    /**
     * Allocates each filter at the new size; the early-return check is the same as in setViewport.
     */
    override fun onSizeChanged(x: Int, y: Int) {
        if (inputSize.width == x && inputSize.height == y) {
            return
        }
        setDisplaySize(SizeCompat(x, y))
        shapeFilter.allocate(x, y)
        shadowFilter.allocate(x, y)
        baseFilter.allocate(x, y)
        stickerFilter.allocate(x, y)
        trimFilter.allocate(x, y)
        blendFilter?.allocate(x, y)
        fadeFilter.allocate(x, y)
    }

    override fun setRotation(rotation: Rotation) {
    }

    /**
     * Releases every filter, including the lazily created blend filter if it exists, and all
     * cached character animations.
     */
    override fun release() {
        shapeFilter.release()
        shadowFilter.release()
        trimFilter.release()
        stickerFilter.release()
        baseFilter.release()
        blendFilter?.release()
        fadeFilter.release()
        characterAnimator.releaseAll()
    }

    /**
     * Returns 1 unless the object's scaled width or height exceeds the surface, and otherwise the
     * larger overflow ratio; e.g. width 0.5 × 2000 = 1000 on a 720 surface gives 1.389 against a
     * height ratio of 450 / 1280 ≈ 0.35, so 1.389.
     */
    fun calcFitScale(glDisplayObject: GLDisplayObject, surfaceSize: SizeCompat, width: Float, height: Float): Float {
        var resultScale = 1f
        if (glDisplayObject.objectWidth.times(width) > surfaceSize.width || glDisplayObject.objectHeight.times(height) > surfaceSize.height) {
            val calcScale = glDisplayObject.objectWidth.times(width) / surfaceSize.width
            val calcScaleHeight = glDisplayObject.objectHeight.times(height) / surfaceSize.height
            resultScale = Math.max(calcScale, calcScaleHeight)
        }
        return resultScale
    }

    /**
     * Decided by the first animation's action type: FrameIn is active once the time is no longer
     * before the start, FrameOut until it is after the end. Any other type, or a tag with no
     * entry, counts as active.
     */
    fun isTagActive(tag: String, timeStamp: Long): Boolean {
        val entry = entries[tag]
        val provider = entry?.frameProvider
        val isAnimTag = when (provider?.getAnimationModel()?.firstAnimation?.actionType) {
            AnimationActionType.FrameIn -> {
                val active = entries[tag] ?: return false
                active.frameProvider?.isBeforeStart(timeStamp) == false
            }

            AnimationActionType.FrameOut -> {
                val active = entries[tag] ?: return false
                active.frameProvider?.isAfterEnd(timeStamp) == false
            }

            else -> true
        }
        return isAnimTag
    }

    /**
     * False when no group has been registered under that tag.
     */
    fun isGroupActive(originalTag: String, timeStamp: Long): Boolean {
        return groupAnimations[originalTag]?.isActiveAt(timeStamp) ?: false
    }

    fun hasCharacterAnimation(animationModel: AnimationModel): Boolean {
        val inAnim = animationModel.getAnimationData(AnimationActionType.FrameIn)
        val outAnim = animationModel.getAnimationData(AnimationActionType.FrameOut)
        val loopAnim = animationModel.getAnimationData(AnimationActionType.Loop)

        return (inAnim?.type?.isCharacterAnimation() == true) ||
            (outAnim?.type?.isCharacterAnimation() == true) ||
            (loopAnim?.type?.isCharacterAnimation() == true)
    }

    /**
     * Chooses the phase in the same order as applyGroupAnimation: with start 0, end 5000, in 800
     * and out 600, time 500 picks in, 4500 picks out, and 2000 picks loop, or returns false if
     * there is no loop.
     */
    fun isCharacterAnimationAt(
        animationModel: AnimationModel,
        start: Long,
        end: Long,
        timeStamp: Long
    ): Boolean {
        val inAnim = animationModel.getAnimationData(AnimationActionType.FrameIn)
        val outAnim = animationModel.getAnimationData(AnimationActionType.FrameOut)
        val loopAnim = animationModel.getAnimationData(AnimationActionType.Loop)

        val currentAnim = when {
            inAnim != null && timeStamp - start <= inAnim.duration -> inAnim
            outAnim != null && end - timeStamp <= outAnim.duration -> outAnim
            loopAnim != null -> loopAnim
            else -> return false
        }
        return currentAnim.type.isCharacterAnimation()
    }

    fun isFrameAvailable(tag: String, timeStamp: Long): Boolean = entries[tag]?.frameProvider?.isActiveAt(timeStamp) == true

    /**
     * Creates the entry with a transform-free copy at the available animation scale on first use,
     * rebuilds that copy when the object's hash changes, and always feeds the latest model and
     * times into the tracks. It also sets currentTag and useHighRes, which later renders read.
     */
    fun updateEntry(
        tag: String,
        glDisplayObject: GLDisplayObject,
        animationModel: AnimationModel,
        start: Long,
        end: Long,
        surfaceSize: SizeCompat,
        useHighRes: Boolean,
        width: Float,
        height: Float
    ) {
        this.useHighRes = useHighRes
        currentTag = tag
        val active = entries[tag] ?: run {
            val scale = glDisplayObject.calcAvailableAnimationScale(width, height, surfaceSize)
            DisplayEntry(
                glDisplayObject,
                glDisplayObject.copyWithNoTransform(scale),
                AnimationTracks()
            )
        }

        // The copy is rebuilt only on a hash change, so new width, height or surface values alone
        // do not rescale an existing copy.
        if (active.glDisplayObject.hashCode() != glDisplayObject.hashCode()) {
            active.glDisplayObject = glDisplayObject
            val scale = glDisplayObject.calcAvailableAnimationScale(width, height, surfaceSize)
            active.copiedDisplayObject = glDisplayObject.copyWithNoTransform(scale)
        }
        active.frameProvider.update(
            animationModel,
            start,
            end,
            glDisplayObject,
            active.copiedDisplayObject,
            surfaceSize,
            useHighRes
        )

        entries[tag] = active
    }

    /**
     * Picks the active phase at timeStamp, records it in the group entry, then splits the phase
     * duration evenly over the list and registers each item through updateEntry with staggered
     * start and end times.
     */
    fun applyGroupAnimation(
        list: List<GLDisplayObject>,
        animationModel: AnimationModel,
        start: Long,
        end: Long,
        surfaceSize: SizeCompat,
        useHighRes: Boolean,
        width: Float,
        height: Float,
        timeStamp: Long,
        originalGLDisplayObject: GLDisplayObject
    ) {
        val inAnimation = animationModel.getAnimationData(AnimationActionType.FrameIn)
        val outAnimation = animationModel.getAnimationData(AnimationActionType.FrameOut)
        val loopAnimation = animationModel.getAnimationData(AnimationActionType.Loop)
        val currentAnimation: AnimationData
        var animationStartTime = start

        when {
            // Inclusive: with start 1000 and in-duration 500, the in phase covers timestamps up to
            // 1500.
            inAnimation != null && timeStamp - start <= inAnimation.duration -> {
                currentAnimation = inAnimation
            }

            outAnimation != null && end - timeStamp <= outAnimation.duration -> {
                currentAnimation = outAnimation
                // The out phase starts one duration before end, so it finishes exactly at end.
                animationStartTime = end - outAnimation.duration
            }

            loopAnimation != null -> {
                currentAnimation = loopAnimation
                if (loopAnimation.type.isCharacterAnimation()) {
                    // Align the start time to the beginning of the current loop cycle
                    val loopDuration = loopAnimation.duration
                    val elapsed = timeStamp - start
                    // Integer division snaps to the start of the current cycle: start 1000,
                    // duration 400, time 2300 gives elapsed 1300, 3 whole cycles, and a start of
                    // 2200.
                    animationStartTime = start + ((elapsed / loopDuration) * loopDuration)
                }
            }

            else -> return
        }

        // An existing group entry is reused; a new one gets placeholder values that the setters
        // below overwrite.
        val animations = groupAnimations[originalGLDisplayObject.viewTag]
            ?: AnimationEntry(list, AnimationData.getEmpty(), System.currentTimeMillis(), originalGLDisplayObject, 0, 0, 0)
        animations.setOriginalStart(start)
        animations.setOriginalEnd(end)
        animations.setAnimationStartTime(animationStartTime)
        animations.setOriginalObject(originalGLDisplayObject)
        animations.setItems(list)
        animations.setCurrentAnimation(currentAnimation)
        animations.setLastUpdatedTimeStamp(animationModel.updatedTimeStamp)

        // Integer division drops the remainder: 1000 over 3 items gives 333 each.
        val itemDuration = currentAnimation.duration.div(list.size)
        var currentStart = animationStartTime
        // With typingBounce, start 1000 and itemDuration 300: item 0 gets 1000 to 1300, item 1
        // gets 1090 to 1600, and item 2 gets 1390 to 1900.
        list.forEachIndexed { index, obj ->
            val data = AnimationModel().apply {
                val currentInitial = currentAnimation.initialDuration
                addAnimationData(
                    AnimationData(
                        currentAnimation.type,
                        currentAnimation.actionType,
                        currentAnimation.duration,
                        currentAnimation.id,
                        currentAnimation.categoryId
                    ).apply {
                        initialDuration = currentInitial
                        trim = currentAnimation.trim?.copy()
                        // The constructor received the full phase duration; each item's copy is
                        // cut to its share here.
                        duration = itemDuration
                    }
                )
                val lastUpdatedTimeStamp = System.currentTimeMillis()
                updatedTimeStamp = lastUpdatedTimeStamp
            }

            updateEntry(
                obj.viewTag + index,
                obj,
                data,
                currentStart.minus((getStaggerOffset(index, currentAnimation.type) * itemDuration)).toLong(),
                currentStart.plus(
                    itemDuration.times(getStaggerScale(index, (list.size - 1), currentAnimation.type)).toLong()
                ),
                surfaceSize,
                useHighRes,
                width,
                height
            )
            currentStart += itemDuration
        }
        // Stored only after every item entry has been updated, so isGroupActive sees the new phase
        // from now on.
        groupAnimations[originalGLDisplayObject.viewTag] = animations
    }
}
