/*
 * Converts sound catalogue groups, statuses and enums to and from JSON strings through @JvmStatic
 * functions that share one Gson. Each serialize function that accepts null returns an empty string
 * for it. Each parse function maps null or empty input to a default: null, an empty list or a
 * chosen enum constant. A stored "" therefore reads back as that default. The generic Type objects
 * are built once here and reused by every parse call, and this Gson has none of the polymorphic
 * factories used in MediaTypeConverter.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.model.component.impl.AudioTrim.InternalSourceType
import com.quavetia.stuckyi.data.api.model.BaiduMusicId
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo
import com.quavetia.stuckyi.data.api.model.SoundCategoryItemGroup
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.SoundView.SoundCategoryType
import com.quavetia.stuckyi.data.api.model.SoundView.SoundType
import com.quavetia.stuckyi.data.api.model.SoundView.SoundViewType
import com.quavetia.stuckyi.data.api.model.StickerStatus.MainNewStatus
import com.quavetia.stuckyi.data.api.model.StickerStatus.ReadyStatus
import unnamed.FieldTypeMarker
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

object SoundTypeConverter {

    /**
     * Anonymous TypeToken subclasses capture the full generic type, which fromJson needs in order
     * to build SoundCategoryItemGroup elements instead of untyped maps.
     */
    private val soundCategoryItemGroupListType: Type =
        object : TypeToken<List<SoundCategoryItemGroup>>() {}.type
    private val soundCategoryInfoListType: Type =
        object : TypeToken<List<SoundCategoryInfo>>() {}.type
    private val soundViewListType: Type = object : TypeToken<List<SoundView>>() {}.type
    private val readyStatusType: Type = object : TypeToken<ReadyStatus>() {}.type
    private val mainNewStatusType: Type = object : TypeToken<MainNewStatus>() {}.type
    private val soundTypeType: Type = object : TypeToken<SoundType>() {}.type
    private val soundViewTypeType: Type = object : TypeToken<SoundViewType>() {}.type
    private val internalSourceTypeType: Type = object : TypeToken<InternalSourceType>() {}.type
    private val soundCategoryTypeType: Type = object : TypeToken<SoundCategoryType>() {}.type
    private val baiduMusicIdType: Type = object : TypeToken<BaiduMusicId>() {}.type

    /**
     * Configured like the Gson in MediaTypeConverter but with the exclusion rule written inline.
     * FieldTypeMarker fields are skipped only when writing, and NaN or Infinity values are written
     * rather than rejected.
     */
    private var gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(field: FieldAttributes?) =
                field?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?) = false
        })
        .create()

    /**
     * Null becomes "" rather than "null", and parseBaiduMusicId turns "" back into null.
     */
    @JvmStatic
    fun serializeBaiduMusicId(id: BaiduMusicId?): String {
        if (id == null) {
            return ""
        }
        return gson.toJson(id)
    }

    /**
     * There is no null branch here because the parameter is non-null, so Kotlin rejects a null
     * from Java callers before gson is reached. Gson writes the enum as a JSON string.
     */
    @JvmStatic
    fun serializeInternalSourceType(someObjects: InternalSourceType): String {
        return gson.toJson(someObjects)
    }

    /**
     * Null gives "", which parseMainNewStatus reads back as NOT_YET rather than as null.
     */
    @JvmStatic
    fun serializeMainNewStatus(status: MainNewStatus?): String {
        if (status == null) {
            return ""
        }
        return gson.toJson(status)
    }

    /**
     * Null gives "", which parseReadyStatus reads back as INITIAL.
     */
    @JvmStatic
    fun serializeReadyStatus(status: ReadyStatus?): String {
        if (status == null) {
            return ""
        }
        return gson.toJson(status)
    }

    /**
     * Both null and an empty list give "", and parseSoundCategoryItemGroups turns "" into an empty
     * list, so both read back as empty.
     */
    @JvmStatic
    fun serializeSoundCategoryItemGroups(list: List<SoundCategoryItemGroup>?): String {
        if (list == null || list.isEmpty()) {
            return ""
        }
        return gson.toJson(list)
    }

    @JvmStatic
    fun serializeSoundCategoryType(someObjects: SoundCategoryType): String {
        return gson.toJson(someObjects)
    }

    @JvmStatic
    fun serializeSoundType(someObjects: SoundType): String {
        return gson.toJson(someObjects)
    }

    @JvmStatic
    fun serializeSoundViewType(someObjects: SoundViewType): String {
        return gson.toJson(someObjects)
    }

    @JvmStatic
    fun parseBaiduMusicId(data: String?): BaiduMusicId? {
        if (data == null || data.isEmpty()) {
            return null
        }
        return gson.fromJson<BaiduMusicId?>(data, baiduMusicIdType)
    }

    @JvmStatic
    fun parseInternalSourceType(data: String?): InternalSourceType {
        if (data == null || data.isEmpty()) {
            return InternalSourceType.NONE
        }
        // Any non-empty input must be a JSON enum value, such as a quoted constant name, because
        // it goes straight to Gson.
        return gson.fromJson<InternalSourceType>(data, internalSourceTypeType)
    }

    @JvmStatic
    fun parseMainNewStatus(data: String?): MainNewStatus {
        if (data == null || data.isEmpty()) {
            return MainNewStatus.NOT_YET
        }
        return gson.fromJson<MainNewStatus>(data, mainNewStatusType)
    }

    @JvmStatic
    fun parseReadyStatus(data: String?): ReadyStatus {
        if (data == null || data.isEmpty()) {
            return ReadyStatus.INITIAL
        }
        return gson.fromJson<ReadyStatus>(data, readyStatusType)
    }

    @JvmStatic
    fun parseSoundCategoryItemGroups(data: String?): List<SoundCategoryItemGroup> {
        if (data == null || data.isEmpty()) {
            return listOf()
        }
        // Uses the cached list type so that each element is built as a SoundCategoryItemGroup.
        return gson.fromJson<List<SoundCategoryItemGroup>>(data, soundCategoryItemGroupListType)
    }

    @JvmStatic
    fun parseSoundCategoryType(data: String?): SoundCategoryType {
        if (data == null || data.isEmpty()) {
            return SoundCategoryType.SOUND_LIST
        }
        return gson.fromJson<SoundCategoryType>(data, soundCategoryTypeType)
    }

    @JvmStatic
    fun parseSoundType(data: String?): SoundType {
        if (data == null || data.isEmpty()) {
            return SoundType.SOUND
        }
        return gson.fromJson<SoundType>(data, soundTypeType)
    }

    @JvmStatic
    fun parseSoundViewType(data: String?): SoundViewType {
        if (data == null || data.isEmpty()) {
            return SoundViewType.MUSIC
        }
        return gson.fromJson<SoundViewType>(data, soundViewTypeType)
    }
}
