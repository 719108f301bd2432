/*
 * Describes a slider by a raw type string and a default value, writes itself as pretty-printed
 * JSON through Gson, and maps the type string onto SliderType, with a null or unrecognized string
 * becoming NONE.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import java.io.Serializable
import java.util.Locale
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable

@Keep
data class Slider(val type: String?, val defaultValue: Int?) : JsonSerializable, Serializable{
    /**
     * The lowercasing depends on the device locale, so the result can change under locales with
     * special casing rules such as Turkish.
     */
    fun toIosName() : String {
        return type?.lowercase(Locale.getDefault()) ?: "none"
    }
    override fun toJSON(): String {
        return GsonBuilder().setPrettyPrinting().setExclusionStrategies(JsonExclusionStrategy()).create()
            .toJson(this)
    }
    fun getSliderType() : SliderType {
        return getType(this.type ?: "NONE")
    }

    companion object{
        /**
         * Matching is exact and case-sensitive, so "blur" or " BLUR" falls through to NONE.
         */
        fun getType(type : String) : SliderType {
            when(type) {
                "MAKEUP"    -> return SliderType.MAKEUP
                "STRENGTH"  -> return SliderType.STRENGTH
                "ETC"       -> return SliderType.ETC
                "BLUR"      -> return SliderType.BLUR
                "NONE"      -> return SliderType.NONE
                "ALPHA"     -> return SliderType.ALPHA
                "SPEED"     -> return SliderType.SPEED
                "KIRAKIRA"  -> return SliderType.KIRAKIRA
                "FILTER"    -> return SliderType.FILTER
            }
            return SliderType.NONE
        }
    }
}
