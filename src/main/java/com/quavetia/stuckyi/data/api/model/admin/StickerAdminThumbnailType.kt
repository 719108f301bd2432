package com.quavetia.stuckyi.data.api.model.admin

/**
 * Which thumbnail of a sticker the admin tool uploads (the {type} path segment of
 * StickerAdminApi.updateThumbnail).
 */
enum class StickerAdminThumbnailType {
    DEFAULT,
    PREVIEW
}
