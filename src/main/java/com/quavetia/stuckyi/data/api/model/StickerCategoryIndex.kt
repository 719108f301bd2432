/*
 * Pairs a category Type with a list of Int ids under a string key id. The key starts as "STICKER"
 * and is only rebuilt when initPrimaryKey is called.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class StickerCategoryIndex : Serializable, JsonSerializable {
    var ids: List<Int>? = emptyList()
    var type: Type? = Type.STICKER
    var id: String = Type.STICKER.toString()

    /**
     * Joins the type's name with the current millis: EFFECT at 1000 ms gives "EFFECT1000". The
     * same type within one millisecond repeats a key, and a null type gives a "null" prefix.
     */
    fun initPrimaryKey() {
        id = type.toString() + System.currentTimeMillis()
    }

    enum class Type : Serializable, JsonSerializable {
        LABEL,
        TITLE,
        CAPTION,
        STICKER,
        EFFECT,
        COVER_EFFECT,
        FILTER_STICKER,
        TEXT,
        TEXT_PRESET,
        TRANSITION,
        TEMPLATE,
        FRAME_IN,
        FRAME_OUT,
        DYNAMIC,
        MOTION;

        override fun toJSON(): String {
            return super.toJSON()
        }
    }

    override fun toJSON(): String {
        return super.toJSON()
    }
}
