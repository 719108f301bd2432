package unnamed

import com.quavetia.stuckyi.data.api.model.SpecialFilterView

/**
 * Maps a special filter to its id offset from [specialFilterIdStart].
 */
class SpecialFilterIndexMapper(val specialFilterIdStart: Long) : (SpecialFilterView) -> Int {
    /**
     * An id below specialFilterIdStart gives a negative result; the Long difference is truncated
     * to Int.
     */
    override fun invoke(it: SpecialFilterView): Int =
        (it.id - specialFilterIdStart).toInt()
}
