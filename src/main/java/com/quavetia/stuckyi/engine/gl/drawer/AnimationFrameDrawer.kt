/*
 * Composites a sticker's background and animated display objects over an input texture, drawing
 * into an optional GroupFrameBuffer, and passes the result to the StickerDrawer chain for
 * time-based animation. The work relies on call order. setupAnimation decides whether
 * per-character animation applies and registers entries with the chain. prepareDisplayObjects
 * reads those flags to fill the two display-object lists and the background objects.
 * drawAnimationFrame then renders from them. AnimationData2 carries flags and background objects
 * between these calls, and SurfaceSizeData supplies the scales and frame-buffer decision that
 * every matrix build uses.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.CenterOffsetDisplayObject
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import unnamed.GlFilterRenderer
import unnamed.GlUtil
import unnamed.ShaderRenderer
import unnamed.TextureRecycler

/**
 * 애니메이션 프레임 렌더링
 *
 * 책임:
 * 1. 스티커 모델별 애니메이션 프레임 렌더링
 * 2. 글자 애니메이션 분기
 * 3. AnimationDrawerChain을 통한 애니메이션 실행
 */
class AnimationFrameDrawer(private val animationDrawerChain: StickerDrawer) {

    /** 애니메이션 파라미터 */
    class AnimationData2(
        var hasAnimation: Boolean = false,
        var hasCharacterAnimation: Boolean = false,
        var bgGLDisplayObject: GLDisplayObject? = null,
        var bgNoTransformObject: GLDisplayObject? = null,
        var isInCharacterAnimation: Boolean = false,
        var skipAnimationValue: Boolean = false
    ) {
        /**
         * Returns every field to its default. This matters because setupAnimation only ever sets
         * isInCharacterAnimation to true, and prepareDisplayObjects does not touch the background
         * objects when there is no character animation, so without a reset those values carry into
         * the next use.
         */
        fun reset() {
            hasAnimation = false
            hasCharacterAnimation = false
            bgGLDisplayObject = null
            bgNoTransformObject = null
            isInCharacterAnimation = false
            skipAnimationValue = false
        }
    }

    /** 텍스처 스케일링 계산용 */
    class SurfaceSizeData(
        var playModeSurfaceSize: SizeCompat = SizeCompat(0,0),
        var highResSurfaceSize: SizeCompat = SizeCompat(0, 0),
        var frameBufferScaleOffset: Float = 1f,
        var isHighResolutionInternal: Boolean = false
    ) {
        /**
         * Picks the horizontal scale in three ways. With an object, it asks the object for its
         * extraScale, in high-resolution mode or when the object reports a scaled base size, and
         * otherwise uses 1. Without an object, it is the ratio of widths in high-resolution mode,
         * for example 1440 over 720 gives 2.0, and 1 otherwise.
         */
        fun getWidthScale(displayObject: GLDisplayObject?): Float {
            return if (displayObject != null) {
                if (isHighResolutionInternal) {
                    displayObject.extraScale(highResSurfaceSize.width.toFloat(), playModeSurfaceSize.width.toFloat())
                } else {
                    if (displayObject.isScaledBaseSize(playModeSurfaceSize)) {
                        displayObject.extraScale(playModeSurfaceSize.width.toFloat())
                    } else 1f
                }
            } else if (isHighResolutionInternal){
                // Float division does not throw: a play-mode width of 0, which is the default
                // size, yields Infinity or NaN, so both sizes must be set before enabling high
                // resolution.
                highResSurfaceSize.width.toFloat() / playModeSurfaceSize.width.toFloat()
            } else {
                1f
            }
        }

        /**
         * With no object in high-resolution mode this is the ratio of heights, for example 1280
         * over 640 gives 2.0; every other case follows the same branches as getWidthScale.
         */
        fun getHeightScale(displayObject: GLDisplayObject?): Float {
            return if (displayObject != null) {
                if (isHighResolutionInternal) {
                    displayObject.extraScale(highResSurfaceSize.width.toFloat(), playModeSurfaceSize.width.toFloat())
                } else {
                    if (displayObject.isScaledBaseSize(playModeSurfaceSize)) {
                        displayObject.extraScale(playModeSurfaceSize.width.toFloat())
                    } else 1f
                }
            } else if (isHighResolutionInternal){
                highResSurfaceSize.height.toFloat() / playModeSurfaceSize.height.toFloat()
            } else {
                1f
            }
        }

        /**
         * High-resolution mode always needs the frame buffer, whatever the object. Otherwise only
         * a non-null object whose width scale differs from exactly 1 does, so a null object
         * outside high resolution returns false. The result is passed into the matrix builders and
         * the chain's entry setup.
         */
        fun needsFrameBuffer(displayObject: GLDisplayObject?): Boolean {
            return isHighResolutionInternal || (displayObject != null && getWidthScale(displayObject) != 1f)
        }
    }

