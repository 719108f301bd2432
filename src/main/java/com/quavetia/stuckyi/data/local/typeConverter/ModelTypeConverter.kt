/*
 * Converts link types, types, and lists of longs and banner positions to JSON strings and back
 * with one Gson instance that drops FieldTypeMarker fields on write. Readers never pass null or
 * empty text to Gson: single values fall back to their NONE constant and lists to an empty list.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.local.model.BannerPosition
import com.quavetia.stuckyi.data.local.model.LinkType
import com.quavetia.stuckyi.data.local.model.Type
import unnamed.FieldTypeMarker
import kotlin.jvm.JvmStatic

object ModelTypeConverter {
    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(attributes: FieldAttributes?): Boolean {
                return attributes?.getAnnotation(FieldTypeMarker::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        })
        .create()
    /**
     * The anonymous TypeToken keeps Long as the element type at runtime; with a raw List, Gson
     * would read a number such as 3 back as the Double 3.0.
     */
    private val longListType = object : TypeToken<List<Long>>() {}.type
    private val bannerPositionListType = object : TypeToken<List<BannerPosition>>() {}.type
    private val linkTypeType = object : TypeToken<LinkType>() {}.type
    private val typeType = object : TypeToken<Type>() {}.type
    private val bannerPositionType = object : TypeToken<BannerPosition>() {}.type

    @JvmStatic
    fun linkTypeToJson(linkType: LinkType): String = gson.toJson(linkType)

    @JvmStatic
    fun linkTypeFromJson(
        someObjects: String?
    ): LinkType = if (someObjects.isNullOrEmpty()) LinkType.NONE else gson.fromJson(someObjects, linkTypeType)

    @JvmStatic
    fun longListToJson(list: List<Long>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)

    @JvmStatic
    fun longListFromJson(data: String?): List<Long> = if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, longListType)

    @JvmStatic
    fun typeToJson(
        type: Type?
    ): String = type?.run { gson.toJson(type) } ?: gson.toJson(Type.NONE)

    @JvmStatic
    fun typeFromJson(
        someObjects: String?
    ): Type = if (someObjects.isNullOrEmpty()) Type.NONE else gson.fromJson(someObjects, typeType)

    @JvmStatic
    fun bannerPositionListToJson(list: List<BannerPosition>?): String = if (list.isNullOrEmpty()) "" else gson.toJson(list)

    @JvmStatic
    fun bannerPositionListFromJson(data: String?): List<BannerPosition> = if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, bannerPositionListType)

}
