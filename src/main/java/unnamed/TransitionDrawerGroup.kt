/*
 * Renders a transition between two decoder drawer groups. Each group's frame is copied through
 * simpleDrawer into a retained texture of the shared secondary framebuffer. The transition drawer
 * then combines the two textures into the returned texture. apply must run before drawFrame,
 * because apply stores the buffer size that drawFrame uses for allocation and viewports and gives
 * the transition drawer its draw data. Preview state and surface sizes go only to the two groups.
 */
package unnamed

import android.opengl.GLES20
import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.fendezo.common.beauty.BeautyManager

class TransitionDrawerGroup(
    private val transitionExpression: TrimPresentation,
    private val firstDcoderGroupDrawerExpression: TrimRenderer,
    private val secondDecoderGroupDrawerExpression: TrimRenderer,
    private val simpleDrawer: GlFilterRenderer
) : GroupDrawerTrimExpression, SurfaceAware, BeautyRenderer {

    /**
     * Holds both groups' expressions, with the transition expression last.
     */
    override val drawerExpressions: List<DrawerTrimExpression> =
        firstDcoderGroupDrawerExpression.drawerExpressions +
        secondDecoderGroupDrawerExpression.drawerExpressions +
        transitionExpression

    /**
     * Only the two groups contribute; the transition expression is not included.
     */
    private val secondaryDrawerExpressions: List<DrawerTrimExpression> =
        firstDcoderGroupDrawerExpression.getSecondaryExpressions() +
        secondDecoderGroupDrawerExpression.getSecondaryExpressions()

    /**
     * Stays 0×0 until apply copies bufferSize into it.
     */
    private val outputSize = Size(0, 0)

    override fun apply(
        engine: KuruEngineWrapper?,
        groupFrameBuffer: GroupFrameBuffer?,
        secondaryGroupFrameBuffer: GroupFrameBuffer?,
        bufferSize: Size,
        lifecycle: EngineLifecycle?,
        beautyManager: BeautyManager?,
        isPreview: Boolean
    ) {
        // The transition drawer gets its draw data before either group applies its own.
        transitionExpression.drawer.applyTransition(null, emptyList(), engine)
        transitionExpression.drawer.setDataBeforeDraw(engine, groupFrameBuffer, bufferSize, false, lifecycle)
        outputSize.set(bufferSize.width, bufferSize.height)
        firstDcoderGroupDrawerExpression.apply(engine, groupFrameBuffer, secondaryGroupFrameBuffer, bufferSize, lifecycle, beautyManager, isPreview)
        secondDecoderGroupDrawerExpression.apply(engine, groupFrameBuffer, secondaryGroupFrameBuffer, bufferSize, lifecycle, beautyManager, isPreview)
    }

    override fun setPreviewActive(value: Boolean) {
        firstDcoderGroupDrawerExpression.setPreviewActive(value)
        secondDecoderGroupDrawerExpression.setPreviewActive(value)
    }

    fun getSecondaryExpressions(): List<DrawerTrimExpression> {
        return secondaryDrawerExpressions
    }

    override fun drawFrame(secondaryOutputFrameBufferTextureId: Int, presentationTimeUs: Long): Int {
        simpleDrawer.allocate(outputSize.width, outputSize.height)

        // draw first frame
        val firstFbo = GroupFrameBuffer.getSecondaryGroupFrameBuffer()
        // The first group renders with the incoming texture and timestamp, and its output is
        // copied at outputSize.
        val firstTextureId = firstDcoderGroupDrawerExpression.drawFrame(secondaryOutputFrameBufferTextureId, presentationTimeUs)

        firstFbo.onOutputSizeChanged(outputSize.width, outputSize.height)
        firstFbo.bind()
        GLES20.glViewport(0, 0, outputSize.width, outputSize.height)
        simpleDrawer.setViewport(outputSize.width, outputSize.height)
        simpleDrawer.draw(firstTextureId)
        val firstTexture = firstFbo.unbindAndRetain()

        // draw second frame
        val secondTextureId = secondDecoderGroupDrawerExpression.drawFrame(secondaryOutputFrameBufferTextureId, presentationTimeUs)

        // The same framebuffer is reused for the second copy, and the first result is already held
        // as firstTexture.
        firstFbo.onOutputSizeChanged(outputSize.width, outputSize.height)
        firstFbo.bind()
        GLES20.glViewport(0, 0, outputSize.width, outputSize.height)
        simpleDrawer.setViewport(outputSize.width, outputSize.height)
        simpleDrawer.draw(secondTextureId)
        val secondTexture = firstFbo.unbindAndRetain()

        // The framebuffer is resized again only when the transition drawer reports a non-zero
        // size.
        if (transitionExpression.drawer.size.width != 0 && transitionExpression.drawer.size.height != 0) {
            firstFbo.onOutputSizeChanged(outputSize.width, outputSize.height)
        }

        // textures the transition drawer unbinds itself are dropped from the list; the rest are unbound after drawing
        val fboTextures = mutableListOf(firstTexture, secondTexture)
        // This is replaced on every frame and captures only this frame's texture list. Any texture
        // the transition drawer unbinds itself is removed, so it is not unbound twice.
        transitionExpression.drawer.listener = {
            firstFbo.unbind(it)
            fboTextures.remove(it)
        }

        transitionExpression.drawer.setTextureIds(firstTexture, secondTexture)
        val finalDrawTexture = transitionExpression.drawer.drawFrame(secondaryOutputFrameBufferTextureId, presentationTimeUs)
        // Unbinds whichever textures the transition drawer left bound.
        fboTextures.forEach { firstFbo.unbind(it) }
        return finalDrawTexture
    }

    override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
        firstDcoderGroupDrawerExpression.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
        secondDecoderGroupDrawerExpression.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
    }
}
