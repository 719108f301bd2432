/*
 * Contract for a frame-buffer renderer that can switch trimming on or off, report that state, and
 * take moveTrim calls.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.TrimSource

interface TrimController: FrameBufferRenderer {
    fun setTrimming(trimming: Boolean)
    fun moveTrim(
        position: Long,
        anchor: Anchor,
        source: TrimSource
    )
    fun isTrimming(): Boolean
}
