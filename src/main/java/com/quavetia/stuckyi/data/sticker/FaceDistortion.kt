/*
 * Describes face-warp settings and loads preset lists of them from bundled JSON text. A preset
 * type is resolved from an id or a constant name. FaceDistortionCollection.getCollection turns
 * that type into a resource path through getJson, parses the text with from, and stores the result
 * per type in the shared cache map. Types with no JSON source yield an empty collection. The
 * nested enums carry the effect kind and grouping that each entry uses.
 */
package com.quavetia.stuckyi.data.sticker

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import unnamed.TextResourceLoader
import java.util.Locale

/**
 * One warp entry as read from a preset's JSON; every parameter has a default, so an entry can also
 * be built with no arguments.
 */
@Keep
data class FaceDistortion(
    val group: FaceDistortionType.Group = FaceDistortionType.Group.NONE,
    val faceAnchor: FaceAnchorType = FaceAnchorType.LEFT_EYE,
    val type: FaceDistortionType.EffectType = FaceDistortionType.EffectType.bulge,
    val scale: Float = 8.901345f,
    val offsetX: Float = 0f,
    val offsetY: Float = -0.2298851f,
    val radiusX: Float = 1.473214f,
    val radiusY: Float = 1.473214f,
    val angle: Float = 0f,
    val min: Float = 0f,
    val max: Float = 1f
) {

    /**
     * Holds the entries of one preset together with the raw JSON text they were parsed from.
     */
    class FaceDistortionCollection {
        /**
         * Filled by Gson from the JSON's distortions array; stays empty when parsing produces no
         * object.
         */
        val distortions: List<FaceDistortion> = ArrayList()
        var customData: String = ""

        companion object {
            /**
             * Keyed by type, so BASIC and BASIC_EXTRA, which share a filename, are parsed and
             * stored as separate objects; nothing here removes entries.
             */
            var cache: MutableMap<FaceDistortionType, FaceDistortionCollection> = HashMap()

            /**
             * Raw JSON 구성에 따른 FaceDistortion Collection을 반환합니다.
             *
             * @param jsonData 디스토션 구성 JSON
             *
             * @return FaceDistortionCollection
             */
            fun from(jsonData: String): FaceDistortionCollection {
                val builder = GsonBuilder().apply {
                    // Anchor values are resolved with FaceAnchorType.get rather than
                    // by matching the enum constant name.
                    registerTypeAdapter(FaceAnchorType::class.java, JsonDeserializer<FaceAnchorType> { json, _, _ ->
                        FaceAnchorType.get(json.asString)
                    })
                }
                val collection = builder.create().fromJson(jsonData, FaceDistortionCollection::class.java)
                // Gson returns null for empty input, which getJson gives for NULL, app and uni
                // types, so an empty collection is used instead; the raw text is kept in
                // customData either way.
                return (collection ?: FaceDistortionCollection()).apply { customData = jsonData }
            }

            /**
             * Lets callers write FaceDistortionCollection[type] to get the entry list, loading the
             * preset on first use.
             */
            operator fun get(distortionType: FaceDistortionType): List<FaceDistortion> {
                return getCollection(distortionType)!!.distortions
            }

            fun getCollection(distortionType: FaceDistortionType): FaceDistortionCollection? {
                // Only the first request for a type reads and parses the resource; later requests
                // return the stored object.
                if (!cache.containsKey(distortionType)) {
                    val collection = from(getJson(distortionType))
                    cache[distortionType] = collection
                }
                return cache[distortionType]
            }

            /**
             * Types with no bundled preset give empty text; others map the filename to a path
             * under pre/, so ELF reads pre/distortion_elf.json.
             */
            fun getJson(distortionType: FaceDistortionType): String {
                return when {
                    distortionType.isNull -> ""
                    distortionType.isAppDistortion -> ""
                    distortionType.isUniDistortion -> ""
                    else -> TextResourceLoader.getTextResource(String.format(Locale.US, "pre/%s.json", distortionType.filename))
                }
            }
        }
    }

    /**
     * Preset identifiers: the numeric id is matched by fromId, the constant name by of, and
     * filename picks the JSON resource; the other flags and numbers are carried as data.
     */
    @Keep
    enum class FaceDistortionType(
        val id: Int,
        val msgId: Int = 0,
        val kajiMsg: Boolean = false,
        val globalMsg: Boolean = false,
        val commonMsg: Boolean = true,
        val uniDistortion: Boolean = false,
        val clearInGallery: Boolean = false,
        val nstatId: Int = 0,
        val defaultPercent: Int = 0,
        val filename: String = ""
    ) {
        NULL(0, msgId = 0, nstatId = 0, defaultPercent = 0),
        BASIC(1, clearInGallery = true, filename = "distortion_basic"),
        STRAWBERRY(2, filename = "distortion_strawberry"),
        ELF(3, filename = "distortion_elf"),
        BABY_FACE(4, filename = "distortion_baby_face"),
        SMALL_FACE(5, filename = "distortion_small_face"),
        PURE_PRINCESS(6, filename = "distortion_pure_princess"),
        WESTERN_NATURAL(7, filename = "distortion_western_natural"),
        V_SHAPED_FACE(8, filename = "distortion_v_shaped_face"),
        NATURAL_BEAUTY(9, filename = "distortion_natural_beauty"),
        EYES_POP(10, filename = "distortion_eyes_pop"),
        PUPPY_FACE(11, filename = "distortion_puppy_face"),
        BASIC_EXTRA(12, filename = "distortion_basic"),
        MAN_BASIC(13, filename = "distortion_man_basic"),
        BASIC_CHIN(14, filename = "distortion_basic_chin"),
        STICKER_DISTORTION(15, filename = ""),
        SNOW_BASIC(16, clearInGallery = true, filename = "distortion_snow_basic"),
        PURE_GIRL(17, filename = "distortion_pure_girl"),
        ELEGANT_WOMAN(18, filename = "distortion_elegant_woman"),
        INNOCENT_BABY_FACE(19, filename = "distortion_innocent_baby_face"),

        /**
         * Has no filename; isAppDistortion makes getJson skip loading for it, and of maps the
         * names CUSTOM and BASIC_MANUAL to it.
         */
        BEAUTY_DISTORTION(100, clearInGallery = true);

        val isAppDistortion: Boolean
            get() = this == BEAUTY_DISTORTION

        val isNull: Boolean
            get() = NULL === this

        val isSticker: Boolean
            get() = this == STICKER_DISTORTION

        val isUniDistortion: Boolean
            get() = uniDistortion

        /**
         * Gives the filename only when the uniDistortion flag is set, otherwise empty text.
         */
        fun getUniJsonPath(): String {
            return if (isUniDistortion) filename else ""
        }

        companion object {
            /**
             * Each type has its own id. Unknown ids give
             * NULL.
             */
            fun fromId(id: Int): FaceDistortionType {
                // Linear search over all constants, so fromId(100) gives BEAUTY_DISTORTION and
                // fromId(20) gives NULL.
                return values().firstOrNull { id == it.id } ?: NULL
            }

            /**
             * Matches by constant name: of("ELF") gives ELF and of("CUSTOM") gives
             * BEAUTY_DISTORTION, while an empty or unknown name makes valueOf throw, and that
             * exception is caught and turned into NULL.
             */
            fun of(value: String): FaceDistortionType {
                return if (TextUtils.isEmpty(value) || value != "CUSTOM" && value != "BASIC_MANUAL") {
                    try {
                        valueOf(value)
                    } catch (ex: Exception) {
                        NULL
                    }
                } else {
                    BEAUTY_DISTORTION
                }
            }
        }

        @Keep
        enum class EffectType(val glValue: Int) {
            bulge(1),
            shift(2);

            val isBulge
                get() = this == bulge
        }

        @Keep
        enum class Group {
            NONE, SLIM, LIFT, FACE_SHORT, CHIN_SHORT, CHIN_LONG, EYE_ENLARGE, EYE_TAIL, SMALLER, FACE;

            val isJawLong
                get() = this == CHIN_LONG

            val isNone
                get() = this == NONE

        }
    }
}
