/*
 * Describes the entries of a mask picker list: each MaskItem wraps a MaskType and resolves its
 * icon and localized label once, at construction, through the companion lookups. isSelected is
 * mutable view state that plays no part in equality.
 */
package unnamed

import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

sealed class MaskListItem(
    val drawableRes: Int,
    val title: String,
    val viewType: Int
) {
    var isSelected: Boolean = false

    /**
     * viewType is fixed at 1 for every mask entry.
     */
    class MaskItem(val maskType: MaskType) : MaskListItem(
        drawableRes = getIconResId(maskType),
        title = getLabel(maskType),
        viewType = 1
    ) {
        /**
         * Two items are equal when their mask types match, whatever their isSelected state;
         * hashCode follows the same rule.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MaskItem) return false

            return maskType == other.maskType
        }

        override fun hashCode(): Int = maskType.hashCode()

        override fun toString(): String = "Mask(type=$maskType)"

        companion object {
            /**
             * The when expression has no else branch, so each new MaskType value must be given an
             * icon here and a label below before the code compiles.
             */
            fun getIconResId(maskType: MaskType): Int {
                return when (maskType) {
                    MaskType.NONE -> R.drawable.btn_transition_none_2
                    MaskType.LINEAR -> R.drawable.btn_pip_mask_linear
                    MaskType.RADIAL -> R.drawable.btn_pip_mask_radial
                    MaskType.MIRROR -> R.drawable.btn_pip_mask_mirror
                    MaskType.HEART -> R.drawable.btn_pip_mask_heart
                    MaskType.RECTANGLE -> R.drawable.btn_pip_mask_rectangle
                }
            }

            /**
             * Labels come from the application instance, so StuckyiApplication.instance must be
             * set before any MaskItem is created.
             */
            fun getLabel(maskType: MaskType): String {
                return when (maskType) {
                    MaskType.NONE -> StuckyiApplication.instance.getString(R.string.none_btn)
                    MaskType.LINEAR -> StuckyiApplication.instance.getString(R.string.mask_linear_btn)
                    MaskType.RADIAL -> StuckyiApplication.instance.getString(R.string.mask_radial_btn)
                    MaskType.MIRROR -> StuckyiApplication.instance.getString(R.string.mask_mirror_btn)
                    MaskType.HEART -> StuckyiApplication.instance.getString(R.string.mask_heart_btn)
                    MaskType.RECTANGLE -> StuckyiApplication.instance.getString(R.string.mask_rectangle_btn)
                }
            }
        }
    }
}
