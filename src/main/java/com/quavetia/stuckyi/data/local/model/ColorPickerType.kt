/*
 * Names the two color picker targets, text and background; JSON goes through JsonEnumAdapter, and
 * TEXT carries the default marker.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class ColorPickerType {
    @JsonEnumDefault TEXT,
    BACKGROUND
}
