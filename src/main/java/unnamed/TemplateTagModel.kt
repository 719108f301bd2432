/*
 * Tag with template ids and counts; defaults give an empty tag, id -1.
 */
package unnamed

data class TemplateTagModel(
    val id: Long = -1,
    val title: String = "",
    val templateTotalCount: Int = 0,
    val templateUseCount: Int = 0,
    val templateIdList: List<Long> = listOf<Long>(),
    val tagDesc: String = ""
)
