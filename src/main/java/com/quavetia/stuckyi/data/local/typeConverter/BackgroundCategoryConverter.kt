/*
 * Converts a BackgroundCategoryType to a JSON string and back with a Gson instance that leaves out
 * fields marked with FieldTypeMarker when writing. A null value is written as an empty string, and
 * null or empty text reads back as null, so absence survives the round trip.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.local.model.BackgroundCategoryType
import unnamed.FieldTypeMarker
import kotlin.jvm.JvmStatic

object BackgroundCategoryConverter {
    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                // This strategy applies to serialization only, so marked fields are still filled
                // when the JSON being read contains them.
                return f?.getAnnotation(FieldTypeMarker::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        })
        .create()
    private val backgroundCategoryType = object : TypeToken<BackgroundCategoryType>() {}.type

    @JvmStatic
    fun backgroundCategoryToJson(type: BackgroundCategoryType?): String = type?.run { gson.toJson(type) } ?: ""

    @JvmStatic
    fun backgroundCategoryFromJson(
        someObjects: String?
    ): BackgroundCategoryType? = someObjects?.takeIf { it.isNotEmpty() }?.run { gson.fromJson(someObjects, backgroundCategoryType) }

}
