package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundData

/**
 * [CommonSoundData]의 id 에서 baseId 를 뺀 값을 반환
 */
class SoundIdOffsetMapper(private val baseId: Long) : (CommonSoundData) -> Int {
    override fun invoke(soundData: CommonSoundData): Int {
        // For example, id 1005 with baseId 1000 gives 5; toInt keeps only the low 32 bits of the
        // difference.
        return (soundData.id - baseId).toInt()
    }
}