    /**
     * 디스플레이 오브젝트의 변환 매트릭스를 생성
     */
    private fun buildMatrix(
        needsFrameBuffer: Boolean,
        displayObject: GLDisplayObject,
        width: Float,
        height: Float,
        widthScale: Float,
        heightScale: Float,
        frameBufferScaleOffset: Float
    ): FloatArray {
        // Pre-scaled textures take getPreScaledMatrix with the same arguments for both kinds of
        // object. Only the unscaled getMatrix call differs: CenterOffsetDisplayObject receives the
        // inverse frame-buffer offset, while other objects receive 1.
        return if (displayObject is CenterOffsetDisplayObject) {
            if (displayObject.texturePreScaled) {
                displayObject.getPreScaledMatrix(
                    width,
                    height,
                    widthScale,
                    heightScale,
                    needsFrameBuffer
                )
            } else {
                // An offset of 2 passes 0.5 and the default offset of 1 passes 1, which matches
                // the other branch. An offset of 0 would pass Infinity.
                displayObject.getMatrix(
                    width,
                    height,
                    widthScale,
                    heightScale,
                    needsFrameBuffer,
                    1f / frameBufferScaleOffset
                )
            }
        } else {
            if (displayObject.texturePreScaled) {
                displayObject.getPreScaledMatrix(
                    width,
                    height,
                    widthScale,
                    heightScale,
                    needsFrameBuffer
                )
            } else {
                displayObject.getMatrix(
                    width,
                    height,
                    widthScale,
                    heightScale,
                    needsFrameBuffer,
                    1f
                )
            }
        }
    }

    /**
     * 배경 오브젝트를 입력 텍스처 위에 렌더링
     */
    fun drawFrame(
        inputTextureId: Int,
        animationData: AnimationData2,
        surfaceSizeData: SurfaceSizeData,
        buffer: GroupFrameBuffer?,
        simpleAlphaDrawer: ShaderRenderer,
        simpleDrawer: GlFilterRenderer,
        textureRecycler: TextureRecycler?
    ): Int {
        // With no background object nothing is drawn and the input texture id comes back
        // unchanged.
        val displayObject = animationData.bgGLDisplayObject
        if (displayObject != null) {
            // The target is cleared to transparent black and the viewport is sized to the alpha
            // drawer, so the copied input and the background share one pixel grid.
            buffer?.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, simpleAlphaDrawer.width, simpleAlphaDrawer.height)
            // Copies the input texture into the target with identity matrices first, so the
            // background is then alpha-blended on top of it.
            simpleDrawer.draw(
                inputTextureId,
                GlUtil.identityMatrix,
                GlUtil.identityMatrix
            )
            val loadTextureId = displayObject.loadTextureId()
            // Validity is queried only after loadTextureId has run. On an invalid texture the
            // original input id is returned without reaching the unbind below.
            if (displayObject.checkInvalidTexture()) return inputTextureId
            simpleAlphaDrawer.draw(
                loadTextureId,
                buildMatrix(
                    surfaceSizeData.needsFrameBuffer(displayObject),
                    displayObject,
                    simpleAlphaDrawer.width.toFloat(),
                    simpleAlphaDrawer.height.toFloat(),
                    surfaceSizeData.getWidthScale(displayObject),
                    surfaceSizeData.getHeightScale(displayObject),
                    surfaceSizeData.frameBufferScaleOffset
                ),
                GlUtil.identityMatrix
            )
            // The drawn texture id is handed to the recycler only after the draw call that samples
            // it.
            textureRecycler?.addTexture(loadTextureId)
            // With a buffer, the composited buffer texture is returned. Without one, drawing went
            // to whatever framebuffer was already bound and the input id is returned.
            return buffer?.unbindAndGetTexture() ?: inputTextureId
        }

