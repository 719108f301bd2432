/*
 * Turns a BridgeView id into an Int by subtracting a fixed offset.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.bridge.BridgeView

class BridgeViewIdOffsetMapper(private val idOffset: Long) : (BridgeView) -> Int {
    override fun invoke(view: BridgeView) = (view.id - idOffset).toInt()
}
