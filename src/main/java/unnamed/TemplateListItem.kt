package unnamed

import android.view.View

/**
 * Each subclass fixes its own type, so type always matches the concrete class.
 */
sealed class TemplateListItem(val type: TemplateListItemType) {
    data class TemplateListModel(
        val tagModel: TemplateTagModel,
        val thumbnailModelList: List<TemplateThumbnailModel>,
    ) : TemplateListItem(TemplateListItemType.Tag)

    data class TemplateListAdModel(
        val adView: View?,
        val adPosition: Int,
        val hasRequestedAtLeastOnce: Boolean,
        var isPreload: Boolean,
    ) : TemplateListItem(TemplateListItemType.InFeedAd)
}
