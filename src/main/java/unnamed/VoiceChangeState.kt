package unnamed

/**
 * What the voice-change screen shows: the category tabs and the voice list. ContentsViewModel
 * emits a new one on every selection or download change; VoiceChangeFragment submits both lists.
 */
data class VoiceChangeState(
    val categories: List<VoiceChangerCategoryModel> = emptyList(),
    val contents: List<VoiceChangerContentsModel> = emptyList()
)
