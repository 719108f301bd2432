package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * What starts a sticker item: a detected face, or nothing (ALWAYS, from the input's start).
 * kuruValue is the classification handed to the engine's getStartTime.
 */
@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class TriggerType(val kuruValue: Int) : Serializable, JsonSerializable {
    @JsonEnumDefault
    FACE_DETECT(0),
    ALWAYS(1);

    fun isAlways(): Boolean = this == ALWAYS
}
