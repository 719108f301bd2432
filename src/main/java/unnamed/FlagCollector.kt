/*
 * Stores each collected boolean in the home view model's hasNewItem, replacing the previous value.
 */
package unnamed

class FlagCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<Boolean> {
    override suspend fun consume(value: Boolean) {
        val viewModel = fragment.homeViewModel
        viewModel.hasNewItem.setValue(value)
    }
}
