/*
 * Holds one mosaic shape option for a picker, with value equality over all five properties,
 * including the mutable selection flag.
 */
package unnamed

import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem

class MosaicShapeViewItem(
    val shapeType: DecorationMosaicItem.ShapeType,
    val id: Int,
    val name: String,
    val resId: Int,
    var isSelected: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MosaicShapeViewItem) return false

        if (shapeType != other.shapeType) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (resId != other.resId) return false
        // Because isSelected takes part, the selected and unselected forms of the same shape
        // compare as unequal.
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = shapeType.hashCode()
        result = 31 * result + id
        result = 31 * result + name.hashCode()
        result = 31 * result + resId
        // Adds 1 when the item is selected and 0 when it is not, so a running result r becomes
        // 31*r+1 or 31*r.
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "MosaicShapeViewItem(shapeType=$shapeType, id=$id, name=$name, resId=$resId, isSelected=$isSelected)"
    }
}
