package unnamed

import com.quavetia.stuckyi.data.api.model.TemplateTag

/**
 * Turns stored template tags into the models the template list shows; missing values become the
 * model's defaults (id -1, empty title, description and id list, counts 0).
 */
object TemplateTagMapper {

    fun toTagModel(entity: TemplateTag): TemplateTagModel = TemplateTagModel(
        id = entity.tagId ?: -1L,
        title = entity.title ?: "",
        templateTotalCount = entity.totalTemplateCount ?: 0,
        templateUseCount = entity.totalUseCount ?: 0,
        templateIdList = entity.ids ?: emptyList(),
        tagDesc = entity.desc ?: ""
    )

    fun toTagModels(entities: List<TemplateTag>): List<TemplateTagModel> = entities.map { toTagModel(it) }
}
