package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * Where an item is drawn in the pass: in its normal place, or before the extended skin pass.
 */
@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class RenderPositionType : Serializable, JsonSerializable {
    @JsonEnumDefault
    DEFAULT,
    BEFORE_SKIN_EX
}
