package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.StatisticsTracker

@Keep
@JsonAdapter(JsonEnumAdapter::class)
enum class Type {
    @StatisticsTracker
    NONE,
    FLOATING,
    FIXED,
    TEXT
}
