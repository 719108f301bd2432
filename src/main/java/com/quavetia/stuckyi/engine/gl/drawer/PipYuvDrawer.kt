/*
 * Function objects that PipYuvDrawer hands around as render passes, bitmap and texture loaders,
 * array factories and renderer providers. Every pass first clears color and depth to transparent
 * black and sets the viewport to its own width and height. It then configures one of the owner's
 * drawers through PipYuvDrawer's static accessors and draws it, and most passes read the mask
 * intensity that way. Layer indices arrive as a shared Ref.IntRef, so a pass draws whatever index
 * the caller holds when it is invoked, not when it was built. The providers put a fresh renderer
 * into one of the owner's drawer slots and return it.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.chromakey.ChromakeyParam
import kotlin.jvm.internal.Ref
import unnamed.GaussianBlurDrawer
import unnamed.setScaledAlpha
import unnamed.GlUtil

/**
 * Draws the blur target with alpha kept and scaled by the mask intensity, into a cleared viewport
 * of the pass size.
 */
class ClearAndDrawPassB(
    private val width: Int,
    private val height: Int,
    private val target: GaussianBlurDrawer,
    private val owner: PipYuvDrawer,
    private val layerIndex: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        target.setIncludeAlpha(true)
        target.setScaledAlpha(PipYuvDrawer.maskDataOf(owner).intensity)
        target.draw(layerIndex.element)
    }
}

class ResizeAndDrawPass(
    private val width: Int,
    private val height: Int,
    private val owner: PipYuvDrawer,
    private val layerIndex: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        // Remember the drawer's size so it can be restored after drawing at the pass size
        val savedSize = PipYuvDrawer.sourceDrawerOf(owner)?.let { SizeCompat(it.width, it.height) }
        // prepareDrawer receives the current source drawer, which may be null, and a provider that
        // can install a new ShaderRenderer. Afterwards the source slot is read with !!, so it must
        // be filled by then.
        owner.prepareDrawer(PipYuvDrawer.sourceDrawerOf(owner), width, height, RenderTargetProvider(owner))
        PipYuvDrawer.sourceDrawerOf(owner)!!.draw(layerIndex.element, PipYuvDrawer.scratchMatrixOf(owner))
        // If no source drawer existed before prepareDrawer, savedSize is null and this !! throws.
        // The drawer must therefore exist before this pass runs.
        PipYuvDrawer.sourceDrawerOf(owner)!!.setViewport(savedSize!!.width, savedSize.height)
    }
}

/**
 * Same steps as ClearAndDrawPassB: cleared viewport, alpha kept, alpha scaled by mask intensity,
 * then a draw of the current layer index.
 */
class ClearAndDrawPassAlt(
    private val width: Int,
    private val height: Int,
    private val target: GaussianBlurDrawer,
    private val owner: PipYuvDrawer,
    private val layerIndex: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        target.setIncludeAlpha(true)
        target.setScaledAlpha(PipYuvDrawer.maskDataOf(owner).intensity)
        target.draw(layerIndex.element)
    }
}

/**
 * Same steps as ClearAndDrawPassB, with its own target and layer reference.
 */
class ClearAndDrawPassA(
    private val width: Int,
    private val height: Int,
    private val target: GaussianBlurDrawer,
    private val owner: PipYuvDrawer,
    private val layerIndex: Ref.IntRef,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        target.setIncludeAlpha(true)
        target.setScaledAlpha(PipYuvDrawer.maskDataOf(owner).intensity)
        target.draw(layerIndex.element)
    }
}

object DecodeFilePathBitmap : (String) -> Bitmap? {
    override fun invoke(path: String): Bitmap? {
        // Wraps the path in a FileUri and decodes it with the app context. A null from the decoder
        // is passed on unchanged.
        return ImageUtils.decodeUriBitmap(
            PluginConfig.appContext, FileUri.getOrCreate(path).uri,
        )
    }
}

class PipTrimBitmapLoader(private val trim: PipTrim) : (String) -> Bitmap? {
    override fun invoke(path: String): Bitmap? {
        // Decodes the file resized to the trim source's video resolution.
        return trim.source.mediaPlayInfo.videoResolution.getResizedBitmap(path)
    }
}

object VectorFactory : () -> FloatArray {
    /**
     * Returns a new two-element array on every call, so callers never share storage.
     */
    override fun invoke() = FloatArray(2)
}

class PipTrimMatcher(private val trim: PipTrim) : (ChromakeyParam) -> Boolean {
    /**
     * Returns false for any other ChromakeyParam subtype and for Pip params that belong to another
     * trim.
     */
    override fun invoke(param: ChromakeyParam) = param is ChromakeyParam.Pip && param.trimId == trim.id
}

class LoadBitmapTexture(
    private val loader: (String) -> Bitmap?,
    private val path: String,
    private val owner: PipYuvDrawer,
) : () -> Int {
    override fun invoke(): Int {
        // A failed load returns -1 and makes no GL call.
        val bitmap = loader(path) ?: return -1
        val textureId = GlUtil.loadTexture(bitmap, -1, false)
        // Passes the new texture and the bitmap's pixel size to the owner's alpha image provider
        // before returning the id.
        owner.alphaImageTextureProvider.drawTexture(textureId, bitmap.width, bitmap.height)
        return textureId
    }
}

