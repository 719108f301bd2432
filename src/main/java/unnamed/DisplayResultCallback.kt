package unnamed

/**
 * Receives a success flag and reports through the fragment's completion subject. A failure sends
 * the full selection with false; a success sends null with true.
 */
internal class DisplayResultCallback(
    private val audioItem: TimedSelectableItem,
    private val audioListFragment2: AudioListFragment2,
    private val videoLayerIndex: Int,
    private val startTime: Int,
    private val originalVideoAudioMuted: Boolean,
    private val isOriginalAudio: Boolean
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (!success) {
            (audioItem as SoundTimelineItem).setLooping(false)
            AudioListFragment2.getCompletionSubject(audioListFragment2).onNext(
                AudioListFragment2.AudioSelection(
                    audioItem,
                    videoLayerIndex,
                    startTime,
                    originalVideoAudioMuted,
                    isOriginalAudio
                ) to false
            )
        } else {
            AudioListFragment2.getCompletionSubject(audioListFragment2).onNext(null to true)
        }
    }
}
