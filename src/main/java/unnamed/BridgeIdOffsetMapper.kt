/*
 * Maps a bridge to its id minus a fixed base id, narrowed to an Int.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.bridge.BridgeView

class BridgeIdOffsetMapper(private val baseId: Long) : (BridgeView) -> Int {
    override fun invoke(bridge: BridgeView) = (bridge.id - baseId).toInt()
}
