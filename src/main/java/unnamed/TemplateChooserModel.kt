/*
 * Immutable holder of tag and template list models, both empty by default.
 */
package unnamed

data class TemplateChooserModel(
    val tagModelList: List<TemplateTagModel> = listOf(),
    val templateListModelList: List<TemplateListItem> = listOf()
)
