/*
 * Models an adjustable effect control with a key, a mutable float value, an optional type string,
 * per-language display names and optional button extras. getDisplayName chooses a localized label,
 * and getType_2 maps the type string to EffectAdjustType.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.DeviceDetails
import unnamed.JsonSerializable

@Keep
data class EffectSlider(
    val key: String = "",
    var value: Float = 0f,
    val type: String? = null,
    val display_names: HashMap<String, String>? = null,
    val extra: Extra? = null
) : JsonSerializable, Serializable {
    @Keep
    data class Extra(
        val buttons: List<Button>? = null
    ) : Serializable

    @Keep
    data class Button(
        val res_id: String,
        val index: Int
    ) : Serializable

    /**
     * Tries the device locale's language code first and falls back to the "all" entry. Returns
     * null when display_names is absent or when neither key is present.
     */
    fun getDisplayName(): String? {
        val names = display_names ?: return null
        return if (names.containsKey(DeviceDetails.instance.getLocale().language)) {
            names[DeviceDetails.instance.getLocale().language]
        } else {
            names["all"]
        }
    }

    override fun toJSON(): String {
        return JsonSerializable.JsonSerialization.toJsonString(this)
    }

    /**
     * Null or unmatched strings, for example a lower-case "speed", fall back to SLIDER.
     */
    fun getType_2(): EffectAdjustType {
        return when (type) {
            "SLIDER" -> EffectAdjustType.SLIDER
            "SPEED" -> EffectAdjustType.SPEED
            "BUTTON" -> EffectAdjustType.BUTTON
            else -> EffectAdjustType.SLIDER
        }
    }
}
