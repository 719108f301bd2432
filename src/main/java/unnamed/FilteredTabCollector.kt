package unnamed

import com.quavetia.stuckyi.presentation.home.HomeActivity

/**
 * Other tabs are dropped without reaching the downstream consumer, not queued.
 */
class FilteredTabCollector(
    private val downstream: ValueConsumer<HomeActivity.HomeTab>
) : ValueConsumer<HomeActivity.HomeTab> {
    override suspend fun consume(value: HomeActivity.HomeTab) {
        // Only the template tab is passed on
        if (value == HomeActivity.HomeTab.TEMPLATE) {
            downstream.consume(value)
        }
    }
}
