/*
 * Carries one sticker category's display settings and its member sticker ids. Most fields are
 * nullable but start non-null; id starts at -1 and iconsPerRow at 4. toJSON only delegates to the
 * interface's default.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class StickerCategoryV2View : Serializable, JsonSerializable {
    var id: Int = -1
    var defaultCategory: Int? = 0
    var defaultCategoryCount: Int? = 0
    var iconImage: String? = ""
    var thumbnail: String? = ""
    var iconsPerRow: Int? = 4
    var imageEditLimit: Int? = 0
    var myCategory: Boolean? = false
    var recommend: Boolean? = false
    /**
     * Holds Long ids, while StickerCategoryIndex.ids holds Int.
     */
    var stickerIds: List<Long>? = emptyList()
    var text: String? = ""
    var title: String? = ""
    var videoCategory: Boolean? = false
    var isNew: Boolean? = false
    var isContainsTemplateGroup: Boolean? = false
    override fun toJSON(): String {
        return super.toJSON()
    }
}
