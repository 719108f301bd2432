/*
 * Serializes template models, their position values and their lists to JSON strings and back
 * through one shared Gson instance. That instance sends every type with sealed subclasses to
 * SealedClassAdapter, which wraps a value as {"SubclassName": {...}}, and hands every other type
 * to the adapter Gson would otherwise pick. Fields annotated with FieldTypeMarker are left out on
 * write only. The TypeToken fields pin the generic types that each FromJson function passes to
 * Gson. Null or empty input never reaches Gson: readers return a default, null or an empty list
 * instead.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.template.converter.model.ChangeTextModel
import com.quavetia.stuckyi.data.template.converter.model.GiphyMetaModel
import com.quavetia.stuckyi.data.template.converter.model.MosaicMetaModel
import com.quavetia.stuckyi.data.template.converter.model.PipMetaModel
import com.quavetia.stuckyi.data.template.converter.model.SelectableTrackItem
import com.quavetia.stuckyi.data.template.converter.model.StickerMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TemplateIOS
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateMetaTutorial
import com.quavetia.stuckyi.data.template.converter.model.TemplateTrackModel
import com.quavetia.stuckyi.data.template.converter.model.TextMetaModel
import com.quavetia.stuckyi.data.template.converter.model.TrackMotionMetaModel
import unnamed.FieldTypeMarker
import kotlin.jvm.JvmStatic
import kotlin.jvm.javaObjectType
import kotlin.jvm.kotlin
import kotlin.reflect.KClass

object TemplateConverter {
    /**
     * Field exclusion also reaches sealed subclasses, because SealedClassAdapter serializes each
     * value back through this same instance.
     */
    private var gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapterFactory(object : TypeAdapterFactory {
            // Gson calls this for each type it needs an adapter for, including nested field types
            // and list element types.
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
                @Suppress("UNCHECKED_CAST")
                val orCreateKotlinClass: KClass<Any> = (type.rawType as Class<Any>).kotlin
                // Only types whose Kotlin class lists sealed subclasses get SealedClassAdapter. A
                // concrete subclass lists none, so when the adapter re-enters Gson for it, this
                // branch falls through and no loop forms.
                return if (orCreateKotlinClass.sealedSubclasses.any()) {
                    SealedClassAdapter(orCreateKotlinClass, gson)
                } else {
                    // getDelegateAdapter skips this factory and returns the adapter Gson would
                    // otherwise choose for the type.
                    gson.getDelegateAdapter(this, type)
                }
            }
        })
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return f?.getAnnotation(FieldTypeMarker::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        })
        .create()

    /**
     * Each anonymous TypeToken subclass keeps its full generic type at runtime, so list readers
     * get elements of the model class rather than Gson's default maps.
     */
    private val categoryIndexPositionType = object : TypeToken<TemplateCategoryIndex.Position>() {}.type
    private val tagPositionType = object : TypeToken<TagPosition.Position>() {}.type
    private val templateIOSType = object : TypeToken<TemplateIOS>() {}.type
    private val templateTrackListType = object : TypeToken<List<TemplateTrackModel>>() {}.type
    private val textMetaListType = object : TypeToken<List<TextMetaModel>>() {}.type
    private val stickerMetaListType = object : TypeToken<List<StickerMetaModel>>() {}.type
    private val giphyMetaListType = object : TypeToken<List<GiphyMetaModel>>() {}.type
    private val pipMetaListType = object : TypeToken<List<PipMetaModel>>() {}.type
    private val trackMotionListType = object : TypeToken<List<TrackMotionMetaModel>>() {}.type
    private val selectableTrackListType = object : TypeToken<List<SelectableTrackItem>>() {}.type
    private val templateMetaInfoType = object : TypeToken<TemplateMetaInfo>() {}.type
    private val templateMetaTutorialType = object : TypeToken<TemplateMetaTutorial>() {}.type
    private val mosaicMetaListType = object : TypeToken<List<MosaicMetaModel>>() {}.type
    private val changeTextListType = object : TypeToken<List<ChangeTextModel>>() {}.type

    @JvmStatic
    fun categoryIndexPositionToJson(someObjects: TemplateCategoryIndex.Position): String = gson.toJson(someObjects)

    /**
     * A null or empty string falls back to TEMPLATE, whereas tagPositionFromJson below returns
     * null in the same case.
     */
    @JvmStatic
    fun categoryIndexPositionFromJson(
        someObjects: String?
    ): TemplateCategoryIndex.Position =
        if (someObjects.isNullOrEmpty()) TemplateCategoryIndex.Position.TEMPLATE else gson.fromJson(someObjects, categoryIndexPositionType)

    @JvmStatic
    fun tagPositionToJson(someObjects: TagPosition.Position): String = gson.toJson(someObjects)

    @JvmStatic
    fun tagPositionFromJson(
        someObjects: String?
    ): TagPosition.Position? = someObjects?.takeIf { it.isNotEmpty() }?.run { gson.fromJson(someObjects, tagPositionType) }

    @JvmStatic
    fun templateIOSToJson(someObjects: TemplateIOS): String = gson.toJson(someObjects)

    @JvmStatic
    fun templateIOSFromJson(
        someObjects: String?
    ): TemplateIOS? = someObjects?.takeIf { it.isNotEmpty() }?.run { gson.fromJson(someObjects, templateIOSType) }

    /**
     * A null info goes through Gson as the JSON literal null, which templateMetaInfoFromJson reads
     * back as null.
     */
    @JvmStatic
    fun templateMetaInfoToJson(info: TemplateMetaInfo?): String = gson.toJson(info)

    @JvmStatic
    fun templateMetaInfoFromJson(
        someObjects: String?
    ): TemplateMetaInfo? = someObjects?.takeIf { it.isNotEmpty() }?.run { gson.fromJson(someObjects, templateMetaInfoType) }

    @JvmStatic
    fun templateMetaTutorialToJson(someObjects: TemplateMetaTutorial): String = gson.toJson(someObjects)

    @JvmStatic
    fun templateMetaTutorialFromJson(
        someObjects: String?
    ): TemplateMetaTutorial? = someObjects?.takeIf { it.isNotEmpty() }?.run { gson.fromJson(someObjects, templateMetaTutorialType) }

    @JvmStatic
    fun templateTrackListToJson(
        someObjects: List<TemplateTrackModel>
    ): String = gson.toJson(someObjects)

    /**
     * The matching writer always emits a JSON array, so an empty list is stored as [] and reads
     * back empty here. Null or empty text also gives an empty list.
     */
    @JvmStatic
    fun templateTrackListFromJson(
        someObjects: String?
    ): List<TemplateTrackModel> = if (someObjects.isNullOrEmpty()) emptyList() else gson.fromJson(someObjects, templateTrackListType)

    // Text metadata list converters
    @JvmStatic
    fun textMetaListToJson(
        someObjects: List<TextMetaModel>
    ): String = gson.toJson(someObjects)

    @JvmStatic
    fun textMetaListFromJson(
        someObjects: String?
    ): List<TextMetaModel> = if (someObjects.isNullOrEmpty()) emptyList() else gson.fromJson(someObjects, textMetaListType)

    // Track motion list converters
    @JvmStatic
    fun trackMotionListToJson(
        someObjects: List<TrackMotionMetaModel>
    ): String = gson.toJson(someObjects)

    @JvmStatic
    fun trackMotionListFromJson(
        someObjects: String?
    ): List<TrackMotionMetaModel> = if (someObjects.isNullOrEmpty()) emptyList() else gson.fromJson(someObjects, trackMotionListType)

    /**
     * Unlike the track, text, sticker, giphy, pip and selectable writers, an empty or null list is
     * stored here as an empty string rather than [], and the reader maps that back to an empty
     * list.
     */
    @JvmStatic
    fun changeTextListToJson(list: List<ChangeTextModel>?): String =
        if (list.isNullOrEmpty()) "" else gson.toJson(list)

    @JvmStatic
    fun changeTextListFromJson(data: String?): List<ChangeTextModel> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, changeTextListType)

    @JvmStatic
    fun giphyMetaListToJson(someObjects: List<GiphyMetaModel>): String =
        gson.toJson(someObjects)

    @JvmStatic
    fun giphyMetaListFromJson(data: String?): List<GiphyMetaModel> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, giphyMetaListType)

    /**
     * Same storage rule as changeTextListToJson: a null or empty list becomes an empty string,
     * which mosaicMetaListFromJson reads as an empty list.
     */
    @JvmStatic
    fun mosaicMetaListToJson(list: List<MosaicMetaModel>?): String =
        if (list.isNullOrEmpty()) "" else gson.toJson(list)

    @JvmStatic
    fun mosaicMetaListFromJson(data: String?): List<MosaicMetaModel> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, mosaicMetaListType)

    @JvmStatic
    fun pipMetaListToJson(someObjects: List<PipMetaModel>): String =
        gson.toJson(someObjects)

    @JvmStatic
    fun pipMetaListFromJson(data: String?): List<PipMetaModel> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, pipMetaListType)

    @JvmStatic
    fun selectableTrackListToJson(someObjects: List<SelectableTrackItem>): String =
        gson.toJson(someObjects)

    @JvmStatic
    fun selectableTrackListFromJson(data: String?): List<SelectableTrackItem> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, selectableTrackListType)

    @JvmStatic
    fun stickerMetaListToJson(someObjects: List<StickerMetaModel>): String =
        gson.toJson(someObjects)

    @JvmStatic
    fun stickerMetaListFromJson(data: String?): List<StickerMetaModel> =
        if (data.isNullOrEmpty()) emptyList() else gson.fromJson(data, stickerMetaListType)

    /**
     * Reads and writes a sealed class as an object keyed by the simple name of its subclass.
     */
    class SealedClassAdapter<T>(private val kclass: KClass<Any>, private val gson: Gson) : TypeAdapter<T>() {
        // Expects the single-key object that write produces, e.g. {"TextItem": {...}}, and leaves
        // the reader just past that object's closing brace.
        override fun read(jsonReader: JsonReader): T {
            with(jsonReader) {
                beginObject()
                // Only one key is read, so the wrapper must hold exactly one entry before
                // endObject below.
                val label = nextName()
                var targetClazz: KClass<out Any>? = null
                run {
                    kclass.sealedSubclasses.forEach {
                        // Matching is by substring, and the first hit in sealedSubclasses order
                        // wins. For example, the label Text picks whichever of TextItem and
                        // RichTextItem comes first. return@run leaves the loop at that hit.
                        if (it.simpleName!!.contains(label)) {
                            targetClazz = it
                            return@run
                        }
                    }
                }
                val target = targetClazz
                    ?: throw Exception("$label is not found to be a data class of the sealed class ${kclass.qualifiedName}")
                // The reader sits at the inner value, so Gson consumes exactly that value and
                // stops before the wrapper's closing brace.
                val parsed = gson.fromJson<Any>(jsonReader, target.javaObjectType)
                endObject()
                @Suppress("UNCHECKED_CAST")
                return (target.objectInstance ?: parsed) as T
            }
        }

        override fun write(out: JsonWriter?, value: T & Any) {
            // The value is serialized by its runtime class, so the subclass's own fields are
            // written. The result is then inserted raw with jsonValue.
            val data = gson.toJson(value)
            out?.beginObject()
            // The key is the last dotted segment of the canonical name, e.g. com.x.Item.TextItem
            // gives TextItem, which read then matches by substring.
            out?.name(value::class.java.canonicalName?.splitToSequence(".")?.last())?.jsonValue(data)
            out?.endObject()
        }
    }
}
