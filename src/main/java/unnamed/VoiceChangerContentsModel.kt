/*
 * Holds one voice changer entry's display state; -1 marks an unset id or category, and only
 * isSelected can change.
 */
package unnamed

data class VoiceChangerContentsModel(
    val id: Long = -1L,
    val title: String = "",
    val categoryId: Long = -1L,
    var isSelected: Boolean = false,
    val isFirstItemInCategory: Boolean = false,
    val isDownloaded: Boolean = false,
    val isLoading: Boolean = false
)
