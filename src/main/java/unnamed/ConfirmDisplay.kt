/*
 * Bundles title, description, icon, dim alpha and an optional confirm callback.
 */
package unnamed

data class ConfirmDisplay(
    val title: String,
    val desc: String,
    val icon: Int,
    val dimAlpha: Float = 0.8f,
    val confirmInvoke: (() -> Unit)? = null
)
