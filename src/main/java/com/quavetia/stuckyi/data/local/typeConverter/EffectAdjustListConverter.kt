/*
 * Converts a list of EffectAdjustItem to and from a JSON string, treating an empty string and an
 * empty list as the same value.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import unnamed.FieldTypeMarker

object EffectAdjustListConverter {
    private var gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    /**
     * The TypeToken keeps the element type, so Gson builds EffectAdjustItem objects rather than
     * generic maps.
     */
    private val effectAdjustListType = object : TypeToken<List<EffectAdjustItem>>() {}.type

    @JvmStatic
    fun serializeEffectAdjustList(someObjects: List<EffectAdjustItem>?): String =
        if (someObjects.isNullOrEmpty()) "" else gson.toJson(someObjects)

    @JvmStatic
    fun deserializeEffectAdjustList(serializedAdjustList: String?): List<EffectAdjustItem> =
        if (serializedAdjustList.isNullOrEmpty()) ArrayList() else gson.fromJson(serializedAdjustList, effectAdjustListType)
}
