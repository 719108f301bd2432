/*
 * Holds the renderer, presentation time, play info and draw layer type for one effect, and reports
 * as its trim the DecoderTrim passed to setTrim, or an EmptyTrim before any is set.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.MediaInfoExpression
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.media.model.EffectDrawAnchor

class EffectTrimExpression(
    override val drawer: TrimFrameRenderer,
    override var presentationTime: Long,
    override var mediaPlayInfo: MediaPlayInfo,
    val effectDrawLayerType: EffectDrawAnchor.EffectDrawLayerType,
) : DrawerTrimExpression, MediaInfoExpression {
    private var decoderTrim: DecoderTrim? = null

    /**
     * Each read made before setTrim builds a new EmptyTrim.
     */
    override val trim: Trim<*>
        get() = decoderTrim ?: EmptyTrim()

    fun setTrim(
        trim: DecoderTrim,
    ) {
        this.decoderTrim = trim
    }
}
