/*
 * Models the rows of the see-all grid: store group previews that carry mutable display state, and
 * section titles. Each row is tagged with a type whose ordinal the adapter uses as its view type.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.presentation.store.StoreViewItem

sealed class SeeAllItem(val id: Long, val type: ItemType) {
    class PreviewItem(val group: StoreViewItem.Group) : SeeAllItem(group.view.id, ItemType.PREVIEW) {
        var prefetched: Boolean = false
        var expanded: Boolean = false
        var subtitle: String? = null
        private var _ratio: Double? = null
        // Falls back to the preview ratio, then the loading image ratio, without caching
        var ratio: Double?
        get() {
            return _ratio ?: group.view.preview?.ratio ?: group.view.loadingImgRatio
        }
        set(value) {
            _ratio = value
        }

        var showTitle: Boolean = true
        var enabled: Boolean = true

        /**
         * Null when the loading image is missing or empty, so no thumbnail URL is built from a
         * blank path.
         */
        val loadingThumbnailUrl: String?
            get() = group.view.loadingImg
                ?.takeIf { it.isNotEmpty() }
                ?.let { group.view.getThumbnailUrl(group.storeCdnPrefix, it) }

        val previewUrl: String?
            get() = group.view.preview?.let { group.view.getThumbnailUrl(group.storeCdnPrefix, it.url) }
    }

    /**
     * Every title shares the id Long.MAX_VALUE, so under stable ids two titles in one list report
     * the same id.
     */
    class TitleItem(val title: String) : SeeAllItem(Long.MAX_VALUE, ItemType.TITLE)

    enum class ItemType {
        PREVIEW,
        TITLE
    }
}
