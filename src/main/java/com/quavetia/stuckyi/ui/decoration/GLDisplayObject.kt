/*
 * Holds the placement of one decoration (a bitmap or GL texture with its size, normalized center,
 * rotation, per-axis scale and a base surface size) and turns it into 4x4 OpenGL matrices for
 * drawing. Positions are stored as fractions of the surface; each get*Matrix method maps them to
 * normalized device coordinates through an orthographic projection spanning -ratio..ratio in x,
 * then translates, rotates and scales. The copy methods build new instances that share the bitmap,
 * texture id and hash while replacing transform values. loadTextureId uploads the bitmap at most
 * once per texture id and release deletes it, so a texture exists only between those two calls.
 */
package com.quavetia.stuckyi.ui.decoration

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.Matrix
import androidx.annotation.Keep
import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.compat.hasSameAspectRatio
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import kotlin.math.min
import unnamed.FieldTypeMarker

/**
 * A textureId of -1 means no GL texture is loaded. bitmapWidth and bitmapHeight default to 1 when
 * no bitmap is given and are refreshed from the bitmap only in loadTextureId.
 */
@Keep
open class GLDisplayObject(
    var objectWidth: Float = 300f,
    var objectHeight: Float = 300f,
    var nomalizedWidth: Float = 1f,
    var ratio: Float = 1f,
    var rotation: Float = 0f,
    var scaleX: Float = 1f,
    var scaleY: Float = 1f,
    @FieldTypeMarker
    @Transient
    var bitmap: Bitmap?,
    val viewTag: String,
    @FieldTypeMarker
    var textureId: Int = -1,
    copiedHash: String? = null,
    val nomalizedX: Float = 0f,
    val nomalizedY: Float = 0f,
    var normalizedCenterX: Float = 0f,
    var normalizedCenterY: Float = 0f,
    val texturePreScaled: Boolean = false,
    protected var bitmapWidth: Int = bitmap?.width ?: 1,
    protected var bitmapHeight: Int = bitmap?.height ?: 1,
    var diffScale: Float = 1f,
    var baseSurfaceSize: SizeCompat?
    ) {

    /**
     * Identity string built once in init. Every copy method passes it through copiedHash, so
     * copies keep the hash of the object they came from even after their transform changes.
     */
    val hash: String

    /**
     * mvpMatrix, rotationMatrix and scratchMatrix are reused by every get*Matrix call. The
     * returned array is scratchMatrix itself, so the next matrix call on the same object
     * overwrites a result the caller still holds.
     */
    @FieldTypeMarker
    protected var mvpMatrix: FloatArray = FloatArray(16)

    @FieldTypeMarker
    protected var rotationMatrix: FloatArray = FloatArray(16)

    @FieldTypeMarker
    protected var scratchMatrix: FloatArray = FloatArray(16)

    /**
     * Only set by copyWithNoTransform; it records the scale that copy was built with.
     */
    @FieldTypeMarker
    var animationAvailableScale = 1f

    init {
        // Without a copied hash the key joins the raw top-left position, rotation, scales and
        // viewTag. Two objects created with equal values therefore get equal hashes.
        hash = if (copiedHash == null) {
            "$nomalizedX$nomalizedY${rotation}$scaleX$scaleY$viewTag"
        } else {
            copiedHash
        }
    }

    /**
     * Allocated lazily by getMosaicTextureMatrix and returned from it, with the same overwrite
     * rule as scratchMatrix.
     */
    @FieldTypeMarker
    private var textureMatrix: FloatArray? = null

    /**
     * Copies center, rotation and scales from the transform. cropInfo is not read here.
     */
    fun applyTransform(transform: Transform) {
        scaleX = transform.scaleX
        scaleY = transform.scaleY
        normalizedCenterX = transform.normalizedCenterX
        normalizedCenterY = transform.normalizedCenterY
        rotation = transform.rotation
    }

    @Keep
    data class Transform(
        var normalizedCenterX: Float = 0f,
        val normalizedCenterY: Float = 0f,
        var rotation: Float = 0f,
        var scaleX: Float = 1f,
        var scaleY: Float = 1f,
        var cropInfo: RectF? = null
    ) {
        /**
         * Builds a new RectF for cropInfo, so changing the copy's crop rectangle leaves the
         * original untouched.
         */
        fun copy() = Transform(
            normalizedCenterX, normalizedCenterY, rotation,
            scaleX, scaleY, cropInfo?.let { RectF(it) }
        )
    }

    /**
     * Returns the largest scale up to scaleX that still fits the object on the surface, but never
     * less than 1. Example: scaleX 2, surface 1080x1920, object 300x300, extra scales 1 gives
     * min(2, 3.6) and min(2, 6.4), so 2. With scaleX 0.5 the result is coerced up to 1.
     */
    fun calcAvailableAnimationScale(extraScaleX: Float, extraScaleY: Float, surfaceSize: SizeCompat): Float =
        if (texturePreScaled) {
            // A pre-scaled texture already carries its size, so no extra animation scale is
            // allowed.
            1f
        } else {
            val maxScale = min(
                min(scaleX, surfaceSize.width / (objectWidth * extraScaleX)),
                min(scaleX, surfaceSize.height / (objectHeight * extraScaleY)),
            )

            maxScale.coerceAtLeast(1f)
        }

    fun changeBaseSize(size: SizeCompat) {
        val currentSize = baseSurfaceSize

        // A base size with the same aspect ratio is kept as is, so repeated calls for the same
        // shape do not recompute it.
        if (currentSize != null && currentSize.hasSameAspectRatio(size)) {
            return
        }

        // Only the aspect ratio of the new size is used; the absolute size comes from
        // DecorationRectCalculator.fitSize.
        baseSurfaceSize = DecorationRectCalculator.fitSize(size.aspectRatio().toDouble())
    }

    fun checkInvalidTexture(): Boolean {
        // True only when no texture is loaded and there is no live bitmap to load one from.
        return textureId == -1 &&
                (bitmap == null || bitmap?.isRecycled == true)
    }

    /**
     * bitmapWidth and bitmapHeight are not passed, so the copy takes them from the bitmap's
     * current size, or 1 without a bitmap.
     */
    open fun copy(): GLDisplayObject =
        GLDisplayObject(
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
            diffScale = diffScale,
            baseSurfaceSize = baseSurfaceSize
        )

    /**
     * Resets rotation to 0, centers the object at (0.5, 0.5), sets both scales to
     * animationAvailableScale and diffScale to 1. Unlike copy, it carries the current bitmap
     * dimensions over.
     */
    open fun copyWithNoTransform(animationAvailableScale: Float): GLDisplayObject =
        GLDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            0f,
            1f * animationAvailableScale,
            1f * animationAvailableScale,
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
            baseSurfaceSize = baseSurfaceSize
        ).apply {
            this.animationAvailableScale = animationAvailableScale
        }

    /**
     * position is a top-left pixel corner. Example: x 100, objectWidth 300, surfaceWidth 1000
     * gives nomalizedX 0.1 and normalizedCenterX (100 + 150) / 1000 = 0.25.
     */
    open fun copyWithPosition(
        surfaceWidth: Int,
        surfaceHeight: Int,
        position: PointF
    ): GLDisplayObject =
        GLDisplayObject(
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
            position.x / surfaceWidth,
            position.y / surfaceHeight,
            (position.x + objectWidth / 2f) / surfaceWidth,
            (position.y + objectHeight / 2f) / surfaceHeight,
            texturePreScaled,
            diffScale = diffScale,
            baseSurfaceSize = baseSurfaceSize
        )

    /**
     * Ratio of width to the base surface width, else to defaultBaseWidth, else 1. Example: base
     * width 1080 and width 540 give 0.5.
     */
    fun extraScale(width: Float, defaultBaseWidth: Float? = null): Float {
        return try {
            baseSurfaceSize?.width?.let {
                width / it
            } ?: defaultBaseWidth?.let {
                width / defaultBaseWidth
            } ?: 1f
        } catch (e: Exception) {
            1f
        }
    }

    /**
     * Keeps this object's size, bitmap, texture and hash but takes rotation, scales and positions
     * from the given object.
     */
    fun fromTransform(glDisplayObject: GLDisplayObject): GLDisplayObject =
        GLDisplayObject(
            objectWidth,
            objectHeight,
            nomalizedWidth,
            ratio,
            glDisplayObject.rotation,
            glDisplayObject.scaleX,
            glDisplayObject.scaleY,
            bitmap,
            viewTag,
            textureId,
            hash,
            glDisplayObject.nomalizedX,
            glDisplayObject.nomalizedY,
            glDisplayObject.normalizedCenterX,
            glDisplayObject.normalizedCenterY,
            texturePreScaled,
            diffScale = diffScale,
            baseSurfaceSize = baseSurfaceSize
        )

    fun getCenterX(width: Int): Float =
        width * normalizedCenterX

    fun getCenterY(height: Int): Float =
        height * normalizedCenterY

    /**
     * Center x plus the helper's horizontal offset for the combined rotation (own rotation plus
     * the sticker's rotateZ) at scaleX. Without a sticker or helper the offset is 0 and the plain
     * center is returned.
     */
    fun getKuruPosX(
        width: Float,
        stickerItem: StickerItem? = null,
        screenWidth: Float,
        screenHeight: Float,
        isPreview: Boolean
    ): Float {
        val rotate = stickerItem?.rotateZ ?: 0f
        val totalRotation = rotation + rotate
        val normalizedDx = stickerItem?.decorationHelper
            ?.normalizedViewDxByAngle(totalRotation, scaleX)
            ?: 0f
        return normalizedCenterX + normalizedDx
    }

    fun getKuruPosY(
        width: Float,
        height: Float,
        stickerItem: StickerItem? = null,
        screenWidth: Float,
        screenHeight: Float,
        isPreview: Boolean
    ): Float {
        val rotate = stickerItem?.rotateZ ?: 0f
        val totalRotation = rotation + rotate
        val normalizedDy = stickerItem?.decorationHelper
            ?.normalizedViewDyByAngle(totalRotation, scaleY)
            ?: 0f
        return normalizedCenterY + normalizedDy
    }

    /**
     * Own rotation is negated before the sticker's rotateZ is added, then degrees become radians.
     * Example: rotation 30 and rotateZ 10 give -20 degrees, about -0.349 radians.
     */
    fun getKuruRotationRadian(stickerItem: StickerItem): Double {
        val totalRotation = rotation * -1 + stickerItem.rotateZ
        val radianTotalRotation = totalRotation * (Math.PI / 180.0)
        return radianTotalRotation
    }

    fun getKuruScale(stickerItem: StickerItem) = scaleX * stickerItem.scale

    /**
     * When a bitmap is present, baseScaleX is bitmapWidth / objectWidth, so orthoWidth reduces to
     * bitmapWidth / width and ratioY1 to bitmapHeight / bitmapWidth. Example: 540 px bitmap on a
     * 1080 px surface gives orthoWidth 0.5.
     */
    open fun getMatrix(width: Float, height: Float, extraScaleX: Float, extraScaleY: Float, isPreview: Boolean, frameBufferScaleOffset: Float = 1f): FloatArray {

        val ratio = width / height
        val baseScaleX = if (bitmap == null) scaleX else bitmapWidth / getObjectWidth(width, isPreview)
        val baseScaleY = if (bitmap == null) scaleY else bitmapHeight / getObjectHeight(width, isPreview)
        val ratioY1 = getObjectHeight(width, isPreview) * baseScaleY / (getObjectWidth(width, isPreview) * baseScaleX)

        // frameBufferScaleOffset applies only to previews drawn without a bitmap.
        val orthoWidth = getObjectWidth(width, isPreview) * baseScaleX / width * if (isPreview && bitmap == null) frameBufferScaleOffset else 1f

        // Maps the 0..1 center to -1..1. y is negated because surface y grows downward while GL y
        // grows upward; center y 0.25 becomes posY 0.5.
        val posX = normalizedCenterX * 2 - 1
        val posY = -1 * (normalizedCenterY * 2 - 1)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        // The projection spans -ratio..ratio in x, so x translations and scales are multiplied by
        // ratio to stay in surface proportions.
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, ratio * posX, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -1 * rotation, 0f, 0f, 1f)

        // The negative y factor flips the quad vertically, matching the negated posY.
        Matrix.scaleM(rotationMatrix, 0, orthoWidth * 1f * scaleX * ratio * diffScale * extraScaleX, ratioY1 * orthoWidth * -1f * scaleY * ratio * diffScale * extraScaleY, 1f)

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * Same layout as getMatrix, but sizes come from the object rather than the bitmap (ratioY1 is
     * objectHeight / objectWidth) and the quad is then shrunk by the mosaic padding.
     */
    fun getMosaicMatrix(width: Float, height: Float, isPreview: Boolean, frameBufferScaleOffset: Float = 1f, extraScaleX: Float, extraScaleY: Float): FloatArray {

        val ratio = width / height
        val ratioY1 = getObjectHeight(width, isPreview) / getObjectWidth(width, isPreview)
        val mSharpStickerWidth = getObjectWidth(width, isPreview) / width
        // Padding as a fraction of the displayed size. If objectWidth * scaleX were 20 times the
        // padding, x would be scaled by 0.95.
        val mWidthPadding = MOSAIC_PADDING / (getObjectWidth(width, isPreview) * scaleX)
        val mHeightPadding = MOSAIC_PADDING / (getObjectHeight(height, isPreview) * scaleY)

        val orthoWidth = if (isPreview) mSharpStickerWidth * frameBufferScaleOffset else mSharpStickerWidth

        val posX = normalizedCenterX * 2 - 1
        val posY = -1 * (normalizedCenterY * 2 - 1)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, ratio * posX, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -1 * rotation, 0f, 0f, 1f)

        Matrix.scaleM(rotationMatrix, 0, orthoWidth * 1f * (scaleX) * ratio * diffScale * extraScaleX, ratioY1 * orthoWidth * -1f * (scaleY) * ratio * diffScale * extraScaleY , 1f)

        Matrix.scaleM(rotationMatrix, 0, 1 - mWidthPadding, 1 - mHeightPadding, 1f)

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)

        return scratchMatrix
    }

    /**
     * Builds a texture-coordinate transform: in the order a point passes through it, the unit
     * square is moved to be centered on the origin, shrunk by padding, sized to the object,
     * rotated, and moved to the center.
     */
    fun getMosaicTextureMatrix(width: Float, height: Float, isPreview: Boolean, frameBufferScaleOffset: Float = 1f, extraScaleX: Float, extraScaleY: Float): FloatArray {
        if (textureMatrix == null) {
            textureMatrix = FloatArray(16)
        }

        val mosaicSharpStickerWidth = getObjectWidth(width, isPreview) / width
        val mosaicSharpStickerHeight = getObjectHeight(width, isPreview) / height

        val mWidthPadding = MOSAIC_PADDING / (getObjectWidth(width, isPreview) * scaleX)
        val mHeightPadding = MOSAIC_PADDING / (getObjectHeight(height, isPreview) * scaleY)

        Matrix.setIdentityM(textureMatrix, 0)
        val ratio = width / height

        Matrix.translateM(textureMatrix, 0, normalizedCenterX, normalizedCenterY, 0f)
        // The ratio scale here and the 1 / ratio scale below surround the rotation, so it turns in
        // equal units on both axes instead of in stretched 0..1 texture units.
        Matrix.scaleM(textureMatrix, 0, 1f, ratio, 1f)
        // Rotation is positive here, while the position matrices use -rotation.
        Matrix.rotateM(textureMatrix, 0, rotation, 0f, 0f, 1f)
        Matrix.scaleM(textureMatrix, 0, mosaicSharpStickerWidth * (scaleX) * extraScaleX, mosaicSharpStickerHeight * (scaleY) * extraScaleY, 1f)
        Matrix.scaleM(textureMatrix, 0, 1f, 1f / ratio, 1f)
        Matrix.scaleM(textureMatrix, 0, 1 - mWidthPadding, 1 - mHeightPadding, 1f)
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0f)

        return textureMatrix!!
    }

    /**
     * In preview the height is the preview width times ratio, so ratio acts as height over width;
     * otherwise the stored objectHeight is used.
     */
    fun getObjectHeight(width: Int, isPreview: Boolean): Float {
        return if (isPreview) {
            getObjectWidth(width, isPreview) * ratio
        } else {
            objectHeight
        }
    }

    /**
     * In preview the width is a fraction of the surface width (nomalizedWidth); otherwise the
     * stored pixel width is used.
     */
    fun getObjectWidth(width: Int, isPreview: Boolean): Float {
        return if (isPreview) {
            width * nomalizedWidth
        } else {
            objectWidth
        }
    }

    /**
     * Left edge in pixels: center minus half the width scaled by diffScale. Example: 1000 * 0.25 -
     * 150 = 100 at diffScale 1, inverting copyWithPosition.
     */
    fun getPosX(width: Int): Float {
        return width * normalizedCenterX - (objectWidth / 2f * diffScale)
    }

    fun getPosY(height: Int): Float {
        return height * normalizedCenterY - (objectHeight / 2f * diffScale)
    }

    /**
     * Like getMatrix, but with a bitmap scaleX and scaleY are not applied and
     * frameBufferScaleOffset is not used; size comes from the bitmap, extra scales and diffScale.
     */
    open fun getPreScaledMatrix(width: Float, height: Float, extraScaleX: Float, extraScaleY: Float, isPreview: Boolean): FloatArray {

        val ratio = width / height
        val baseScaleX = if (bitmap == null) scaleX else bitmapWidth / getObjectWidth(width, isPreview)
        val baseScaleY = if (bitmap == null) scaleY else bitmapHeight / getObjectHeight(width, isPreview)
        val ratioY1 = getObjectHeight(width, isPreview) * baseScaleY / (getObjectWidth(width, isPreview) * baseScaleX)

        val orthoWidth = getObjectWidth(width, isPreview) * baseScaleX / width

        val posX = normalizedCenterX * 2 - 1
        val posY = -1 * (normalizedCenterY * 2 - 1)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, ratio * posX, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -1 * rotation, 0f, 0f, 1f)
        Matrix.scaleM(rotationMatrix, 0, orthoWidth * 1f * extraScaleX * ratio * diffScale, ratioY1 * orthoWidth * extraScaleY * -1f * ratio * diffScale, 1f)

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * mNewRatio * scale reduces to width / screenWidth * extraScaleX, since the object width
     * cancels. The y scale uses the same product, so the aspect of the quad is fixed by scaleX and
     * scaleY alone and y is not flipped.
     */
    fun getSnowTextMatrix(width: Float, height: Float, screenWidth: Float, screenHeight: Float, extraScaleX: Float, extraScaleY: Float, isPreview: Boolean, frameBufferScaleOffset: Float = 1f): FloatArray {
        val scale = (width / (getObjectWidth(screenWidth, isPreview)) * extraScaleX)
        val ratio = screenWidth / screenHeight
        var mNewRatio = getObjectWidth(screenWidth, isPreview) / screenWidth
        mNewRatio *= if (isPreview)  frameBufferScaleOffset else 1f

        val posX = normalizedCenterX * 2 - 1
        val posY = -1 * (normalizedCenterY * 2 - 1)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, posX * ratio, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -rotation, 0f, 0f, 1f)
        Matrix.scaleM(rotationMatrix, 0, scaleX * 1f * mNewRatio * ratio * scale, ratio * scaleY * mNewRatio * scale, 1f)

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    fun getSnowTextMatrixByDecorationHelper(
        width: Float,
        height: Float,
        screenWidth: Float,
        screenHeight: Float,
        decorationHelper: StickerItemDecorationHelper,
        extraScaleX: Float = 1f,
        extraScaleY: Float = 1f,
        isPreview: Boolean,
        frameBufferScaleOffset: Float = 1f
    ): FloatArray {
        val scale = (width / (getObjectWidth(screenWidth, isPreview)) * extraScaleX)
        val ratio = screenWidth / screenHeight
        var mNewRatio = getObjectWidth(screenWidth, isPreview) / screenWidth
        mNewRatio *= if (isPreview) frameBufferScaleOffset else 1f

        val adjustedScaleX = scaleX * extraScaleX
        val adjustedScaleY = scaleY * extraScaleY

        // Anchors are in pixels: the item's center and the helper anchor shifted by the helper's
        // normalized offsets.
        val itemAnchorX = normalizedCenterX * screenWidth
        val itemAnchorY = normalizedCenterY * screenHeight
        val helperAnchorX = itemAnchorX + decorationHelper.normalizedViewDx * screenWidth
        val helperAnchorY = itemAnchorY + decorationHelper.normalizedViewDy * screenHeight
        val postX = (helperAnchorX * 2f - screenWidth) / screenWidth
        val postY = -1f * ((helperAnchorY * 2f - screenHeight) / screenHeight)

        val posX = (itemAnchorX * 2f - screenWidth) / screenWidth
        val posY = -1f * ((itemAnchorY * 2f - screenHeight) / screenHeight)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, posX * ratio, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -rotation, 0f, 0f, 1f)
        // Applied after the rotation, so the helper offset turns with the item. Example:
        // normalizedViewDx 0.1 gives postX - posX = 0.2 before the scale factors.
        Matrix.translateM(
            rotationMatrix,
            0,
            (postX - posX) * adjustedScaleX * ratio * frameBufferScaleOffset,
            (postY - posY) * adjustedScaleY * frameBufferScaleOffset,
            0f
        )
        Matrix.scaleM(
            rotationMatrix,
            0,
            scaleX * 1f * mNewRatio * ratio * scale,
            ratio * scaleY * mNewRatio * scale,
            1f
        )

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * With a bitmap, mNewRatio becomes bitmapWidth / screenWidth, used for both axes. Example: 540
     * on 1080 gives 0.5, times ratio 0.5625 gives 0.28125.
     */
    fun getSnowTextPrescaledMatrix(screenWidth: Float, screenHeight: Float, isPreview: Boolean): FloatArray {
        val ratio = screenWidth / screenHeight

        // The bitmap's own width, when present, sets the base scale
        val baseScale = if (bitmap == null) {
            scaleX
        } else {
            bitmapWidth / getObjectWidth(screenWidth, isPreview)
        }

        var mNewRatio = (getObjectWidth(screenWidth, isPreview) * baseScale) / screenWidth

        val posX = normalizedCenterX * 2 - 1
        val posY = -1 * (normalizedCenterY * 2 - 1)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(scratchMatrix, 0)
        Matrix.orthoM(mvpMatrix, 0, -ratio, ratio, -1f, 1f, -1f, 1f)

        // Apply Rotation
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.translateM(rotationMatrix, 0, posX * ratio, posY, 0f)
        Matrix.rotateM(rotationMatrix, 0, -rotation, 0f, 0f, 1f)
        mNewRatio *= ratio
        Matrix.scaleM(rotationMatrix, 0, mNewRatio, mNewRatio, 1f)

        Matrix.multiplyMM(scratchMatrix, 0, mvpMatrix, 0, rotationMatrix, 0)
        return scratchMatrix
    }

    /**
     * False when no base size is set yet.
     */
    fun isScaledBaseSize(size: SizeCompat): Boolean =
        baseSurfaceSize?.let {
            it.hasSameAspectRatio(size)
        } ?: false

    fun loadTextureId(): Int {
        // Loads only when no texture exists and the bitmap is live, so repeated calls return the
        // same id.
        if (textureId == -1 && bitmap != null && !bitmap!!.isRecycled) {
            bitmap?.let {
                // Bitmap dimensions are refreshed before upload so the matrix methods use the real
                // size.
                bitmapWidth = it.width
                bitmapHeight = it.height
            }
            textureId = OpenGlUtils.loadTexture(
                bitmap!!,
                textureId,
                true
            )

            // Each uploaded texture is registered with its size and id.
            BitmapMemoryTracker.register(bitmapWidth, bitmapHeight, textureId)
        }
        return textureId
    }

    fun release() {
        when (textureId) {
            -1 -> {
                // Nothing to do
            }
            else -> {
                // Resetting to -1 lets loadTextureId upload again and makes checkInvalidTexture
                // depend on the bitmap again. The bitmap itself is left as is.
                OpenGlUtils.deleteTexture(textureId)
                textureId = -1
            }
        }
    }

    override fun toString(): String =
        "nomalizedWidth : $nomalizedWidth / ratio : $ratio / nomalizedX : $nomalizedX / nomalizedY : $nomalizedY / rotation : $rotation / scaleX : $scaleX / scaleY : $scaleY / viewTag : $viewTag"

    /**
     * Float overloads below follow the same formulas as the Int versions above.
     */
    fun getPosX(width: Float): Float = width * normalizedCenterX - (objectWidth / 2f * diffScale)

    fun getPosY(height: Float): Float = height * normalizedCenterY - (objectHeight / 2f * diffScale)

    fun getObjectHeight(width: Float, isPreview: Boolean): Float {
        return if (isPreview) {
            getObjectWidth(width, isPreview) * ratio
        } else {
            objectHeight
        }
    }

    fun getObjectWidth(width: Float, isPreview: Boolean): Float = if (isPreview) width * nomalizedWidth else objectWidth

    companion object {
        /**
         * Padding in pixels, a quarter of DecorationItemView.paddingDelta, used by both mosaic
         * matrices.
         */
        private val MOSAIC_PADDING = DecorationItemView.paddingDelta / 4f
    }
}
