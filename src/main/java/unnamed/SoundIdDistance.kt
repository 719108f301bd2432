/*
 * A function from a sound to the difference between its id and targetId, truncated from Long to
 * Int.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData

class SoundIdDistance(private val targetId: Long) : (CommonSoundData) -> Int {
    override fun invoke(sound: CommonSoundData) = (sound.id - targetId).toInt()
}
