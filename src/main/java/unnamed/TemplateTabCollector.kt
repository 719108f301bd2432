/*
 * Asks the fragment to schedule an ad update for each collected home tab, whatever its value.
 */
package unnamed

import com.quavetia.stuckyi.presentation.home.HomeViewModel

class TemplateTabCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<HomeViewModel.HomeTab> {
    override suspend fun consume(value: HomeViewModel.HomeTab) {
        fragment.scheduleAdUpdate()
    }
}
