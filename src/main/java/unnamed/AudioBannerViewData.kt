/*
 * Holds a category list together with selection and timing state. Only the selection flag and the
 * start and end times change after construction; the title, layer and index are fixed.
 */
package unnamed

import com.quavetia.plugin.media.common.HashUtils

class AudioBannerViewData(
    val categoryList: List<CategoryModel>
) : TimedSelectableItem {
    private var _isSelected = false
    /**
     * Starts at -1, while the end time starts at 0.
     */
    private var _startTime = -1L
    private var _endTime = 0L

    /**
     * The hash is computed once in the companion, so every instance reports the same id.
     */
    override val id = ID.toLong()
    override val title = ""
    override val layer = 5
    override val index: Int = -1

    override var isSelected: Boolean
        get() = _isSelected
        set(selected) {
            _isSelected = selected
        }
    override var startTime: Long
        get() = _startTime
        set(start) {
            _startTime = start
        }
    override var endTime: Long
        get() = _endTime
        set(end) {
            _endTime = end
        }

    companion object {
        private val ID = HashUtils.hashString("AudioBannerViewData")
    }
}
