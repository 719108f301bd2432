/*
 * Lists the five popup kinds, which Gson handles through JsonEnumAdapter. POPUP is the only
 * constant annotated JsonEnumDefault.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

@Keep
@JsonAdapter(JsonEnumAdapter::class)
enum class PopupType {
    @JsonEnumDefault POPUP,
    EDIT_POPUP,
    TEMPLATE_POPUP,
    FULL_SPLASH,
    STORE_POPUP,
}
