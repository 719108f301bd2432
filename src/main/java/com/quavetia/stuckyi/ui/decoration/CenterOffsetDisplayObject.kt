/*
 * Subclass of GLDisplayObject that carries a center offset and applies it inside its model
 * matrices. The copy methods rebuild the object with a changed position, transform or scale. copy,
 * copyWithPosition and copyWithAnimationScale keep the offset, while copyWithNoTransform returns a
 * plain GLDisplayObject without it. getMatrix and getPreScaledMatrix reset and fill the inherited
 * mvpMatrix, rotationMatrix and scratchMatrix, then return scratchMatrix itself, so the next
 * matrix call on the same object overwrites an array a caller may still hold.
 */
package com.quavetia.stuckyi.ui.decoration

import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.Matrix
import com.quavetia.plugin.media.compat.SizeCompat

/**
 * Draws its content shifted from the object's center by centerOffsetX/centerOffsetY. The shift is
 * applied after the rotation and scale, so it turns and scales with the object.
 */
class CenterOffsetDisplayObject(
    objectWidth: Float = 300f,
    objectHeight: Float = 300f,
    nomalizedWidth: Float = 1f,
    ratio: Float = 1f,
    rotation: Float = 0f,
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    bitmap: Bitmap?,
    viewTag: String,
    textureId: Int = -1,
    copiedHash: String? = null,
    nomalizedX: Float = 0F,
    nomalizedY: Float = 0F,
    normalizedCenterX: Float = 0f,
    normalizedCenterY: Float = 0f,
    texturePreScaled: Boolean = false,
    bitmapWidth: Int = bitmap?.width ?: 1,
    bitmapHeight: Int = bitmap?.height ?: 1,
    diffScale: Float = 1f,
    baseSurfaceSize: SizeCompat? = null,
    // Offset of the drawn content from the object's center, in normalized coordinates
    val centerOffsetX: Float = 0f,
    val centerOffsetY: Float = 0f,
) : GLDisplayObject(
    objectWidth,
    objectHeight,
    nomalizedWidth,
    ratio,
    rotation,
    scaleX,
    scaleY,
    bitmap,
    viewTag,
    textureId,
    copiedHash,
    nomalizedX,
    nomalizedY,
    normalizedCenterX,
    normalizedCenterY,
    texturePreScaled,
    bitmapWidth,
    bitmapHeight,
    diffScale,
    baseSurfaceSize,
) {
    /**
     * Passes hash into the copiedHash slot, so the copy carries this object's hash, and passes
     * diffScale and both offsets by name.
     */
    override fun copy(): GLDisplayObject {
        return CenterOffsetDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            rotation,
            scaleX,
            scaleY,
            bitmap,
            viewTag,
            textureId,
            hash,
            nomalizedX,
            nomalizedY,
            normalizedCenterX,
            normalizedCenterY,
            texturePreScaled,
            bitmapWidth,
            bitmapHeight,
            diffScale = diffScale,
            baseSurfaceSize = baseSurfaceSize,
            centerOffsetX = centerOffsetX,
            centerOffsetY = centerOffsetY,
        )
    }

    /**
     * Returns a base GLDisplayObject, so the center offset is dropped. Rotation is zeroed, the
     * origin is reset to 0,0 and the center to 0.5,0.5, both scales become
     * animationAvailableScale, and diffScale becomes 1.
     */
    override fun copyWithNoTransform(animationAvailableScale: Float): GLDisplayObject {
        return GLDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            0f,
            animationAvailableScale * 1f,
            animationAvailableScale * 1f,
            bitmap,
            viewTag,
            textureId,
            hash,
            0f,
            0f,
            0.5f,
            0.5f,
            texturePreScaled,
            bitmapWidth,
            bitmapHeight,
            1f,
            baseSurfaceSize
        ).also {
            // Set after construction because the constructor call takes no such parameter.
            it.animationAvailableScale = animationAvailableScale
        }
    }

    /**
     * Treats position as the object's top-left corner in surface pixels and converts it to a
     * normalized origin and center. Example: a 1000 by 500 surface, position (100, 50) and a 300
     * by 300 object give origin (0.1, 0.1) and center ((100 + 150) / 1000, (50 + 150) / 500) =
     * (0.25, 0.4).
     */
    override fun copyWithPosition(
        surfaceWidth: Int,
        surfaceHeight: Int,
        position: PointF
    ): GLDisplayObject {
        val frameWidthF = surfaceWidth.toFloat()
        val frameHeightF = surfaceHeight.toFloat()
        val newNormalizedX = position.x / frameWidthF
        val newNormalizedY = position.y / frameHeightF
        val newNormalizedCenterX = (position.x + (objectWidth / 2f)) / frameWidthF
        val newNormalizedCenterY = (position.y + (objectHeight / 2f)) / frameHeightF
        return CenterOffsetDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            rotation,
            scaleX,
            scaleY,
            bitmap,
            viewTag,
            textureId,
            hash,
            newNormalizedX,
            newNormalizedY,
            newNormalizedCenterX,
            newNormalizedCenterY,
            texturePreScaled,
            bitmapWidth,
            bitmapHeight,
            diffScale = diffScale,
            baseSurfaceSize = baseSurfaceSize,
            centerOffsetX = centerOffsetX,
            centerOffsetY = centerOffsetY,
        )
    }

    /**
     * Returns projection times model. The model translates to the center, rotates, scales by the
     * object's own scales and diffScale, shifts by the center offset, then sizes the quad to the
     * object. Each step applies to vertices before the one written above it.
     */
    override fun getMatrix(
        width: Float,
        height: Float,
        extraScaleX: Float,
        extraScaleY: Float,
        isPreview: Boolean,
        frameBufferScaleOffset: Float
    ): FloatArray {
        val gLViewRatio = width / height
        // These locals shadow the properties. scaleY here is the object's height over its width,
        // and scaleX is its width as a fraction of the view width; the first scaleM reads
        // this.scaleX and this.scaleY instead.
        val scaleY = getObjectHeight(width, isPreview) / getObjectWidth(width, isPreview)
        var scaleX = getObjectWidth(width, isPreview) / width
        // Only in preview is the width fraction multiplied by frameBufferScaleOffset.
        scaleX *= if (isPreview) frameBufferScaleOffset else 1f
        // Maps normalized 0..1 to GL -1..1 and flips Y so larger normalized Y moves down; a center
        // of 0.25 gives -0.5 for x and 0.5 for y.
        val targetX = normalizedCenterX * 2f - 1f
        val targetY = (-(normalizedCenterY * 2f - 1f))
        val accumScaleX = 1f
        val accumScaleY = 1f

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        // The x range of ±gLViewRatio keeps units square on screen, which is why x translations
        // and scales below are multiplied by gLViewRatio.
        Matrix.orthoM(mvpMatrix, 0, -gLViewRatio, gLViewRatio, -1f, 1f, -1f, 1f)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, targetX * gLViewRatio, targetY, 0.0f)
        // The angle is negated, so a positive rotation turns clockwise in this Y-up space.
        Matrix.rotateM(rotationMatrix, 0, -rotation, 0.0f, 0.0f, 1f)
        Matrix.scaleM(
            rotationMatrix,
            0,
            this.scaleX * accumScaleX * diffScale,
            this.scaleY * accumScaleY * diffScale,
            1.0f
        )
        // Applied after rotate and scale, so the offset moves in the object's rotated and scaled
        // frame. Values are doubled because a normalized span of 1 covers 2 GL units, and Y is
        // negated to match the flip. frameBufferScaleOffset applies here whether or not isPreview
        // is set.
        Matrix.translateM(
            rotationMatrix,
            0,
            centerOffsetX * 2 * gLViewRatio * frameBufferScaleOffset,
            centerOffsetY * -2 * frameBufferScaleOffset,
            0.0f
        )
        // Sizes the quad and flips it vertically. Example: width 1000 and height 500 give
        // gLViewRatio 2; an object 250 wide and 125 high gives scaleX 0.25 and scaleY 0.5, so the
        // scales are 0.5 and -0.25.
        Matrix.scaleM(
            rotationMatrix,
            0,
            scaleX * 1f * gLViewRatio,
            scaleY * scaleX * -1f * gLViewRatio,
            1.0f
        )

        // multiplyMM writes into scratchMatrix, which is a separate array from both inputs, as
        // that call requires.
        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * Same chain as getMatrix but sized from the bitmap. It leaves out frameBufferScaleOffset,
     * including on the offset, and applies extraScaleX and extraScaleY in the final sizing.
     */
    override fun getPreScaledMatrix(
        width: Float,
        height: Float,
        extraScaleX: Float,
        extraScaleY: Float,
        isPreview: Boolean
    ): FloatArray {
        val gLViewRatio = width / height
        // Bitmap pixels per unit of object size; a bitmap 600 wide on an object 300 wide gives 2.
        val scaleX = bitmapWidth / getObjectWidth(width, isPreview)
        val scaleY = bitmapHeight / getObjectHeight(width, isPreview)
        // The object sizes cancel, so viewRatio is bitmapHeight / bitmapWidth and
        // viewWidthScaleRatio is bitmapWidth / width.
        val viewRatio =
            (scaleY * getObjectHeight(width, isPreview)) / (scaleX * getObjectWidth(width, isPreview))
        val textureScaleX = scaleX
        val textureScaleY = scaleY
        val viewWidthScaleRatio = (getObjectWidth(width, isPreview) * scaleX) / width
        val viewHeightScaleRatio = viewWidthScaleRatio * viewRatio

        val targetX = normalizedCenterX * 2f - 1f
        val targetY = (-(normalizedCenterY * 2f - 1f))

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -gLViewRatio, gLViewRatio, -1f, 1f, -1f, 1f)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, targetX * gLViewRatio, targetY, 0.0f)
        Matrix.rotateM(rotationMatrix, 0, -rotation, 0.0f, 0.0f, 1f)
        // Scales by the bitmap-to-object ratios times diffScale, in the same slot where getMatrix
        // uses the object's scales.
        Matrix.scaleM(
            rotationMatrix,
            0,
            textureScaleX * diffScale,
            textureScaleY * diffScale,
            1.0f
        )
        Matrix.translateM(
            rotationMatrix,
            0,
            centerOffsetX * 2 * gLViewRatio,
            centerOffsetY * -2,
            0.0f
        )
        // The Y term is negative, flipping the quad as in getMatrix; with extra scales of 1, a
        // 400-pixel bitmap on an 800-wide view of ratio 2 gives an x scale of 0.5 × 2 = 1.
        Matrix.scaleM(
            rotationMatrix,
            0,
            (1f * viewWidthScaleRatio) * extraScaleX * gLViewRatio,
            (viewHeightScaleRatio * -1f) * extraScaleY * gLViewRatio,
            1.0f
        )

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * Like copyWithNoTransform, but it keeps this class and its center offset, so the offset still
     * applies to the reset, animation-scaled copy; diffScale is reset to 1.
     */
    fun copyWithAnimationScale(animationScale: Float): GLDisplayObject {
        return CenterOffsetDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            0f,
            animationScale * 1f,
            animationScale * 1f,
            bitmap,
            viewTag,
            textureId,
            hash,
            0f,
            0f,
            0.5f,
            0.5f,
            texturePreScaled,
            bitmapWidth,
            bitmapHeight,
            diffScale = 1f,
            baseSurfaceSize = baseSurfaceSize,
            centerOffsetX = centerOffsetX,
            centerOffsetY = centerOffsetY,
        ).also {
            it.animationAvailableScale = animationScale
        }
    }
}
