/*
 * Converts FilterType and SpecialFilterView.DisplayType values to and from JSON strings. When the
 * stored string is null or empty, reading defaults to FilterType.SERVER and DisplayType.SHOW.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.FilterType
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import unnamed.FieldTypeMarker

object FilterTypeConverter {
    /**
     * Fields annotated with FieldTypeMarker are dropped from written JSON only; reading still
     * fills them if present.
     */
    private var gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean =
                f?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    private val filterTypeToken = object : TypeToken<FilterType>() {}.type
    @JvmStatic
    fun serializeFilterType(someObjects: FilterType): String = gson.toJson(someObjects)
    @JvmStatic
    fun deserializeFilterType(serializedFilterType: String?): FilterType =
        if (serializedFilterType.isNullOrEmpty()) FilterType.SERVER
        else gson.fromJson(serializedFilterType, filterTypeToken)

    private val displayTypeToken = object : TypeToken<SpecialFilterView.DisplayType>() {}.type
    @JvmStatic
    fun serializeDisplayType(someObjects: SpecialFilterView.DisplayType): String =
        gson.toJson(someObjects)

    @JvmStatic
    fun deserializeDisplayType(serializedDisplayType: String?): SpecialFilterView.DisplayType =
        if (serializedDisplayType.isNullOrEmpty()) SpecialFilterView.DisplayType.SHOW
        else gson.fromJson(serializedDisplayType, displayTypeToken)
}
