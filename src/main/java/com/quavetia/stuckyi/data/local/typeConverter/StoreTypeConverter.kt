/*
 * Converts store package fields (cost type, preview, item type, and lists of numbers or strings)
 * to JSON text and back with one Gson instance. Null handling differs by field. A null cost type
 * is written as Free, while null lists, previews and item types are written as an empty string.
 * Each decoder maps empty input to Free, null, an empty list or Preview.EMPTY.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import unnamed.FieldTypeMarker
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

internal object StoreTypeConverter {
    /**
     * serializeSpecialFloatingPointValues lets NaN and infinities be written, so
     * encodeDoubleList(listOf(1.0, Double.NaN)) produces text instead of throwing.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(attributes: FieldAttributes?): Boolean = attributes?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    /**
     * The List<Long> token makes Gson build Long elements; with a raw List it would produce
     * Doubles.
     */
    private val longListType: Type = object : TypeToken<List<Long>>() {}.type
    private val stringListType: Type = object : TypeToken<List<String>>() {}.type
    private val doubleListType: Type = object : TypeToken<List<Double>>() {}.type
    private val previewType: Type = object : TypeToken<StorePackageView.Preview>() {}.type
    private val storeItemTypeType: Type = object : TypeToken<StoreItemType>() {}.type
    private val costTypeType: Type = object : TypeToken<StorePackageView.CostType>() {}.type

    @JvmStatic
    fun encodeCostType(type: StorePackageView.CostType?): String = type?.let {
        gson.toJson(it)
    } ?: gson.toJson(StorePackageView.CostType.Free)

    /**
     * Null gives an empty string, which decodes to null, while an empty list is written as "[]"
     * and decodes to an empty list, so the two stay distinct.
     */
    @JvmStatic
    fun encodeDoubleList(list: List<Double>?): String = list?.let {
        gson.toJson(it)
    } ?: ""

    /**
     * Null and empty lists both become an empty string, which decodeLongList returns as an empty
     * list.
     */
    @JvmStatic
    fun encodeLongList(list: List<Long>?): String = if (list.isNullOrEmpty()) {
        ""
    } else {
        gson.toJson(list)
    }

    @JvmStatic
    fun encodePreview(preview: StorePackageView.Preview?): String = preview?.let {
        gson.toJson(it)
    } ?: ""

    @JvmStatic
    fun encodeStoreItemType(type: StoreItemType?): String = type?.let {
        gson.toJson(it)
    } ?: ""

    /**
     * Takes a non-null list, so an empty list is stored as "[]"; decodeStringList also reads an
     * empty string as an empty list.
     */
    @JvmStatic
    fun encodeStringList(someObjects: List<String>): String = gson.toJson(someObjects)

    @JvmStatic
    fun decodeCostType(data: String?): StorePackageView.CostType = if (data.isNullOrEmpty()) {
        StorePackageView.CostType.Free
    } else {
        gson.fromJson(data, costTypeType)
    }

    @JvmStatic
    fun decodeDoubleList(data: String?): List<Double>? = if (data.isNullOrEmpty()) {
        null
    } else {
        gson.fromJson(data, doubleListType)
    }

    @JvmStatic
    fun decodeLongList(data: String?): List<Long> = if (data.isNullOrEmpty()) {
        emptyList()
    } else {
        gson.fromJson(data, longListType)
    }

    /**
     * Empty input yields Preview.EMPTY, so a null preview written by encodePreview reads back as
     * EMPTY rather than null.
     */
    @JvmStatic
    fun decodePreview(data: String?): StorePackageView.Preview = if (data.isNullOrEmpty()) {
        StorePackageView.Preview.EMPTY
    } else {
        gson.fromJson(data, previewType)
    }

    @JvmStatic
    fun decodeStoreItemType(data: String?): StoreItemType? = if (data.isNullOrEmpty()) {
        null
    } else {
        gson.fromJson(data, storeItemTypeType)
    }

    @JvmStatic
    fun decodeStringList(data: String?): List<String> = if (data.isNullOrEmpty()) {
        emptyList()
    } else {
        gson.fromJson(data, stringListType)
    }
}
