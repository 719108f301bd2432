/*
 * A category that groups bridges by their ids, with an order, a new flag and a title, convertible
 * to JSON.
 */
package com.quavetia.stuckyi.data.api.model.bridge

import androidx.annotation.Keep
import com.quavetia.plugin.media.common.HashUtils
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
class BridgeCategory : Serializable, JsonSerializable {

    companion object {

        /**
         * Ids for the store and recent categories, computed from fixed strings when the companion
         * first loads.
         */
        val storeCategoryId = HashUtils.hashString("BridgeStoreCategory")

        val recentCategoryId = HashUtils.hashString("BridgeRecentCategory")
    }

    var id: Int = -1

    var order: Int = 0

    var isNew: Boolean = false

    var title: String? = null

    var bridgeIds: List<Long> = listOf()

    /**
     * 기본(고정) 카테고리인지 여부. default = false
     */
    var defaultCategory = false

    override fun toJSON(): String {
        return JsonSerializable.toJsonString(this)
    }
}
