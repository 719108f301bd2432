/*
 * Holds one sticker's admin metadata: identity, download and encryption types, device types, app
 * version bounds per platform, and optional OS minimums, display dates and country lists; each
 * constructor property overrides a StickerAdminMeta member, and Serializable lets instances be
 * serialized whole.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class or its members; the six nullable
 * properties default to null, so callers may omit them.
 */
@Keep
data class StickerAdminMetaModel(
    override val id: Long,
    override val name: String,
    override val downloadType: StickerAdminMetaDownloadType,
    override val deviceTypes: String,
    override val encryptType: StickerAdminEncryptType,
    override val minIOSVersion: String,
    override val maxIOSVersion: String,
    override val minAndroidVersion: String,
    override val maxAndroidVersion: String,
    override val minIOSOSVersion: String? = null,
    override val minAndroidOSVersion: String? = null,
    override val startDisplayDate: String? = null,
    override val endDisplayDate: String? = null,
    override val designatedCountries: String? = null,
    override val bannedCountries: String? = null
) : StickerAdminMeta, Serializable
