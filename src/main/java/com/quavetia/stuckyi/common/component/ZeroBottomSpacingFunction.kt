/*
 * A spacing function that ignores position and item count and returns 0. DynamicSpacingDecoration
 * uses it as its default right offset.
 */
package com.quavetia.stuckyi.common.component

internal object ZeroBottomSpacingFunction : (Int, Int) -> Int {

    private fun zeroSpace(
        @Suppress("UNUSED_PARAMETER") position: Int,
        @Suppress("UNUSED_PARAMETER") itemCount: Int,
    ) = 0

    override fun invoke(
        position: Int,
        itemCount: Int,
    ): Int = zeroSpace(position, itemCount)
}
