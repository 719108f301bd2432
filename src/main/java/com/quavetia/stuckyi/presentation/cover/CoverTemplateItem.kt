/*
 * Holds one cover template entry for the list, with selection and highlight flags that the UI can
 * change, plus a download flag. Equality and hashing use only id, templateView, the download flag
 * and cdnPrefix, so toggling isSelected or isHighlighted never makes two items differ.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.data.api.model.template.TemplateView

class CoverTemplateItem(
    val id: Long,
    val templateView: TemplateView,
    private var downloaded: Boolean,
    private val cdnPrefix: String,
) {
    var isSelected = false
    var isHighlighted = false

    /**
     * Built as prefix + "cover/template/" + template id + "/" + thumbnail, so a null thumbnail
     * leaves the URL ending in the slash.
     */
    val thumbnailUrl get() = cdnPrefix.plus("cover/template/").plus(templateView.id).plus("/").plus(templateView.thumbnail.orEmpty())

    /**
     * Setting this changes equals and hashCode, so an item must not be changed while it serves as
     * a hash key.
     */
    var isDownloaded: Boolean
        get() = downloaded
        set(value) {
            downloaded = value
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverTemplateItem) return false

        if (id != other.id) return false
        if (templateView != other.templateView) return false
        if (downloaded != other.downloaded) return false
        if (cdnPrefix != other.cdnPrefix) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + templateView.hashCode()
        result = 31 * result + (if (downloaded) 1 else 0)
        result = 31 * result + cdnPrefix.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoverTemplateItem(id=$id, templateView=$templateView, isDownloaded=$downloaded, cdnPrefix=$cdnPrefix)"
    }
}
