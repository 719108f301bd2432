/*
 * Holds a sticker's admin metadata as an immutable value and renders it as pretty-printed JSON
 * through Gson. Defaults fill in the encryption type, display window and new-mark end date.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import java.io.Serializable
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

/**
 * Keep stops code shrinking from renaming or removing the class, so Gson's reflection still finds
 * the property names used as JSON keys.
 */
@Keep
data class StickerAdminMetaRequestModel(
    override val id: Long,
    override val name: String,
    override val downloadType: StickerAdminMetaDownloadType,
    override val deviceTypes: String,
    override val encryptType: StickerAdminEncryptType = StickerAdminEncryptType.PNG,
    override val minIOSVersion: String,
    override val maxIOSVersion: String,
    override val minAndroidVersion: String,
    override val maxAndroidVersion: String,
    override val minIOSOSVersion: String? = null,
    override val minAndroidOSVersion: String? = null,
    override val startDisplayDate: String? = "2019-12-16 00:00:01",
    override val endDisplayDate: String? = "2100-01-01 00:00:00",
    override val designatedCountries: String? = null,
    override val bannedCountries: String? = null,
    val endNewMarkDate: String? = "2100-01-01 00:00:00"
) : StickerAdminMeta, Serializable, JsonSerializable {
    /**
     * Builds a fresh Gson on each call, so the output is indented and skips whatever
     * JsonExclusionStrategy rejects.
     */
    override fun toJSON(): String = GsonBuilder().setPrettyPrinting().setExclusionStrategies(JsonExclusionStrategy()).create().toJson(this)
}
