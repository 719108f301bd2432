package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * Which camera a sticker item is shown for. Gallery input has no camera, so every item shows.
 */
@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class CameraPositionType : Serializable, JsonSerializable {
    @JsonEnumDefault
    ANY,
    FRONT,
    BACK;

    fun isValid(isGallery: Boolean, frontCamera: Boolean): Boolean {
        return when (this) {
            ANY -> true
            FRONT -> isGallery || frontCamera
            BACK -> isGallery || !frontCamera
        }
    }
}
