package unnamed

class ChooserUpdateCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<TemplateChooserViewModel.NavigationEvent> {
    /**
     * Navigation events are delegated unchanged to the fragment's handler.
     */
    override suspend fun consume(value: TemplateChooserViewModel.NavigationEvent) {
        fragment.handleNavigationOf(value)
    }
}
