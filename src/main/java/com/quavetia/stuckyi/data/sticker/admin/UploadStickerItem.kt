/*
 * Holds one sticker item: a numeric id, its draw type and a free-form customData string, which
 * createCustomTextPresetSticker fills with a style's JSON text.
 */
package com.quavetia.stuckyi.data.sticker.admin

import androidx.annotation.Keep

import com.google.gson.GsonBuilder
import com.quavetia.stuckyi.data.sticker.DrawType

import java.io.Serializable

import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class UploadStickerItem(
    val id: Int = 0,
    val drawType: DrawType = DrawType.NULL,
    val customData: String = "",
) : Serializable, JsonSerializable {

    /**
     * A new Gson is built on every call, with the same indenting and exclusion strategy as the
     * sticker and container classes.
     */
    override fun toJSON(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy())
            .create()
            .toJson(this)
    }
}
