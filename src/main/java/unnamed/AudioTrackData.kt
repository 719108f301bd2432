/*
 * Wraps a list of SoundViewModel items as a TimedSelectableItem with a fixed layer of 4, an index
 * of -1 and an empty title.
 */
package unnamed

class AudioTrackData(
    val audioViewDataList: List<SoundViewModel>,
    override val id: Long,
) : TimedSelectableItem {
    override val layer: Int
        get() = viewType
    override val index: Int
        get() = rank
    override val title: String
        get() = ""
    override var isSelected: Boolean = false
    /**
     * startTime is stored in duration, so it reads -1 until first set.
     */
    override var startTime: Long
        get() = duration
        set(startTime) { duration = startTime }
    override var endTime: Long
        get() = playedTime
        set(endTime) { playedTime = endTime }
    private var playedTime: Long = 0
    private var duration: Long = -1
    private val viewType = 4
    private val rank = -1
}
