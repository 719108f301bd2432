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
) : TimedSelectableItem, ItemViewData {
    /**
     * A null fileKey hashes to 0, and equal keys give equal ids.
     */
    override val id: Long = fileKey.hashCode().toLong()

    override val title: String
        get() = ""

    private var startMicros = 0L

    /**
     * The range starts as the whole track, taken from item.duration converted to micros.
     */
    private var endMicros = item.duration.millisToMicros()

    override val startTime: Long get() = startMicros

    override val endTime: Long get() = endMicros

    override val index: Int
        get() = -1

    /**
     * Always 2, taken from viewType.
     */
    override val layer: Int
        get() = viewType

    val isPreviewing: Boolean
        get() {
            return previewing
        }

    override val isMuted: Boolean get() = muted

    /**
     * Stays at -1 until setTrimEnd is called.
     */
    private var trimEndMicros = -1L

    override val trimEnd: Long get() = trimEndMicros

    override fun isSelected(): Boolean {
        return enabled
    }

    override fun setSelected(selected: Boolean) {
        this.enabled = selected
    }

    override val isSelected2: Boolean
        get() {
            return selected
        }

    /**
     * Both select and deselect stop any running preview.
     */
    override fun select() {
        this.muted = true
        previewing = false
    }

    override fun deselect() {
        this.muted = false
        previewing = false
    }

    /**
     * Restores the full-track range from item.duration, while the trim end keeps its value.
     */
    fun resetRange() {
        setStartTime(0)
        setEndTime(item.duration.millisToMicros())
    }

    override fun setStartTime(startTime: Long) {
        this.startMicros = startTime
    }

    override fun setEndTime(endTime: Long) {
        this.endMicros = endTime
    }

    /**
     * Leaves the sound with no fades and an amp rate of 1.0.
     */
    override fun resetAudioEffects() {
        getSoundInfo().setUseFadeIn(false)
        getSoundInfo().setUseFadeOut(false)
        getSoundInfo().setAudioAmpRate(1.0)
    }

    override fun setMuted(muted: Boolean) {
        this.selected = muted
    }

    override fun startPreview() {
        previewing = true
    }

    private var previewing = false

    private val viewType: Int
        get() = 2

    override fun setTrimEnd(value: Long) {
        trimEndMicros = value
    }
    override fun getSoundInfo(): SoundInfo = musicInfo
}
