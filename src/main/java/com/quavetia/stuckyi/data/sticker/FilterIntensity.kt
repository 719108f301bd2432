/*
 * Holds an on/off flag and an integer value for a filter, and serializes itself to pretty-printed
 * JSON with Gson, skipping what the shared exclusion strategy filters out.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.GsonBuilder

import java.io.Serializable

import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class FilterIntensity(
        val enabled: Boolean,
        val back: Int
) : Serializable, JsonSerializable {

    override fun toJSON(): String {
        return GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(JsonExclusionStrategy())
                .create()
                .toJson(this)
    }
}
