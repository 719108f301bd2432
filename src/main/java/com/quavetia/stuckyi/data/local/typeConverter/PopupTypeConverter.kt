/*
 * Converts popup link types, popup resources and popup types to JSON strings for local storage and
 * back, all through one shared Gson instance. Every decoder treats null or empty input as absent
 * and returns a fixed default without calling Gson. A missing value therefore reads back as
 * LinkType.NONE, PopupResource.EMPTY or PopupType.POPUP, never null.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.local.model.LinkType
import com.quavetia.stuckyi.data.local.model.PopupResource
import com.quavetia.stuckyi.data.local.model.PopupType
import unnamed.FieldTypeMarker
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

internal object PopupTypeConverter {
    /**
     * Pretty printing puts line breaks and indentation into the stored text. The exclusion
     * strategy drops fields annotated with FieldTypeMarker only when writing, so such fields come
     * back at their defaults after a round trip.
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
     * Each Type is built once from a TypeToken subclass, so every decode hands a ready Type to
     * fromJson.
     */
    private val popupResourceType: Type = object : TypeToken<PopupResource>() {}.type
    private val linkTypeType: Type = object : TypeToken<LinkType>() {}.type
    private val popupTypeType: Type = object : TypeToken<PopupType>() {}.type

    @JvmStatic
    fun encodeLinkType(linkType: LinkType): String = gson.toJson(linkType)

    /**
     * A null resource is stored as "", which decodes to PopupResource.EMPTY, so null does not
     * survive a round trip.
     */
    @JvmStatic
    fun encodePopupResource(resource: PopupResource?): String = resource?.let { gson.toJson(resource) } ?: ""

    @JvmStatic
    fun encodePopupType(popupType: PopupType): String = gson.toJson(popupType)

    @JvmStatic
    fun decodeLinkType(data: String?): LinkType = if (data.isNullOrEmpty()) {
        LinkType.NONE
    } else {
        gson.fromJson(data, linkTypeType)
    }

    @JvmStatic
    fun decodePopupResource(data: String?): PopupResource = if (data.isNullOrEmpty()) {
        PopupResource.EMPTY
    } else {
        gson.fromJson(data, popupResourceType)
    }

    @JvmStatic
    fun decodePopupType(data: String?): PopupType = if (data.isNullOrEmpty()) {
        PopupType.POPUP
    } else {
        gson.fromJson(data, popupTypeType)
    }
}
