package unnamed

/**
 * One template thumbnail of a template list row: the template id, the URL of its thumbnail image
 * and whether the row shows the new badge on it.
 */
data class TemplateThumbnailModel(
    val id: Long,
    val thumbnailUrl: String,
    val shouldShowNewBadge: Boolean
)
