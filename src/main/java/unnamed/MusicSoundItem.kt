/*
 * Wraps an audio track and its SoundInfo as a timeline item with an editable microsecond range, an
 * optional trim end and a play position. Its flags cross over. isSelected reads and writes the
 * enabled argument, and setMuted sets the selected argument reported by isPreparing. select and
 * deselect set the value read as isMuted and clear the preview flag that startPreview sets.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.presentation.audio.AudioTrackInfo

class MusicSoundItem(
    val item: AudioTrackInfo,
    private val musicInfo: SoundInfo,

    private var enabled: Boolean,
    private var selected: Boolean,
    private var muted: Boolean,
    val fileKey: String?
) : TimedSelectableItem, ItemViewData, Audible {
    /**
     * A null fileKey hashes to 0, and different keys may share an id.
     */
    override val id: Long = fileKey.hashCode().toLong()

    override val title: String
        get() = ""

    private var startMicros = 0L

    /**
     * The range starts as the whole track, converted from milliseconds to microseconds; resetRange
     * restores it.
     */
    private var endMicros = item.duration.millisToMicros()

    override var startTime: Long
        get() = startMicros
        set(startTime) {
            this.startMicros = startTime
        }

    override var endTime: Long
        get() = endMicros
        set(endTime) {
            this.endMicros = endTime
        }

    override val index: Int
        get() = -1

    override val layer: Int
        get() = viewType

    val isPreviewing: Boolean
        get() {
            return previewing
        }

    val isMuted: Boolean get() = muted

    /**
     * Stays at -1 until setTrimEnd is called.
     */
    private var trimEndMicros = -1L

    val trimEnd: Long get() = trimEndMicros

    override var isSelected: Boolean
        get() = enabled
        set(selected) {
            this.enabled = selected
        }

    val isPreparing: Boolean
        get() {
            return selected
        }

    fun select() {
        this.muted = true
        previewing = false
    }

    fun deselect() {
        this.muted = false
        previewing = false
    }

    fun resetRange() {
        startTime = 0
        endTime = item.duration.millisToMicros()
    }

    /**
     * Changes the SoundInfo passed to the constructor, the same object amplitude() returns, so
     * every holder of it sees the fades turned off and the amplitude rate back at 1.0.
     */
    fun resetAudioEffects() {
        getSoundInfo().useFadeIn = false
        getSoundInfo().useFadeOut = false
        getSoundInfo().audioAmpRate = 1.0
    }

    fun setMuted(muted: Boolean) {
        this.selected = muted
    }

    fun startPreview() {
        previewing = true
    }

    private var previewing = false

    private val viewType: Int
        get() = 2

    fun setTrimEnd(value: Long) {
        trimEndMicros = value
    }
    fun getSoundInfo(): SoundInfo = musicInfo

    val audioItem: AudioTrackInfo
        get() = item

    /** Whether the file is being made ready (the flag setMuted sets, read as isPreparing). */
    val isLoading: Boolean
        get() = isPreparing

    /** The position the list player resumes from; -1 for the trim start. */
    var playPosition = -1L
        private set

    override val isLoadingWorkloadRunning: Boolean
        get() = isPreparing

    /**
     * Sets the flag read by isLoadingWorkloadRunning, isPreparing and isLoading; only
     * setMuted(false) clears it.
     */
    override fun startLoadingWorkload() {
        setMuted(true)
    }

    override fun setPlayPosition(position: Long) {
        playPosition = position
    }

    override fun amplitude(): SoundInfo = musicInfo
}
