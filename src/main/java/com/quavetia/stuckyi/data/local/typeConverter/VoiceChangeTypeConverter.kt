/*
 * Stores lists of voice change assets and categories as JSON text and reads them back with one
 * Gson instance. Encoding writes an empty string for both null and empty lists. Decoding returns
 * an empty list for null or empty input. A null list therefore round-trips as an empty list rather
 * than null.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeAssetData
import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeCategoryData
import unnamed.FieldTypeMarker
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

internal object VoiceChangeTypeConverter {
    /**
     * Fields carrying FieldTypeMarker are left out of the written JSON only; decoding does not
     * apply the strategy.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(field: FieldAttributes?): Boolean = field?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()
    /**
     * The full generic list types let fromJson build VoiceChangeCategoryData and
     * VoiceChangeAssetData elements instead of generic maps.
     */
    private val voiceChangeCategoryListType: Type = object : TypeToken<List<VoiceChangeCategoryData>>() {}.type
    private val voiceChangeAssetListType: Type = object : TypeToken<List<VoiceChangeAssetData>>() {}.type

    @JvmStatic
    fun decodeVoiceChangeAssetList(data: String?): List<VoiceChangeAssetData> = if (data.isNullOrEmpty()) {
        emptyList<VoiceChangeAssetData>()
    } else {
        gson.fromJson(data, voiceChangeAssetListType)
    }

    @JvmStatic
    fun decodeVoiceChangeCategoryList(data: String?): List<VoiceChangeCategoryData> = if (data.isNullOrEmpty()) {
        emptyList<VoiceChangeCategoryData>()
    } else {
        gson.fromJson(data, voiceChangeCategoryListType)
    }

    @JvmStatic
    fun encodeVoiceChangeAssetList(list: List<VoiceChangeAssetData>?): String = if (list.isNullOrEmpty()) {
        ""
    } else {
        gson.toJson(list)
    }

    @JvmStatic
    fun encodeVoiceChangeCategoryList(list: List<VoiceChangeCategoryData>?): String = if (list.isNullOrEmpty()) {
        ""
    } else {
        gson.toJson(list)
    }
}
