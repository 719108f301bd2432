/*
 * Sealed template-list rows, each with a fixed TagType: a tag with its thumbnails, or an in-feed
 * ad slot.
 */
package unnamed

import android.view.View

sealed class TemplateListItem(val type: TagType) {
    data class TemplateListModel(
        val tagModel: TemplateTagModel,
        val thumbnailModelList: List<TemplateThumbnailModel>,
    ) : TemplateListItem(TagType.Tag)

    data class TemplateListAdModel(
        val adView: View?,
        val adPosition: Int,
        val hasRequestedAtLeastOnce: Boolean,
        var isPreload: Boolean,
    ) : TemplateListItem(TagType.InFeedAd)
}
