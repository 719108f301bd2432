/*
 * Describes a sticker upload as a list of items, which Gson serializes to indented JSON; the
 * companion wraps one text style as a single-item sticker.
 */
package com.quavetia.stuckyi.data.sticker.admin

import androidx.annotation.Keep

import com.google.gson.GsonBuilder
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.template.converter.model.StyleDataIOS

import java.io.Serializable

import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class UploadSticker(
    val items: List<UploadStickerItem> = emptyList(),
) : Serializable, JsonSerializable {

    override fun toJSON(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy())
            .create()
            .toJson(this)
    }

    companion object {
        val EMPTY = UploadSticker()

        /**
         * The style's JSON is stored as a string in customData, so toJSON nests it as an escaped
         * string; the lone item always gets id 1.
         */
        fun createCustomTextPresetSticker(style: StyleDataIOS): UploadSticker {
            return UploadSticker(
                listOf(
                    UploadStickerItem(
                        drawType = DrawType.CUSTOM_TEXT_PRESET,
                        id = 1,
                        customData = style.toJSON()
                    )
                )
            )
        }
    }
}
