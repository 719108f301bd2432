/*
 * Maps a sound to sound.id minus startId as an Int, e.g. 105 and 100 give 5.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData

class SoundIdOffset(private val startId: Long) : (CommonSoundData) -> Int {
override fun invoke(sound: CommonSoundData): Int =
(sound.id - startId).toInt()
}
