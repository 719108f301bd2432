/*
 * Stores a list of trim expressions and a state callback, and passes both to the drawer only when
 * it is a PipYuvDrawer. Call setEffects before applyEffects, because otherwise the drawer is given
 * null for both.
 */
package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.YuvBaseDrawerExpression
import com.quavetia.stuckyi.engine.gl.drawer.PipYuvDrawer

class EffectTrimDrawerExpression(
    trim: Trim<*>,
    drawer: FrameLayer,
    startTime: Long,
    mediaPlayInfo: MediaPlayInfo
) : YuvBaseDrawerExpression(trim, drawer, startTime, mediaPlayInfo) {

    private var effects: List<DrawerTrimExpression>? = null
    private var effectCallback: DrawerTrimState? = null

    fun setEffects(effectList: List<DrawerTrimExpression>, callback: DrawerTrimState?) {
        effects = effectList
        effectCallback = callback
    }

    fun applyEffects() {
        val drawer = drawer
        // With any other drawer type, the stored effects and callback are not passed on, and
        // nothing signals this.
        if (drawer is PipYuvDrawer) {
            drawer.setTrimExpressions(effects)
            drawer.setExternalFrameSource(effectCallback)
        }
    }
}
