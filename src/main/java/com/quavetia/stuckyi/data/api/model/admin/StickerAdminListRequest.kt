/*
 * Query for a paged admin sticker list; paging starts at page 1 with 20 items per fetch, and the
 * filters default to null.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StickerAdminListRequest(
	val categoryId: Long? = null,
	val keywordType: StickerAdminListRequestKeywordType? = null,
	val keyword: String? = null,
	val page: Int = 1,
	val fetchSize: Int = 20,
) : Serializable
