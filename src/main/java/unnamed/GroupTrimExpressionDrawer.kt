/*
 * Runs a list of trim-expression drawers as a chain over one texture, where each drawer's output
 * texture id becomes the next drawer's input. apply and setSurfaceSizes only store the engine,
 * frame buffer, sizes and scene engine, and drawFrame later hands that stored state to each drawer
 * before it draws. apply must come before any drawFrame on a non-empty list, because the engine is
 * dereferenced with !!. Drawers that are mid-trim are skipped, so their texture passes through
 * unchanged.
 */
package unnamed

import com.linecorp.kuru.KuruEngineWrapper
import com.linecorp.kuru.impl.GroupFrameBuffer
import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression
import com.quavetia.stuckyi.engine.EngineLifecycle
import com.quavetia.stuckyi.engine.gl.drawer.KuruSceneDrawer
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.fendezo.common.beauty.BeautyManager

class GroupTrimExpressionDrawer(override val drawerExpressions: List<DrawerTrimExpression>) :
  GroupDrawerTrimExpression, BeautyRenderer, SurfaceAware {

  /**
   * Preview flag forwarded to every SurfaceAware child drawer on each drawFrame, not when it is
   * set.
   */
  private var enabled: Boolean = false

  private var engine: KuruEngineWrapper? = null

  private var frameBuffer: GroupFrameBuffer? = null

  private var sceneEngine: EngineLifecycle? = null

  /**
   * Both surface sizes stay 0x0 until setSurfaceSizes is called.
   */
  private var playSurfaceSize: SizeCompat = SizeCompat(0, 0)

  private var highResSurfaceSize: SizeCompat = SizeCompat(0, 0)

  private var bufferSize = Size()

  override fun apply(
    engine: KuruEngineWrapper?,
    frameBuffer: GroupFrameBuffer?,
    outputFrameBuffer: GroupFrameBuffer?,
    bufferSize: Size,
    sceneEngine: EngineLifecycle?,
    beautyManager: BeautyManager?,
    isUsingFaceMask: Boolean,
  ) {
    // Only stores these values; nothing reaches the child drawers until the next drawFrame.
    this.engine = engine
    this.frameBuffer = frameBuffer
    this.bufferSize = bufferSize
    this.sceneEngine = sceneEngine
  }

  override fun setPreviewActive(enabled: Boolean) {
    this.enabled = enabled
  }

  override fun drawFrame(texId: Int, presentationTime: Long): Int {
    var textureId = texId
    // The shared default group frame buffer is resized to the stored bufferSize, then bound and
    // unbound, before any child drawer runs, even when the list is empty.
    GroupFrameBuffer.getDefaultGroupFrameBuffer().onOutputSizeChanged(bufferSize.width, bufferSize.height)
    GroupFrameBuffer.getDefaultGroupFrameBuffer().bind()
    GroupFrameBuffer.getDefaultGroupFrameBuffer().unbind(GroupFrameBuffer.getDefaultGroupFrameBuffer().textureId)
    drawerExpressions.forEach { trimExpression ->
      val currentDrawer = trimExpression.drawer

      // Runs for every expression, including ones skipped below as trimming, so each drawer starts
      // from a reset property config.
      engine!!.resetPropertyConfig()

      // A drawer that is a TrimController and reports isTrimming() is left out entirely, and
      // textureId carries over to the next drawer.
      if (currentDrawer !is TrimController || !currentDrawer.isTrimming()) {

        if (currentDrawer is SurfaceAware) {
          currentDrawer.setPreviewActive(enabled)
          currentDrawer.setSurfaceSizes(playSurfaceSize, highResSurfaceSize)
        }

        if (currentDrawer is FrameBufferRenderer) {
          currentDrawer.setDataBeforeDraw(
            engine, frameBuffer, bufferSize, false, sceneEngine
          )
        }

        (currentDrawer as? TrimController)?.setTrimming(false)

        if (currentDrawer is KuruSceneDrawer) {
          // The layer type is null when the expression is not a TrimDrawerExpression.
          currentDrawer.updateDrawLayer(trimExpression.trim, (trimExpression as? TrimDrawerExpression)?.layerType)
        }

        if (currentDrawer is TrimChangeListener) {
          // Apply the effect's filter and sticker strengths before the trim changes
          ((trimExpression.trim.source as? KuruSceneTrim.Source)?.let { source ->
            if (source.kuruType == KuruSceneTrim.KuruType.EFFECT) source else null
          })?.let { source ->
            engine!!.updateFilterStrength(source.filterStrength)

            // Only EFFECT sources reach here, and each sticker update runs only when its value is
            // non-null.
            source.stickerSliderStrength?.let { value ->
              engine!!.updateStickerSliderValue(value.toFloat())
            }

            source.stickerSliderStrengthList?.let { values ->
              engine!!.updateHashMapProperty(values)
            }
          }

          currentDrawer.onTrimChanged(trimExpression.trim, trimExpression.presentationTime)
        }

        if (trimExpression is MosaicTrimExpression) {
          trimExpression.drawer.trims = trimExpression.getMosaicTrims().toList()
        }

        if (trimExpression is EffectTrimDrawerExpression) {
          trimExpression.applyEffects()
        }

        if (trimExpression is DrawerTrimExpressionImpl) {
          trimExpression.drawer.setPreviewTrims(trimExpression.previewTrims.toList())

        }

        // Chaining step: with drawers A then B, B receives A's returned texture id, and the last
        // drawer's result is returned.
        textureId = currentDrawer.drawFrame(textureId, trimExpression.presentationTime)

        // Human detection gets the input size of each drawer that runs, so the last non-skipped
        // drawer's size is what remains.
        sceneEngine?.humanDetection?.updateSize(
          currentDrawer.getInputSize().width,
          currentDrawer.getInputSize().height
        )
      }
    }
    return textureId
  }

  /**
   * Takes effect on the children only at the next drawFrame.
   */
  override fun setSurfaceSizes(playSurfaceSize: SizeCompat, highResSurfaceSize: SizeCompat) {
    this.playSurfaceSize = playSurfaceSize
    this.highResSurfaceSize = highResSurfaceSize
  }
}
