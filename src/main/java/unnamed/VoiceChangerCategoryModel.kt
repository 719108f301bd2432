/*
 * A selectable category whose id defaults to -1 and title to empty.
 */
package unnamed

data class VoiceChangerCategoryModel(
    val id: Long = -1L,
    val title: String = "",
    var isSelected: Boolean = false
)
