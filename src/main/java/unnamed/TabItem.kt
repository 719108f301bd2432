/*
 * Selectable tab whose id is the title's hash, so equal titles share an id, and whose index is the
 * store drawable for type 0, else -1.
 */
package unnamed

import com.fendezo.vitacn.R

class TabItem(
    override val title: String,
    isSelected: Boolean,
    val type: Int,
    width: Int,
    val statName: String
) : SelectableItem {

    override val id: Long = title.hashCode().toLong()
    override var isSelected: Boolean = isSelected
    override val index: Int
        get() = drawableRes

    private val drawableRes: Int

    init {
        drawableRes = if (type == 0) {
            R.drawable.btn_common_tab_store_b
        } else {
            -1
        }
    }
}
