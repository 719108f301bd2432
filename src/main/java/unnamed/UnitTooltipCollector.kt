/*
 * On each Unit event, reports onTooltipDismissed to the view model only if the like tooltip is
 * visible; a hidden or gone tooltip causes no call.
 */
package unnamed

import android.view.View

class UnitTooltipCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Unit> {
    override suspend fun consume(value: Unit) {
        val binding = fragment.binding
        val visibility = binding.cvLikeTooltip.visibility
        if (visibility == View.VISIBLE) {
            val viewModel = fragment.viewModel
            viewModel.onTooltipDismissed()
        }
    }
}
