package unnamed

import com.quavetia.stuckyi.data.api.model.CommonSoundInfo

/**
 * A row of the audio lists that AudioItemViewHolder plays: a store sound (SoundViewModel), a file
 * of the device (SoundTimelineItem) or an extracted sound (MusicSoundItem). A tap on the row marks
 * it loading (download or conversion) until the list screen has its file ready.
 */
interface Audible {
    /** Whether the row's file is being made ready now (the row shows its spinner). */
    val isLoadingWorkloadRunning: Boolean

    /** Marks the row loading as the user taps it; the list screen then gets the file ready. */
    fun startLoadingWorkload()

    /** The position the list player resumes the row from; -1 plays it from its trim start. */
    fun setPlayPosition(position: Long)

    /** The sound's volume and fades; audioAmpRate follows the row's volume slider. */
    fun amplitude(): CommonSoundInfo
}

/** The volume settings of a row; null for rows that play nothing. */
fun TimedSelectableItem.amplitude(): CommonSoundInfo? = (this as? Audible)?.amplitude()
