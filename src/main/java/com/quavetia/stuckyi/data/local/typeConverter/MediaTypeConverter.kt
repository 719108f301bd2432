/*
 * Converts media timeline data between objects and JSON strings for local storage, all through one
 * shared Gson instance. Polymorphic values (trims, trim sources, anchors, backgrounds, transition
 * sources and animations) are written with a "className" label, which RuntimeTypeAdapterFactory
 * reads back to rebuild the right subclass. Trims keep that label as their own field, so
 * serializeTrims stamps it from each trim's type before writing, and parseTrims fills a missing
 * one after reading. The parse methods turn null or empty input into null or an empty list, and
 * the list parsers run checkVersionAndMigration on every element.
 */
package com.quavetia.stuckyi.data.local.typeConverter

import com.google.gson.GsonBuilder
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.BackgroundNone
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AnimationModelBridge
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.PreviewTrim
import com.quavetia.stuckyi.media.model.TestGifTrim
import com.quavetia.stuckyi.media.model.TransitionLocalSource
import com.quavetia.stuckyi.media.model.TransitionRemoteSource
import com.quavetia.stuckyi.media.model.TransitionSource
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import java.lang.reflect.Type
import unnamed.EmptyTrim
import unnamed.ErrorLog

/**
 * Every method shares the gson built below, and its factories decide which subclasses can be
 * written and read back. A new Trim, source or background subclass must be registered there before
 * it can round-trip.
 */
class MediaTypeConverter {

    /**
     * The third argument, true, keeps "className" as a real field of each Trim. On write the
     * factory adds no label and relies on the object's own className; on read the value stays in
     * the JSON to fill that field. Only the subclasses listed here can be written or read as a
     * Trim.
     */
    private val trimFactory = RuntimeTypeAdapterFactory
        .of(Trim::class.java, "className", true)
        .registerSubtype(AudioTrim::class.java, AudioTrim::class.java.name)
        .registerSubtype(DecorationTrim::class.java, DecorationTrim::class.java.name)
        .registerSubtype(DecoderTrim::class.java, DecoderTrim::class.java.name)
        .registerSubtype(SurfaceTrim::class.java, SurfaceTrim::class.java.name)
        .registerSubtype(GroupTrim::class.java, GroupTrim::class.java.name)
        .registerSubtype(KuruSceneTrim::class.java, KuruSceneTrim::class.java.name)
        .registerSubtype(PipTrim::class.java, PipTrim::class.java.name)
        .registerSubtype(TransitionTrim::class.java, TransitionTrim::class.java.name)
        .registerSubtype(MosaicTrim::class.java, MosaicTrim::class.java.name)
        .registerSubtype(PreviewTrim::class.java, PreviewTrim::class.java.name)
        .registerSubtype(TestGifTrim::class.java, TestGifTrim::class.java.name)
        .registerSubtype(EmptyTrim::class.java, EmptyTrim::class.java.name)

    /**
     * Maps a trim type to the class name used as its label, so the stored label follows the type
     * rather than the runtime class. Several types share a label: Sticker gives DecorationTrim
     * just like Decoration, and Filter and Effect both give GroupTrim. Any type not listed falls
     * to EmptyTrim.
     */
    private fun classNameOf(type: TrimType): String {
        return when (type) {
            TrimType.Output -> SurfaceTrim::class.java.name
            TrimType.Decoder -> DecoderTrim::class.java.name
            TrimType.Audio -> AudioTrim::class.java.name
            TrimType.Decoration -> DecorationTrim::class.java.name
            TrimType.Mosaic -> MosaicTrim::class.java.name
            TrimType.Pip -> PipTrim::class.java.name
            TrimType.Transition -> TransitionTrim::class.java.name
            TrimType.Kuru -> KuruSceneTrim::class.java.name
            TrimType.Gif -> TestGifTrim::class.java.name
            TrimType.Sticker -> DecorationTrim::class.java.name
            TrimType.Filter, TrimType.Effect -> GroupTrim::class.java.name
            TrimType.Preview -> PreviewTrim::class.java.name
            TrimType.Empty -> EmptyTrim::class.java.name
            else -> EmptyTrim::class.java.name
        }
    }

    /**
     * Unlike trimFactory, these factories omit the maintainType flag. Gson therefore adds the
     * "className" label itself on write and removes it before filling the object on read. Anchor
     * is registered under its own name, so plain anchors carry a label too.
     */
    private val anchorFactory = RuntimeTypeAdapterFactory
        .of(Anchor::class.java, "className")
        .registerSubtype(Anchor::class.java, Anchor::class.java.name)

    private val trimSourceFactory = RuntimeTypeAdapterFactory
        .of(TrimSource::class.java, "className")
        .registerSubtype(AudioTrim.Source::class.java, AudioTrim.Source::class.java.name)
        .registerSubtype(DecorationTrim.Source::class.java, DecorationTrim.Source::class.java.name)
        .registerSubtype(DecoderTrim.Source::class.java, DecoderTrim.Source::class.java.name)
        .registerSubtype(SurfaceTrim.Source::class.java, SurfaceTrim.Source::class.java.name)
        .registerSubtype(GroupTrim.Source::class.java, GroupTrim.Source::class.java.name)
        .registerSubtype(KuruSceneTrim.Source::class.java, KuruSceneTrim.Source::class.java.name)
        .registerSubtype(PipTrim.Source::class.java, PipTrim.Source::class.java.name)
        .registerSubtype(TransitionTrim.Source::class.java, TransitionTrim.Source::class.java.name)
        .registerSubtype(MosaicTrim.Source::class.java, MosaicTrim.Source::class.java.name)
        .registerSubtype(PreviewTrim.Source::class.java, PreviewTrim.Source::class.java.name)

