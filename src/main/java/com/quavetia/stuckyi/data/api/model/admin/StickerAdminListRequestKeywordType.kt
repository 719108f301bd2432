package com.quavetia.stuckyi.data.api.model.admin

/**
 * What the admin sticker search keyword matches (StickerAdminListRequest.keywordType, sent as the
 * keywordType query). The code names no constant of it.
 */
enum class StickerAdminListRequestKeywordType