class ScaleMultiplier(
    private val factor: Float,
) : (Float) -> Float {
    /**
     * For example, factor 0.5 maps 4.0 to 2.0.
     */
    override fun invoke(value: Float): Float = value * factor
}

class ConfigureFilterPass(
    private val width: Int,
    private val height: Int,
    private val owner: PipYuvDrawer,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        // Centers the layer drawer at (0.5, 0.5) and uses a fixed gradient scale of one third. It
        // draws with texture -1 and identity matrices.
        PipYuvDrawer.layerDrawerOf(owner)!!.setViewport(width, height)
        PipYuvDrawer.layerDrawerOf(owner)!!.setCenter(0.5f, 0.5f)
        PipYuvDrawer.layerDrawerOf(owner)!!.setIntensity(PipYuvDrawer.maskDataOf(owner).intensity)
        PipYuvDrawer.layerDrawerOf(owner)!!.setGradientScale(1.0f / 3.0f)
        PipYuvDrawer.layerDrawerOf(owner)!!.draw(-1, GlUtil.identityMatrix, GlUtil.identityMatrix)
    }
}

/**
 * All twelve matrix factories below return a new 16-float array, sized for a 4x4 matrix, on each
 * call.
 */
object FirstMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object SecondMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object ThirdMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object FourthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object FifthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object SixthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object SeventhMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object EighthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object NinthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object TenthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object EleventhMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

object TwelfthMatrixFactory : () -> FloatArray {
    override fun invoke() = FloatArray(16)
}

class DecodeResourceBitmap(private val resId: Int) : () -> Int {
    override fun invoke(): Int {
        // Decodes a packaged resource from the application's resources and returns the id of the
        // texture loaded from it.
        val bitmap = BitmapFactory.decodeResource(StuckyiApplication.instance().resources, resId)
        return GlUtil.loadTexture(bitmap, -1, true)
    }
}

class ConfigureStripePass(
    private val width: Int,
    private val height: Int,
    private val owner: PipYuvDrawer,
    private val scale: Float,
) : () -> Unit {
    override fun invoke() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, width, height)
        PipYuvDrawer.blendDrawerOf(owner)!!.setViewport(width, height)
        PipYuvDrawer.blendDrawerOf(owner)!!.setIntensity(PipYuvDrawer.maskDataOf(owner).intensity)

        // A scale above 1 leaves scaleY unchanged, while a smaller scale shrinks it. For example,
        // scaleY 0.9 with scale 2 gives 0.9/3 = 0.3, and with scale 0.5 it gives 0.15.
        val effectiveScale = (
            if (scale > 1.0f) PipYuvDrawer.maskDataOf(owner).scaleY else PipYuvDrawer.maskDataOf(owner).scaleY * scale
            ) / 3.0f
        // The gradient width equals intensity × 0.2, so intensity 1 gives 0.2.
        val threshold = PipYuvDrawer.maskDataOf(owner).intensity * 0.6f / 3.0f
        val halfScale = effectiveScale / 2.0f
        // The band is centered at 0.5 with half-width halfScale. With effectiveScale 0.3 the
        // bounds are 0.65 and 0.35.
        val upperBound = halfScale + 0.5f
        val lowerBound = 0.5f - halfScale

        val upperY: Float
        val lowerY: Float

        // When the band is narrower than the gradient, both centers meet in the middle
        if (upperBound - lowerBound < threshold) {
            val midpoint = (upperBound + lowerBound) / 2.0f
            upperY = midpoint
            lowerY = midpoint
        } else {
            // Each center moves inward from its bound by half the gradient width. With bounds
            // 0.65/0.35 and threshold 0.2 this gives upperY 0.55 and lowerY 0.45. A band of 0.15
            // under the same threshold takes the branch above, and both centers become 0.5.
            val halfThreshold = threshold / 2.0f
            upperY = upperBound - halfThreshold
            lowerY = halfThreshold + lowerBound
        }

        // Each edge gets x 0.5, its band bound and its gradient center. The gradient scale is then
        // set to the same threshold.
        PipYuvDrawer.blendDrawerOf(owner)!!.setUpperCenter(0.5f, upperBound, upperY)
        PipYuvDrawer.blendDrawerOf(owner)!!.setLowerCenter(0.5f, lowerBound, lowerY)
        PipYuvDrawer.blendDrawerOf(owner)!!.setGradientScale(threshold)
        PipYuvDrawer.blendDrawerOf(owner)!!.draw(-1, GlUtil.identityMatrix, GlUtil.identityMatrix)
    }
}

class SurfaceProviderC(private val owner: PipYuvDrawer) : () -> unnamed.Renderable {
    /**
     * Replaces the owner's source drawer with a new ShaderRenderer(false) and returns that
     * instance.
     */
    override fun invoke(): unnamed.Renderable {
        PipYuvDrawer.setSourceDrawer(owner, unnamed.ShaderRenderer(false))
        return PipYuvDrawer.sourceDrawerOf(owner)!!
    }
}
