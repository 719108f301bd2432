/*
 * Pairs a filter key with an intensity, where the key may carry a numeric id.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

@Keep
data class FilterIOS(
    val filterKey: String,
    val intensity: Float,
    val version: Int = TemplateVersion.currentVersion()
) {
    companion object {
        const val ORIGINAL_FILTER_KEY = "StuckyiOriginalFilter"
    }

    /**
     * Null for ORIGINAL_FILTER_KEY; otherwise parses the text after the last underscore, so
     * "blur_42" gives 42, and a non-numeric suffix throws NumberFormatException.
     */
    val filterId: Long? get() {
        return if (filterKey == ORIGINAL_FILTER_KEY) null else filterKey.split("_").last().toLong()
    }
}
