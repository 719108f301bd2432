/*
 * Forwards the result of an audio selection attempt to the sound picker tab's completion subject
 * as a selection-and-flag pair.
 */
package unnamed

internal class DisplayResultCallback(
    private val audioItem: TimedSelectableItem,
    private val soundPickerTab: SoundPickerTabFragment,
    private val videoLayerIndex: Int,
    private val startTime: Int,
    private val originalVideoAudioMuted: Boolean,
    private val isOriginalAudio: Boolean
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        // On failure the item is cast to SoundTimelineItem, so any other item type throws here;
        // looping is turned off before the original selection values are sent with false.
        if (!success) {
            (audioItem as SoundTimelineItem).setLooping(false)
            SoundPickerTabFragment.getCompletionSubject(soundPickerTab).onNext(
                SoundPickerTabFragment.AudioSelection(
                    audioItem,
                    videoLayerIndex,
                    startTime,
                    originalVideoAudioMuted,
                    isOriginalAudio
                ) to false
            )
        } else {
            // Success sends no selection, only the true flag.
            SoundPickerTabFragment.getCompletionSubject(soundPickerTab).onNext(null to true)
        }
    }
}
