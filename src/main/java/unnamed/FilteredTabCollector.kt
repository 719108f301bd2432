/*
 * Passes only the TEMPLATE home tab on to the downstream collector and drops every other tab; a
 * repeated TEMPLATE is emitted each time.
 */
package unnamed

import com.quavetia.stuckyi.presentation.home.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector

class FilteredTabCollector(
    private val downstream: FlowCollector<HomeViewModel.HomeTab>
) : ValueConsumer<HomeViewModel.HomeTab> {
    override suspend fun consume(value: HomeViewModel.HomeTab) {
        // Only the template tab is passed on
        if (value == HomeViewModel.HomeTab.TEMPLATE) {
            downstream.emit(value)
        }
    }
}
