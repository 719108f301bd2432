package com.quavetia.stuckyi.data.api.model.admin

/**
 * How a sticker's image files are stored in its package (StickerAdminMeta.encryptType). PNG is
 * the only type the code names.
 */
enum class StickerAdminEncryptType {
    PNG
}
