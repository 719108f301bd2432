/*
 * Hands each UI event from the template list view model to the fragment's renderStateOf.
 */
package unnamed

class ChooserActionCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<TemplateListViewModel.UiEvent> {
    override suspend fun consume(value: TemplateListViewModel.UiEvent) {
        fragment.renderStateOf(value)
    }
}
