/*
 * Watches home menu changes and dismisses the like tooltip through the view model when any menu
 * other than TEMPLATE is selected.
 */
package unnamed

import android.view.View
import com.quavetia.stuckyi.presentation.home.menu.HomeMenu

class TabTooltipCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<HomeMenu> {
    override suspend fun consume(value: HomeMenu) {
        // Leaving the template tab dismisses a visible tooltip
        if (value != HomeMenu.TEMPLATE) {
            val toast = fragment.binding.cvLikeTooltip
            // Only a visible tooltip is reported, so while it is hidden or gone nothing is called.
            if (toast.visibility == View.VISIBLE) {
                val viewModel = fragment.viewModel
                viewModel.onTooltipDismissed()
            }
        }
    }
}
