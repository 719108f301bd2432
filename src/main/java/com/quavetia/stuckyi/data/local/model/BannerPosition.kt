/*
 * Lists the places a banner may be shown; JSON goes through JsonEnumAdapter, and NONE carries the
 * JsonEnumDefault marker.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

@JsonAdapter(JsonEnumAdapter::class)
@Keep
enum class BannerPosition {
    @JsonEnumDefault NONE,
    PROJECT,
    TEMPLATE,
    MUSIC
}
