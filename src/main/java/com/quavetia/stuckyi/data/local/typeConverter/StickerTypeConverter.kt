/*
 * Stores sticker enums and small value objects as JSON text and reads them back with one Gson
 * instance set up like the other converters here. Encoders turn null into an empty string, a null
 * string or the NONE name, depending on the field. Decoders turn null or empty input into a
 * per-type default, so null does not always survive a round trip.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.StickerCategoryIndex
import com.quavetia.stuckyi.data.api.model.StickerCategoryV2View
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker.LocalStickerType
import unnamed.FieldTypeMarker
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

internal object StickerTypeConverter {
    /**
     * FieldTypeMarker-annotated fields are skipped only while serializing; the strategy is not
     * applied when reading, so such fields are still read if the text contains them.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(attributes: FieldAttributes?): Boolean = attributes?.getAnnotation(FieldTypeMarker::class.java) != null

            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        })
        .create()

    private val categoryIndexListType: Type = object : TypeToken<List<StickerCategoryV2View>>() {}.type
    private val stickerCategoryIndexListType = object : TypeToken<List<StickerCategoryIndex>>() {}.type
    private val stickerV2ViewListType = object : TypeToken<List<StickerV2View>>() {}.type
    private val categoryIndexTypeType: Type = object : TypeToken<StickerCategoryIndex.Type>() {}.type
    private val downloadTypeType: Type = object : TypeToken<StickerV2View.DownloadType>() {}.type
    private val giphyDataType: Type = object : TypeToken<StickerV2View.GiphyData>() {}.type
    private val localStickerTypeType: Type = object : TypeToken<LocalStickerType>() {}.type
    private val encryptTypeType: Type = object : TypeToken<StickerV2View.EncryptType>() {}.type
    private val stickerExtensionType: Type = object : TypeToken<StickerExtension>() {}.type

    @JvmStatic
    fun encodeCategoryIndexType(someObjects: StickerCategoryIndex.Type): String = gson.toJson(someObjects)

    @JvmStatic
    fun encodeDownloadType(someObjects: StickerV2View.DownloadType): String = gson.toJson(someObjects)

    /**
     * Unlike the other encoders, null here yields a null string rather than an empty one;
     * decodeEncryptType later reads that null as EncryptType.NONE.
     */
    @JvmStatic
    fun encodeEncryptType(someObjects: StickerV2View.EncryptType?): String? = someObjects?.let { gson.toJson(it) }

    /**
     * Null becomes an empty string, and decodeGiphyData turns that back into null, so absence
     * round-trips.
     */
    @JvmStatic
    fun encodeGiphyData(data: StickerV2View.GiphyData?): String = data?.let { gson.toJson(data) } ?: ""

    // A null type is stored as the plain enum name, not as JSON
    @JvmStatic
    fun encodeLocalStickerType(type: LocalStickerType?): String = type?.let { gson.toJson(type.name) } ?: LocalStickerType.NONE.name

    /**
     * Follows the same convention as encodeGiphyData: null is stored as an empty string, and
     * decodeStickerExtension returns null for it.
     */
    @JvmStatic
    fun encodeStickerExtension(extension: StickerExtension?): String = extension?.let { gson.toJson(it) } ?: ""

    /**
     * Null or empty input falls back to RESOURCE before Gson is reached, since fromJson returns
     * null for empty text.
     */
    @JvmStatic
    fun decodeDownloadType(data: String?): StickerV2View.DownloadType = if (data.isNullOrEmpty()) {
        StickerV2View.DownloadType.RESOURCE
    } else {
        gson.fromJson(data, downloadTypeType)
    }

    @JvmStatic
    fun decodeEncryptType(data: String?): StickerV2View.EncryptType = if (data.isNullOrEmpty()) {
        StickerV2View.EncryptType.NONE
    } else {
        gson.fromJson(data, encryptTypeType)
    }

    @JvmStatic
    fun decodeGiphyData(data: String?): StickerV2View.GiphyData? = if (data.isNullOrEmpty()) {
        null
    } else {
        gson.fromJson(data, giphyDataType)
    }

    /**
     * Empty input yields NONE, not null, even though the return type allows null.
     */
    @JvmStatic
    fun decodeLocalStickerType(data: String?): LocalStickerType? = if (data.isNullOrEmpty()) {
        LocalStickerType.NONE
    } else {
        gson.fromJson(data, localStickerTypeType)
    }

    /**
     * encodeCategoryIndexType takes a non-null value, so this TEMPLATE fallback covers only data
     * that was never written.
     */
    @JvmStatic
    fun decodeCategoryIndexType(data: String?): StickerCategoryIndex.Type = if (data.isNullOrEmpty()) {
        StickerCategoryIndex.Type.TEMPLATE
    } else {
        gson.fromJson(data, categoryIndexTypeType)
    }

    @JvmStatic
    fun decodeStickerExtension(data: String?): StickerExtension? = if (data.isNullOrEmpty()) {
        null
    } else {
        gson.fromJson(data, stickerExtensionType)
    }
}
