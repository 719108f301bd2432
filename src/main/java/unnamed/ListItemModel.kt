/*
 * Wraps several kinds of list entries in one sealed type. Each entry carries its kind, a numeric
 * id, an update time and a mutable selection flag, so one list can mix and select them.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.User
import com.quavetia.stuckyi.data.local.model.Project
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import com.quavetia.stuckyi.presentation.editor.template.TemplateViewItem

sealed class ListItemModel(
    val type: ContentKind,
    val id: Long,
    val updatedAt: Long = 0,
    var selected: Boolean = false
) {
    /**
     * The id is the project id's hashCode widened to Long, so two different projects can end up
     * with the same id.
     */
    class ProjectItem(val project: Project) : ListItemModel(ContentKind.Project, project.id.hashCode().toLong(), project.updatedAt)

    /**
     * templateInfo is a plain constructor parameter and is not stored. A null template update time
     * becomes 0.
     */
    class SampleProjectItem(
        val templateViewItem: TemplateViewItem,
        templateInfo: TemplateInfo?
    ) : ListItemModel(ContentKind.SampleProject, templateViewItem.template.id, templateViewItem.template.update ?: 0L)

    /**
     * No update time is passed, so updatedAt stays at its default of 0.
     */
    class TemplateItem(
        val templateViewItem: TemplateViewItem,
        val templateInfo: TemplateInfo?
    ) : ListItemModel(ContentKind.Template, templateViewItem.template.id)

    class TemplateMetaItem(val templateMeta: TemplateMeta) : ListItemModel(
        ContentKind.TemplateMeta, templateMeta.id.hashCode().toLong(), templateMeta.updatedAt
    )

    /**
     * A missing userSeq gives id -1. A missing tagId below also gives -1, so entries without ids
     * share that value.
     */
    class EditorProfileItem(val user: User) : ListItemModel(ContentKind.EditorProfile, user.userSeq?.toLong() ?: -1L)

    class TemplateTagItem(val tag: TemplateTag) : ListItemModel(ContentKind.TemplateTagInfo, tag.tagId ?: -1L)
}
