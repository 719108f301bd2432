/*
 * When the TEMPLATE menu is emitted, smoothly scrolls the template list back to its first item and
 * expands the app bar.
 */
package unnamed

import com.quavetia.stuckyi.presentation.home.menu.HomeMenu

class TemplateExpandCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<HomeMenu> {
    override suspend fun consume(value: HomeMenu) {
        // Reselecting the template tab scrolls back to the top
        if (value == HomeMenu.TEMPLATE && fragment.isResumed) {
            val binding = fragment.binding
            val templateListRv = binding.templateList
            templateListRv.smoothScrollToPosition(0)

            binding.appBarLayout.setExpanded(true)
        }
    }
}
