/*
 * Pairs a trim with the layer that draws it at a presentation time, and decides what size the
 * drawing buffer should have.
 */
package unnamed

import com.linecorp.kuru.impl.Size
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.media.model.DecoderDrawable
import com.quavetia.stuckyi.media.model.EffectDrawAnchor

class TrimDrawerExpression(
    override val trim: Trim<*>,
    override val drawer: FrameLayer,
    override var presentationTime: Long
) : DrawerTrimExpression {
    var enabled = false
    var layerType: EffectDrawAnchor.EffectDrawLayerType? = null

    /**
     * Targets the surface size when the trim is a DecoderDrawable that renders at surface size,
     * otherwise the media size. When bufferSize differs, it is resized in place and returned; when
     * it already matches, null is returned. Example: media 1920x1080 with a 1280x720 buffer sets
     * the buffer to 1920x1080, and a second call returns null.
     */
    fun resolveBufferSize(mediaSize: Size, surfaceSize: Size, bufferSize: Size): Size? {
        return if ((trim as? DecoderDrawable)?.renderOnSurfaceSize() == true) {
            if (!bufferSize.equals(surfaceSize.width, surfaceSize.height)) {
                bufferSize.set(surfaceSize.width, surfaceSize.height)
                return bufferSize
            } else {
                null
            }
        } else {
            if (!bufferSize.equals(mediaSize.width, mediaSize.height)) {
                bufferSize.set(mediaSize.width, mediaSize.height)
                return bufferSize
            } else {
                null
            }
        }
    }
}
