/*
 * Forwards each navigation event from the template list view model to the fragment's
 * handleNavigationOf.
 */
package unnamed

class ChooserUpdateCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<TemplateListViewModel.NavigationEvent> {
    override suspend fun consume(value: TemplateListViewModel.NavigationEvent) {
        fragment.handleNavigationOf(value)
    }
}