        return inputTextureId
    }

    /**
     * 애니메이션 프레임 렌더링
     *
     * 글자 애니메이션 중이 아니면 배경과 애니메이션 오브젝트를 한 번에 합성하고,
     * 글자 애니메이션 중이면 글자별로 차례대로 합성한다.
     */
    fun drawAnimationFrame(
        inputTextureId: Int,
        timeUs: Long,
        animationData: AnimationData2,
        surfaceSizeData: SurfaceSizeData,
        buffer: GroupFrameBuffer?,
        simpleAlphaDrawer: ShaderRenderer,
        simpleDrawer: GlFilterRenderer,
        textureRecycler: TextureRecycler?,
        displayObjectList: List<GLDisplayObject>,
        animationDisplayObjectList: List<GLDisplayObject>
    ): Int {
        // Whole-object path: background and animated objects are composed once into the buffer,
        // and the chain combines that layer with the untouched input texture.
        if (!animationData.isInCharacterAnimation) {
            // The buffer is resized to the alpha drawer's size before binding, so its texture
            // matches the viewport set below.
            buffer?.onOutputSizeChanged(simpleAlphaDrawer.width, simpleAlphaDrawer.height)
            buffer?.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, simpleAlphaDrawer.width, simpleAlphaDrawer.height)

            // Unlike drawFrame, the input is not copied into the buffer here. The buffer holds
            // only the transparent-cleared background and animation layers, and the input is
            // passed to the chain separately.
            var compositeInputTextureId = inputTextureId

            // The no-transform background is drawn first so the animation objects land above it;
            // an invalid texture skips only the background.
            animationData.bgNoTransformObject?.let { backgroundNoTransform ->
                val backgroundTextureId = backgroundNoTransform.loadTextureId()
                if (!backgroundNoTransform.checkInvalidTexture()) {
                    simpleAlphaDrawer.draw(
                        backgroundTextureId,
                        buildMatrix(
                            surfaceSizeData.needsFrameBuffer(backgroundNoTransform),
                            backgroundNoTransform,
                            simpleAlphaDrawer.width.toFloat(),
                            simpleAlphaDrawer.height.toFloat(),
                            surfaceSizeData.getWidthScale(backgroundNoTransform),
                            surfaceSizeData.getHeightScale(backgroundNoTransform),
                            surfaceSizeData.frameBufferScaleOffset
                        ),
                        GlUtil.identityMatrix
                    )
                    textureRecycler?.addTexture(backgroundTextureId)
                }
            }

            animationDisplayObjectList.forEach { animationDisplayObject ->
                val matrix = buildMatrix(
                    surfaceSizeData.needsFrameBuffer(animationDisplayObject),
                    animationDisplayObject,
                    simpleAlphaDrawer.width.toFloat(),
                    simpleAlphaDrawer.height.toFloat(),
                    surfaceSizeData.getWidthScale(animationDisplayObject),
                    surfaceSizeData.getHeightScale(animationDisplayObject),
                    surfaceSizeData.frameBufferScaleOffset
                )
                simpleAlphaDrawer.draw(
                    animationDisplayObject.loadTextureId(),
                    matrix,
                    GlUtil.identityMatrix
                )
                // loadTextureId is called again here rather than reusing the value passed to draw.
                textureRecycler?.addTexture(animationDisplayObject.loadTextureId())
            }

            // The buffer's texture is the freshly composed layer; without a buffer the input id
            // stands in as the layer.
            val outputTextureId = buffer?.textureId ?: inputTextureId

            // skipAnimationValue selects renderBasic instead of renderWithBlend; both receive the
            // composed layer, the original input, the time and the buffer, and their return value
            // becomes the result.
            compositeInputTextureId = if (animationData.skipAnimationValue) {
                animationDrawerChain.renderBasic(
                    outputTextureId,
                    compositeInputTextureId,
                    timeUs,
                    buffer
                )
            } else {
                animationDrawerChain.renderWithBlend(
                    outputTextureId,
                    compositeInputTextureId,
                    timeUs,
                    buffer
                )
            }
            buffer?.unbind(outputTextureId)
            return compositeInputTextureId
        }

        // Character path: drawFrame lays the background over the input, and each character is then
        // blended onto the running result in list order, so later characters sit on earlier ones.
        var resultTextureId =
            drawFrame(
                inputTextureId,
                animationData,
                surfaceSizeData,
                buffer,
                simpleAlphaDrawer,
                simpleDrawer,
                textureRecycler
            )
        // Entries are paired by index with displayObjectList, which prepareDisplayObjects fills
        // from a separate createCharDisplayObjects call. If displayObjectList is shorter, the
        // extra animation entries are skipped.
        animationDisplayObjectList.forEachIndexed { index, _ ->
            val animationDisplayObject = animationDisplayObjectList.getOrNull(index)
            if (animationDisplayObject != null) {
                val displayObject = displayObjectList.getOrNull(index) ?: return@forEachIndexed

                // The key combines the object's viewTag with the index and is set as the chain's
                // current tag before any frame check or render for that character.
                val tagKey = (displayObject.viewTag + index)
                animationDrawerChain.setCurrentTag(tagKey)
                buffer?.onOutputSizeChanged(simpleAlphaDrawer.width, simpleAlphaDrawer.height)
                buffer?.bind()
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glViewport(0, 0, simpleAlphaDrawer.width, simpleAlphaDrawer.height)
                // When the chain has a frame for this key, the animation object is drawn alone
                // into the cleared buffer and blended onto the running result.
                if (animationDrawerChain.isFrameAvailable(tagKey, timeUs)) {
                    // Both scales are passed as 1 here. The scale for these objects was already
                    // given to copyWithNoTransform or copyWithAnimationScale when
                    // prepareDisplayObjects built them.
                    val matrix = buildMatrix(
                        surfaceSizeData.needsFrameBuffer(animationDisplayObject),
                        animationDisplayObject,
                        simpleAlphaDrawer.width.toFloat(),
                        simpleAlphaDrawer.height.toFloat(),
                        1f,
                        1f,
                        surfaceSizeData.frameBufferScaleOffset,
                    )
                    simpleAlphaDrawer.draw(
                        animationDisplayObject.loadTextureId(),
                        matrix,
                        GlUtil.identityMatrix
                    )
                    textureRecycler?.addTexture(animationDisplayObject.loadTextureId())

                    val outputTextureId = buffer?.textureId ?: inputTextureId
                    // This path always blends; skipAnimationValue is not consulted for characters.
                    resultTextureId = animationDrawerChain.renderWithBlend(
                        outputTextureId,
                        resultTextureId,
                        timeUs,
                        buffer
                    )

                    buffer?.unbind(outputTextureId)
                } else {
                    // With no frame available, the running result is first copied into the buffer
                    // so the step keeps what earlier characters produced.
                    simpleDrawer.draw(
                        resultTextureId,
                        GlUtil.identityMatrix,
                        GlUtil.identityMatrix
                    )
                    // The static character is drawn when its group is inactive at this time or
                    // when its own tag is active. Otherwise only the copy is kept.
                    if (!animationDrawerChain.isGroupActive(displayObject.viewTag, timeUs)
                        || animationDrawerChain.isTagActive(tagKey, timeUs)
                    ) {
                        val loadTextureId = displayObject.loadTextureId()
                        if (displayObject.checkInvalidTexture()) return@forEachIndexed

                        // An offset of 1 is passed, so a CenterOffsetDisplayObject here gets an
                        // inverse offset of exactly 1 whatever frameBufferScaleOffset holds.
                        simpleAlphaDrawer.draw(
                            loadTextureId,
                            buildMatrix(
                                surfaceSizeData.needsFrameBuffer(displayObject),
                                displayObject,
                                simpleAlphaDrawer.width.toFloat(),
                                simpleAlphaDrawer.height.toFloat(),
                                surfaceSizeData.getWidthScale(displayObject),
                                surfaceSizeData.getHeightScale(displayObject),
                                1f
                            ),
                            GlUtil.identityMatrix
                        )
                        textureRecycler?.addTexture(loadTextureId)
                    }
                    // Only with a buffer does the step's output replace the running result;
                    // without one, resultTextureId keeps its previous value.
                    if (buffer != null) {
                        resultTextureId = buffer.unbindAndGetTexture()
                    }
                }
            }
        }

        return resultTextureId
    }

    /**
     * 글자 애니메이션 여부를 판단하고 애니메이션 엔트리를 등록
     */
    fun setupAnimation(
        model: AnimationModel,
        animationData: AnimationData2,
        displayObject: GLDisplayObject,
        surfaceSizeData: SurfaceSizeData,
        trim: DecorationTrim,
        timeUs: Long,
        width: Int,
        height: Int,
        surfaceSize: SizeCompat
    ) {
        // The chain's verdict is stored so that prepareDisplayObjects can branch on it later.
        animationData.hasCharacterAnimation =
            animationDrawerChain.hasCharacterAnimation(model)


        if (animationData.hasCharacterAnimation) {
            // The unchecked cast throws ClassCastException unless the trim's decoration item is a
            // DecorationTextItem whenever the chain reports character animation.
            animationDrawerChain.characterAnimator.updateDisplayInfo(
                trim.source.decorationItem as DecorationTextItem,
                width,
                height
            )
        }

        // hasDisplayInfo is evaluated only when the time falls inside character animation for the
        // trim's start and end times, thanks to short-circuit evaluation.
        if (animationDrawerChain.isCharacterAnimationAt(
                model,
                trim.anchor.startPresentationTimeUsInWorld,
                trim.anchor.endPresentationTimeUs,
                timeUs
            )
            && animationDrawerChain.characterAnimator.hasDisplayInfo(displayObject)
        ) {
            // skipAnimationValue keeps the object as a single entry keyed by its viewTag even
            // during character animation, so drawing stays on the whole-object path.
            if (animationData.skipAnimationValue) {
                animationDrawerChain.updateEntry(
                    displayObject.viewTag,
                    displayObject,
                    model,
                    trim.anchor.startPresentationTimeUsInWorld,
                    trim.anchor.endPresentationTimeUs,
                    surfaceSize,
                    surfaceSizeData.needsFrameBuffer(displayObject),
                    surfaceSizeData.getWidthScale(displayObject),
                    surfaceSizeData.getHeightScale(displayObject)
                )
            } else {
                // This is the only place the flag becomes true. It stays set until reset() is
                // called, and it routes both prepareDisplayObjects and drawAnimationFrame to their
                // per-character branches.
                animationData.isInCharacterAnimation = true
                val frames = animationDrawerChain.characterAnimator.createCharDisplayObjects(
                    displayObject,
                    width,
                    height,
                    surfaceSizeData
                )
                // The per-character objects are registered as a group against the original object,
                // with the same timing, surface size and scales as a single entry would get.
                animationDrawerChain.applyGroupAnimation(
                    frames,
                    model,
                    trim.anchor.startPresentationTimeUsInWorld,
                    trim.anchor.endPresentationTimeUs,
                    surfaceSize,
                    surfaceSizeData.needsFrameBuffer(displayObject),
                    surfaceSizeData.getWidthScale(displayObject),
                    surfaceSizeData.getHeightScale(displayObject),
                    timeUs,
                    displayObject
                )
            }
        } else {
            animationDrawerChain.updateEntry(
                displayObject.viewTag,
                displayObject,
                model,
                trim.anchor.startPresentationTimeUsInWorld,
                trim.anchor.endPresentationTimeUs,
                surfaceSize,
                surfaceSizeData.needsFrameBuffer(displayObject),
                surfaceSizeData.getWidthScale(displayObject),
                surfaceSizeData.getHeightScale(displayObject)
            )
        }
    }

    /**
     * 애니메이션 렌더링에 사용할 디스플레이 오브젝트 목록 준비
     *
     * 특징:
     * - Pre-scaled 텍스처 분기
     */
    fun prepareDisplayObjects(
        animationData: AnimationData2,
        surfaceSizeData: SurfaceSizeData,
        surfaceSize: SizeCompat,
        width: Int,
        height: Int,
        displayObject: GLDisplayObject,
        displayObjectList: MutableList<GLDisplayObject>,
        animationDisplayObjectList: MutableList<GLDisplayObject>
    ) {
        // Results are appended to the caller's lists without clearing them, so the caller must
        // supply empty lists for each frame.
        if (animationData.hasCharacterAnimation) {
            if (animationData.isInCharacterAnimation) {
                // In character mode the background comes from the animator's scaled copy of the
                // object, and the characters are drawn separately.
                animationData.bgGLDisplayObject =
                    animationDrawerChain.characterAnimator.createScaledDisplayObject(
                        displayObject,
                        width,
                        height,
                        surfaceSizeData
                    )
                // A missing background object falls back to a scale of 1.
                val additionalScale = animationData.bgGLDisplayObject?.calcAvailableAnimationScale(
                    surfaceSizeData.getWidthScale(displayObject),
                    surfaceSizeData.getHeightScale(displayObject),
                    surfaceSize
                ) ?: 1f
                animationData.bgNoTransformObject =
                    animationData.bgGLDisplayObject?.copyWithNoTransform(additionalScale)

                // One list gets the characters as created and the other gets no-transform copies
                // from a second createCharDisplayObjects call. drawAnimationFrame pairs them by
                // index, so both calls must return the same characters in the same order.
                displayObjectList.addAll(
                    animationDrawerChain.characterAnimator.createCharDisplayObjects(
                        displayObject,
                        width,
                        height,
                        surfaceSizeData
                    )
                )
                animationDrawerChain.characterAnimator.createCharDisplayObjects(
                    displayObject,
                    width,
                    height,
                    surfaceSizeData
                ).map {
                    it.copyWithNoTransform(
                        it.calcAvailableAnimationScale(
                            surfaceSizeData.getWidthScale(displayObject),
                            surfaceSizeData.getHeightScale(displayObject),
                            surfaceSize
                        )
                    )
                }.let {
                    animationDisplayObjectList.addAll(it)
                }
            } else {
                // Outside active character mode the whole object is drawn. Its characters still
                // supply the animation layer, so the two lists can differ in length; that is fine
                // because the whole-object draw path does not pair them by index.
                displayObjectList.add(displayObject)
                val availableAnimationScale =
                    displayObject.calcAvailableAnimationScale(
                        surfaceSizeData.getWidthScale(displayObject),
                        surfaceSizeData.getHeightScale(displayObject),
                        surfaceSize
                    )
                // Both branches build the same background. They differ only in the no-transform
                // copy: a pre-scaled texture keeps scale 1 and then inherits the background's
                // scaleX and scaleY, while an unscaled one uses the available animation scale.
                if (displayObject.texturePreScaled) {
                    animationData.bgGLDisplayObject =
                        animationDrawerChain.characterAnimator.createScaledDisplayObject(
                            displayObject,
                            width,
                            height,
                            surfaceSizeData
                        )
                    animationData.bgNoTransformObject =
                        animationData.bgGLDisplayObject?.copyWithNoTransform(1f)?.apply {
                            scaleX = animationData.bgGLDisplayObject!!.scaleX
                            scaleY = animationData.bgGLDisplayObject!!.scaleY
                        }
                } else {
                    animationData.bgGLDisplayObject =
                        animationDrawerChain.characterAnimator.createScaledDisplayObject(
                            displayObject,
                            width,
                            height,
                            surfaceSizeData
                        )
                    animationData.bgNoTransformObject =
                        animationData.bgGLDisplayObject?.copyWithNoTransform(availableAnimationScale)
                }

                // Only CenterOffsetDisplayObject characters survive mapNotNull; any other kind is
                // dropped. Each kept character is scaled by width scale times available scale, for
                // example 2.0 × 0.5 gives 1.0.
                animationDisplayObjectList.addAll(
                    animationDrawerChain.characterAnimator.createCharDisplayObjects(displayObject, width, height, surfaceSizeData)
                        .mapNotNull {
                            if (it is CenterOffsetDisplayObject) {
                                it.copyWithAnimationScale(
                                    surfaceSizeData.getWidthScale(displayObject)
                                            * availableAnimationScale
                                )
                            } else {
                                null
                            }
                        }
                )
            }
        } else {
            // Without character animation, one object goes in each list and the background objects
            // are left as they were.
            displayObjectList.add(displayObject)
            animationDisplayObjectList.add(
                displayObject.copyWithNoTransform(
                    displayObject.calcAvailableAnimationScale(
                        surfaceSizeData.getWidthScale(displayObject),
                        surfaceSizeData.getHeightScale(displayObject),
                        surfaceSize
                    )
                )
            )
        }
    }
}
