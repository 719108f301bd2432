package com.quavetia.stuckyi.data.api.model.admin

/**
 * How a sticker's package is downloaded, as the admin tool edits it (StickerAdminMeta.downloadType;
 * the upload dialog lists values()). MANUAL is the only type the code names.
 */
enum class StickerAdminMetaDownloadType {
    MANUAL
}
