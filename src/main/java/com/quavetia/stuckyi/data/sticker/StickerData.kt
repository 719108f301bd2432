/*
 * Wraps a Sticker so that Gson writes it under the JSON key "result".
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class StickerData(@SerializedName("result") val sticker: Sticker) : JsonSerializable {
    override fun toJSON(): String {
        // prepareJson runs first so that whatever it sets on the sticker is in place before Gson
        // reads the fields.
        sticker.prepareJson()
        return GsonBuilder().setPrettyPrinting().setExclusionStrategies(JsonExclusionStrategy()).create()
            .toJson(this)
    }
}
