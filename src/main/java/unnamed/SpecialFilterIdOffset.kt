/*
 * Maps a SpecialFilterView to its id minus baseId as an Int, e.g. id 105, base 100 gives 5.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.SpecialFilterView

class SpecialFilterIdOffset(private val baseId: Long) :
    (SpecialFilterView) -> Int {
    override fun invoke(sf: SpecialFilterView): Int {
        return (sf.id - baseId).toInt()
    }
}
