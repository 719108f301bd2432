/*
 * Maps each sound item to its id minus the target id, truncated to Int.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData

class SoundIdDistanceMapper(private val targetId: Long) : (CommonSoundData) -> Int {
    override fun invoke(item: CommonSoundData): Int {
        return (item.id - targetId).toInt()
    }
}