    private val backgroundFactory = RuntimeTypeAdapterFactory
        .of(BackgroundData::class.java, "className")
        .registerSubtype(BackgroundNone::class.java, BackgroundNone::class.java.name)
        .registerSubtype(BackgroundBlur::class.java, BackgroundBlur::class.java.name)
        .registerSubtype(BackgroundColor::class.java, BackgroundColor::class.java.name)
        .registerSubtype(BackgroundGradientColor::class.java, BackgroundGradientColor::class.java.name)
        .registerSubtype(BackgroundPattern::class.java, BackgroundPattern::class.java.name)
        .registerSubtype(BackgroundImport::class.java, BackgroundImport::class.java.name)

    private val transitionSourceFactory = RuntimeTypeAdapterFactory
        .of(TransitionSource::class.java, "className")
        .registerSubtype(TransitionLocalSource::class.java, TransitionLocalSource::class.java.name)
        .registerSubtype(TransitionRemoteSource::class.java, TransitionRemoteSource::class.java.name)

    /**
     * AnimationModel is the only registered subtype, so every AnimationModelBridge read back
     * becomes an AnimationModel.
     */
    private val animationFactory = RuntimeTypeAdapterFactory
        .of(AnimationModelBridge::class.java, "className")
        .registerSubtype(AnimationModel::class.java, AnimationModel::class.java.name)

    /**
     * serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of making
     * toJson throw. The exclusion strategy applies only on write, so fields marked with
     * FieldTypeMarker are left out of new JSON but are still filled when the incoming JSON
     * contains them.
     */
    private var gson = GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapterFactory(trimFactory)
        .registerTypeAdapterFactory(anchorFactory)
        .registerTypeAdapterFactory(trimSourceFactory)
        .registerTypeAdapterFactory(backgroundFactory)
        .registerTypeAdapterFactory(transitionSourceFactory)
        .registerTypeAdapterFactory(animationFactory)
        .serializeSpecialFloatingPointValues()
        .addSerializationExclusionStrategy(SkipAnnotatedFieldStrategy())
        .create()

    /**
     * A null style gives null rather than the string "null", which matches the null that
     * parseTextStyle returns for null input.
     */
    fun serializeTextStyle(style: CustomTextStyle?): String? {
        if (style == null) return null
        return gson.toJson(style)
    }

    fun serializeMediaPlayInfo(someObjects: List<MediaPlayInfo>): String {
        return gson.toJson(someObjects)
    }

    fun parseTextStyle(data: String?): CustomTextStyle? {
        if (data == null || data.isEmpty()) {
            return null
        }
        val listType: Type = CustomTextStyleType().type
        return gson.fromJson<CustomTextStyle?>(data, listType)
    }

    fun parseMediaPlayInfo(data: String?): List<MediaPlayInfo> {
        if (data == null || data.isEmpty()) {
            return listOf()
        }
        // Falls back to the raw data when it cannot be restored
        val json = try {
            RestoreCaptureData().restoreCaptureJson(data)
        } catch (e: Exception) { data }
        // A null result from the restore step ends with an empty list instead of a parse.
        json ?: return listOf()
        val listType: Type = MediaPlayInfoListType().type
        val list = gson.fromJson<List<MediaPlayInfo>>(json, listType)
        // Each MediaPlayInfo runs its own version check and migration right after parsing, so
        // callers get objects that are already migrated.
        list.forEach {
            it.checkVersionAndMigration()
        }
        return list
    }

    fun parseTrims(data: String?): List<Trim<*>> {
        if (data == null || data.isEmpty()) {
            return listOf()
        }
        val listType: Type = TrimListType().type
        // The list starts empty, so a failure inside fromJson still returns an empty list. If a
        // migration throws later, the list already holds every parsed trim, whether or not it was
        // migrated.
        var list: List<Trim<*>> = listOf()
        try {
            list = gson.fromJson<List<Trim<*>>>(data, listType)
            list.onEach {
                it.checkVersionAndMigration()
                // Fills className from the type when the JSON gave none, using the same mapping as
                // serializeTrims, so a trim that is saved again keeps a matching label.
                if (it.className.isNullOrEmpty()) {
                    it.className = classNameOf(it.type)
                }
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown; the result comes from the finally block.
            ErrorLog.logError(e)
        } finally {
            // Any failure, errors included, still hands back what was parsed so far
            return list
        }
    }

    fun serializeTrims(someObjects: List<Trim<*>>): String {
        // Overwrites className on the caller's own trims every time, even when it is already set,
        // so the label always comes from the type. For example, a trim of type Filter is written
        // as GroupTrim.
        someObjects.onEach {
            it.className = classNameOf(it.type)
        }
        return gson.toJson(someObjects)
    }
}
