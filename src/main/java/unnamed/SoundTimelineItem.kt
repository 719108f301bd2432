/*
 * Holds one local audio track for the timeline list. Its layer is always 2, so SoundListAdapter
 * builds an AudioItemViewHolder for it and binds it through bindLocalAudio. Selection, activity,
 * playing and looping are plain mutable flags, and the looping flag also reports whether a loading
 * workload is running.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.extension.millisToMicros
import com.quavetia.stuckyi.presentation.audio.AudioTrackInfo

class SoundTimelineItem(
    val item: AudioTrackInfo,
    val soundInfo: SoundInfo,
    private var selected: Boolean,
    private var looping: Boolean,
    private var active: Boolean,
    var label: String?
) : TimedSelectableItem, ItemViewData, Audible {
    /**
     * Hash of the path, so items for the same path share an id and different paths may collide.
     */
    override val id: Long = item.path.hashCode().toLong()
    override val title: String = ""
    private var startOffset = 0L
    private var viewType = 2
    private var playing: Boolean = false
    private var duration: Long
    /**
     * Stays -1 until setPlayPosition or setLastPosition stores a position.
     */
    private var lastPosition = -1L
    override val index = -1

    init {
        duration = item.duration.millisToMicros()
    }

    /**
     * Undoes writes made through startTime and endTime: startOffset goes back to 0 and duration is
     * recomputed from the track as in init.
     */
    fun resetPlayback() {
        this@SoundTimelineItem.apply {
            startOffset = 0
            duration = item.duration.millisToMicros()
        }
    }

    override var isSelected: Boolean
        get() {
        return selected
    }
        set(selected) {
        this.selected = selected
    }

    /**
     * Changes the shared SoundInfo in place, so every holder of that object sees the reset.
     */
    fun resetAudioAmp() {
        soundInfo.apply {
            useFadeIn = false
            useFadeOut = false
            audioAmpRate = 1.0
        }
    }


    fun isActive(): Boolean {
        return active
    }


    /**
     * Pausing sets active while stop clears it; isActive and isActivated read the same flag.
     */
    fun pause() {
        playing = false
        active = true
    }

    fun play() {
        playing = true
    }

    override val layer: Int
        get() {
        return viewType
    }

    /**
     * Backed by the duration field, which starts as the track duration passed through
     * millisToMicros.
     */
    override var startTime: Long
        get() {
        return duration
    }
        set(time) {
        duration = time
    }

    fun stop() {
        active = false
        playing = false
    }

    /**
     * Backed by startOffset, which starts at 0.
     */
    override var endTime: Long
        get() {
        return startOffset
    }
        set(time) {
        startOffset = time
    }


    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setLastPosition(position: Long) {
        this.lastPosition = position
    }

    fun getLastPosition(): Long {
        return lastPosition
    }

    fun isActivated(): Boolean {
        return active
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun isLooping(): Boolean {
        return looping
    }

    val audioItem: AudioTrackInfo
        get() = item

    /** The copy AudioConvertManager made for the player (kept in label); null before. */
    val convertedFilePath: String?
        get() = label

    /** Whether the file is being converted for the player (the looping flag; cleared on failure). */
    val isLoading: Boolean
        get() = isLooping()

    override val isLoadingWorkloadRunning: Boolean
        get() = isLooping()

    override fun startLoadingWorkload() {
        setLooping(true)
    }

    override fun setPlayPosition(position: Long) {
        setLastPosition(position)
    }

    override fun amplitude(): SoundInfo = soundInfo
}
