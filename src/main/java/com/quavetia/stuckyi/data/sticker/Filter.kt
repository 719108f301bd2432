/*
 * Pairs two optional intensity settings, gives the active one as a fraction, and serialises itself
 * as pretty-printed JSON.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
data class Filter(
    val intensity: FilterIntensity?,
    val filterIntensity: FilterIntensity?
) : JsonSerializable, Serializable {

    /**
     * Uses intensity first and falls back to filterIntensity when the first is null or disabled,
     * dividing back by 100, so a back of 80 gives 0.8.
     */
    fun getEnableFloatValue(): Float? {
        return intensity?.takeIf { it.enabled }?.run {
            back.div(100f)
        } ?: filterIntensity?.takeIf { it.enabled }?.run {
            back.div(100f)
        }
    }

    /**
     * Unlike getEnableFloatValue, ignores the enabled flag.
     */
    fun getEnableIntensity(): FilterIntensity? {
        return intensity ?: filterIntensity
    }

    override fun toJSON(): String {
        return GsonBuilder().setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy())
            .create()
            .toJson(this)
    }
}
