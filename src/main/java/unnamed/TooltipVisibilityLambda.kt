/*
 * On a Unit event, reports onLikeListTapped to the view model. Before that, it reports
 * onTooltipDismissed only if the like tooltip in the given binding is visible.
 */
package unnamed

import android.view.View

class TooltipVisibilityLambda(
    val binding: TemplateChooserBinding,
    val fragment: ProductTemplateFragment
) {
    suspend operator fun invoke(value: Unit) {
        val visibilityTooltip = binding.cvLikeTooltip

        // Dismiss the tooltip first if it is still showing
        if (visibilityTooltip.visibility == View.VISIBLE) {
            val viewModel = fragment.viewModel
            viewModel.onTooltipDismissed()
        }

        val viewModel = fragment.viewModel
        viewModel.onLikeListTapped()
    }
}
