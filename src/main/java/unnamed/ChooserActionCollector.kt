package unnamed

class ChooserActionCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<TemplateChooserViewModel.UiEvent> {
    /**
     * Each UI event is handed straight to the fragment for rendering.
     */
    override suspend fun consume(value: TemplateChooserViewModel.UiEvent) {
        fragment.renderStateOf(value)
    }
}
