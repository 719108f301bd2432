/*
 * Converts a ColorPickerType value to and from a JSON string through one shared Gson instance. A
 * null or empty string reads back as ColorPickerType.TEXT.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import unnamed.FieldTypeMarker

object ColorPickerTypeConverter {
    /**
     * Pretty printing, written NaN and infinite floats, and skipping fields annotated with
     * FieldTypeMarker apply only when writing. The exclusion does not stop such fields from being
     * read.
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

    /**
     * Captured once so each parse reuses the same reflected type.
     */
    private val colorPickerType = object : TypeToken<ColorPickerType>() {}.type
    @JvmStatic
    fun serializePickerType(pickerType: ColorPickerType): String = gson.toJson(pickerType)

    @JvmStatic
    fun deserializePickerType(serializedColorPickerType: String?): ColorPickerType =
        if (serializedColorPickerType.isNullOrEmpty()) {
            ColorPickerType.TEXT
        } else {
            gson.fromJson(serializedColorPickerType, colorPickerType)
        }
}
