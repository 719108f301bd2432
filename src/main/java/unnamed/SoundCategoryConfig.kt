package unnamed

/**
 * The sound categories whose sounds never raise the new-content badge (China builds use their own
 * list). None is listed: every sound category counts.
 */
object SoundCategoryConfig {

    private val excludedIds: List<Long> = emptyList()

    private val alternateIds: List<Long> = emptyList()

    fun excludedSoundCategoryIds(): List<Long> = excludedIds

    fun alternateSoundCategoryIds(): List<Long> = alternateIds
}
