/*
 * Wraps an UploadSticker under a result field and serializes the whole wrapper to indented JSON
 * with Gson; without an argument it holds the shared empty sticker.
 */
package com.quavetia.stuckyi.data.sticker.admin

import androidx.annotation.Keep

import com.google.gson.GsonBuilder

import java.io.Serializable

import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class UploadStickerContainer(
    val result: UploadSticker = UploadSticker.EMPTY,
) : Serializable, JsonSerializable {

    override fun toJSON(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy())
            .create()
            .toJson(this)
    }
}
