package unnamed

class TemplateListCollector(
    val fragment: ProductTemplateFragment
) : ValueConsumer<TemplateChooserModel?> {
    override suspend fun consume(value: TemplateChooserModel?) {
        // Null leaves the current tags and list untouched.
        if (value != null) {
            fragment.bindTags(value.tagModelList)

            val adapter = fragment.adapter
            // Once the list is applied, report its size to the view model
            adapter.submitList(value.templateListModelList,  Runnable {
                fragment.viewModel.updateSelectedIndex(value.templateListModelList.size)
            })
        }
    }
}
