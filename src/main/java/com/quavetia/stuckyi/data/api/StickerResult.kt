/*
 * Wraps the sticker list that StickerAdminApi.stickers returns for one page.
 */
package com.quavetia.stuckyi.data.api

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.admin.StickerAdminMetaResultModel

@Keep
data class StickerResult(
	val stickers: List<StickerAdminMetaResultModel>
)
