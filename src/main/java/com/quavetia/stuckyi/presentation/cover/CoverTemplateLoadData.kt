/*
 * Carries a loaded cover template as a read-only value: its id, its CoverMeta and the
 * downloadErrorModels list. Equality and hashing cover all three fields and compare the list
 * element by element in order, so two loads that hold the same models in a different order are not
 * equal.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.data.template.converter.model.CoverMeta
import com.quavetia.stuckyi.data.template.converter.model.DownloadModel

class CoverTemplateLoadData(
    val id: Long,
    val meta: CoverMeta,
    val downloadErrorModels: List<DownloadModel>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverTemplateLoadData) return false

        if (id != other.id) return false
        if (meta != other.meta) return false
        if (downloadErrorModels != other.downloadErrorModels) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + meta.hashCode()
        result = 31 * result + downloadErrorModels.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoverTemplateLoadData(id=$id, meta=$meta, downloadErrorModels=$downloadErrorModels)"
    }
}
