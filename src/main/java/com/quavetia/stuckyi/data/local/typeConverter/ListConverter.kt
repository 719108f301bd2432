/*
 * Converts lists of Int, Long, String, InternalSoundData and SoundInfoList to and from JSON
 * strings, with one TypeToken per element type captured once. Every reader returns an empty
 * read-only list for a null or empty string. Every writer except the String one stores a null or
 * empty list as an empty string. The String writer always writes JSON, giving [] for an empty
 * list.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.template.InternalSoundData
import com.quavetia.stuckyi.data.api.model.template.SoundInfoList
import unnamed.FieldTypeMarker

object ListConverter {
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
     * The token keeps the element type Int; without it Gson would read untyped numbers as Double
     * values.
     */
    private val intListType = object : TypeToken<List<Int>>() {}.type
    @JvmStatic
    fun serializeIntList(list: List<Int>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)
    @JvmStatic
    fun deserializeIntList(serializedList: String?): List<Int> =
        if (serializedList.isNullOrEmpty()) emptyList()
        else gson.fromJson(serializedList, intListType)

    private val internalSoundDataListType = object : TypeToken<List<InternalSoundData>>() {}.type
    @JvmStatic
    fun serializeInternalSoundDataList(list: List<InternalSoundData>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)
    @JvmStatic
    fun deserializeInternalSoundDataList(serializedList: String?): List<InternalSoundData> =
        if (serializedList.isNullOrEmpty()) emptyList()
        else gson.fromJson(serializedList, internalSoundDataListType)

    /**
     * Reading through this token builds Long values, so numbers beyond the Int range are kept; for
     * example, 3000000000 reads back as 3000000000L.
     */
    private val longListType = object : TypeToken<List<Long>>() {}.type
    @JvmStatic
    fun serializeLongList(list: List<Long>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)
    @JvmStatic
    fun deserializeLongList(serializedList: String?): List<Long> =
        if (serializedList.isNullOrEmpty()) emptyList()
        else gson.fromJson(serializedList, longListType)

    private val soundInfoListType = object : TypeToken<List<SoundInfoList>>() {}.type
    @JvmStatic
    fun serializeSoundInfoList(list: List<SoundInfoList>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)
    @JvmStatic
    fun deserializeSoundInfoList(serializedList: String?): List<SoundInfoList> =
        if (serializedList.isNullOrEmpty()) emptyList()
        else gson.fromJson(serializedList, soundInfoListType)

    private val stringListType = object : TypeToken<List<String>>() {}.type
    /**
     * Takes a non-null list and always writes JSON, so an empty list is stored as [] and reads
     * back empty.
     */
    @JvmStatic
    fun serializeStringList(someObjects: List<String>): String = gson.toJson(someObjects)
    @JvmStatic
    fun deserializeStringList(serializedList: String?): List<String> =
        if (serializedList.isNullOrEmpty()) emptyList()
        else gson.fromJson(serializedList, stringListType)
}
