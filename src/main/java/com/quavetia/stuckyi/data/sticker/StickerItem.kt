/*
 * Describes one layer of a sticker as a mutable record: the constructor properties come from and
 * go to JSON, and nested enums and helper classes cover aspect ratio, rotation, blending, skin and
 * animation timing. After construction or deserialization, populate() has to run before the timing
 * methods, because it guarantees the single default RepeatItem that getEffectiveFrame and
 * totalFrameCount read at index 0. buildCustomData() separately parses customData into the text,
 * caption, collage, preset or sequence object chosen by drawType, and prepareJson() writes three
 * of those back into customData before serialization. Frame timing walks the repeat ranges in
 * order: a lead-in, then each range played count times, then the gap up to the next range, then
 * endOffset. The layout helpers turn an anchor plus a normalized translation into pixel positions
 * and scale the resource to fit a surface.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Log
import android.util.SizeF
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.annotations.JsonAdapter
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.aspectRatio
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.template.converter.model.StyleDataIOS
import com.quavetia.stuckyi.engine.text.CollageTextSticker
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.engine.text.TextSticker
import com.quavetia.stuckyi.engine.text.data.Easing
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.fendezo.vitacn.R
import unnamed.DensityUtils
import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import unnamed.StoragePaths
import java.io.File
import java.io.Serializable
import kotlin.math.max

/**
 * Every constructor property has a default, so Kotlin also generates a no-argument constructor.
 * Only these properties take part in the generated equals, hashCode, copy and toString; the fields
 * declared in the body, such as owner, frameCount and the parsed sticker objects, are left out of
 * them.
 */
@Keep
data class StickerItem(
    val id: Int = 0,
    var resourceName: String = "",
    var aspectRatio: AspectRatio = AspectRatio.ANY,
    var alpha: Float = 1.0f,
    var rotationMode: RotationMode = RotationMode.INVARIANT,
    var stretchType: StretchType = StretchType.FILL_HORIZONTAL,
    var effect: Effect = Effect(),
    var blendType: BlendType = BlendType.NORMAL,
    var anchorType: Sticker.AnchorType = Sticker.AnchorType.CENTER,
    var scale: Float = 1.0f,
    var translateX: Float = 0f,
    var translateY: Float = 0f,
    var rotateZ: Float = 0f,
    var drawType: DrawType = DrawType.FACE,
    var customData: String = "",
    var flipHorizontally: Boolean = false,
    var minScale: Float = 0.1f,
    var maxScale: Float = 10f,
    var scaleXYZ: Vector3 = Vector3(Vector3.ONE),
    var rotateXYZ: Vector3 = Vector3(Vector3.ZERO),
    var translateXYZ: Vector3 = Vector3(Vector3.ZERO),
    var startOffset: Int = 0,
    var endOffset: Int = 0,
    var spriteStartOffset: Int = 0,
    var fieldOfView: Int = -1,
    var imageRatio: Float = 1f,
    var repeatCount: Int = 1,
    var totalFrame: Int = 0,
    var fps: Int = 24,
    var repeatItems: MutableList<RepeatItem> = ArrayList(),
    var repeatStartOffset: Int = 0,
    var repeatEndOffset: Int = -1,
    var triggerType: TriggerType = TriggerType.FACE_DETECT,
    var location: ResourceLocation = ResourceLocation.REMOTE,
    @FieldTypeMarker
    var skinEx: SkinEx = SkinEx.NULL,
    var faceLocationType: FaceLocationType = FaceLocationType.FACE,
    var faceIdx: Int = 0,
    var tapTriggerIdx: Int = -1,
    var faceVertices: String = "",
    var faceLocationEx: FaceLocationEx? = null,
    var config: Config = Config(),
    var isBuiltinDistortion: Boolean = false,
    var segmentationItem: SegmentationItem? = null,
    var mergeable: Boolean = false,
    val cameraPositionType: CameraPositionType? = CameraPositionType.ANY,
    val renderPosition: RenderPositionType? = RenderPositionType.DEFAULT
) : Serializable, JsonSerializable {

    @Keep
    enum class EditType(var kuruValue: Int) {
        NONE(0),
        BRUSH(1),
        TEXT(2),
        FACE_BRUSH(3),
        CUT_OUT(4),
        GIPHY(5),
        GALLARY(6)
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class AspectRatio(val kuruValue: Int) : Serializable, JsonSerializable {

        @JsonEnumDefault
        ANY(0),
        NINE_TO_SIXTEEN(1),

        THREE_TO_FOUR(2),
        ONE_TO_ONE(3),
        FOUR_TO_THREE(4),
        SIXTEEN_TO_NINE(5),
        MAX(6);

        fun isAny(): Boolean {
            return ANY == this
        }

        /**
         * Two ratios are compatible when either side is ANY or both are the same constant. For
         * example, ANY against ONE_TO_ONE is valid, but THREE_TO_FOUR against ONE_TO_ONE is not.
         */
        fun isValid(aspectRatio: AspectRatio): Boolean {
            return aspectRatio.isAny() || isAny() || aspectRatio == this
        }

        fun isOneToOne(): Boolean {
            return ONE_TO_ONE == this
        }

        /**
         * Only ANY is excluded, so MAX also counts as a specific ratio.
         */
        fun isSpecificRatio(): Boolean {
            return !isAny()
        }

        /**
         * Returns the first number of the name divided by the second, so THREE_TO_FOUR gives 3 / 4
         * = 0.75. ANY gives 0.0 and MAX gives -1.0; neither is a real ratio, so callers must check
         * for them before dividing or comparing.
         */
        fun ratio(): Double {
            return when (this) {
                ANY -> 0.0
                NINE_TO_SIXTEEN -> 0.5625
                THREE_TO_FOUR -> 0.75
                ONE_TO_ONE -> 1.0
                FOUR_TO_THREE -> 1.3333333333333333
                SIXTEEN_TO_NINE -> 1.7777777777777777
                MAX -> -1.0
            }
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class RotationMode(val kuruValue: Int) : Serializable, JsonSerializable {
        @JsonEnumDefault
        INVARIANT(0), //회전하지 않음

        VARIANT(1), //회전

        SHOW_ON_PORTRAIT_ONLY(2), //세로만 on

        SHOW_ON_LANDSCAPE_ONLY(3), //가로만 on

        ROTATE_BY_IMAGE_RATIO(4);//이미지 비율에 따라 세로 가로 보여주기

        fun isShowOnLandscapeOnly(): Boolean {
            return this == SHOW_ON_LANDSCAPE_ONLY
        }

        fun isShowOnPortraitOnly(): Boolean {
            return this == SHOW_ON_PORTRAIT_ONLY
        }

        fun isVariant(): Boolean {
            return RotationMode.VARIANT == this
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class ResourceType : Serializable, JsonSerializable {
        SPRITE,

        @JsonEnumDefault
        SEQUENCE;

        /**
         * Here a directory resource means the same as a sequence, so SPRITE is the only type that
         * returns false.
         */
        fun isDir(): Boolean {
            return isSequence()
        }

        fun isSequence(): Boolean {
            return this == SEQUENCE
        }

        fun isSprite(): Boolean {
            return this == SPRITE
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class StretchType(val kuruValue: Int) : Serializable, JsonSerializable {
        FILL(0),

        FILL_ONE_TO_ONE(1),

        @JsonEnumDefault
        FILL_HORIZONTAL(2),

        FILL_VERTICAL(3),

        CENTER_INSIDE(4),

        CENTER_CROP(4),

        FIT_CENTER(5),

        NONE(6);
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class BlendType(val kuruValue: Int) : Serializable, JsonSerializable {
        @JsonEnumDefault
        NORMAL(0),
        BLEND_SCREEN(22),
        BLEND_OVERLAY(18),
        BLEND_HARDLIGHT(9),
        BLEND_MULTIPLY(15),
        BLEND_COLOR_BURN(3),
        BLEND_COLOR_DODGE(4),
        BLEND_REFLECT(21),
        BLEND_GLOW(8),
        BLEND_LIGHTEN(11),
        BLEND_DARKEN(5),
        BLEND_ADD(1),
        BLEND_LINEAR_LIGHT(14),
        BLEND_LINEAR_BURN(12),
        BLEND_LINEAR_DODGE(13),
        BLEND_AVERAGE(2),
        BLEND_BURN(3),
        BLEND_DODGE(4),
        BLEND_DIFFERENCE(6),
        BLEND_EXCLUSION(7),
        BLEND_HARDMIX(10),
        BLEND_NEGATION(16),
        BLEND_PHOENIX(19),
        BLEND_PINLIGHT(20),
        BLEND_SOFTLIGHT(23),
        BLEND_SUBTRACT(24),
        BLEND_VIVIDLIGHT(25),
        BLEND_COLOR(26),
        BLEND_HUE(27),
        BLEND_SATURATION(28),
        BLEND_LUMINOSITY(29),
        BLEND_DIVIDE(30);

        companion object {

            /**
             * Matches exact, case-sensitive names. Both "original" and any name not listed map to
             * NORMAL, so "Screen" with a capital letter gives NORMAL rather than BLEND_SCREEN.
             */
            fun fromIosName(name: String): BlendType {
                return when (name) {
                    "linearDodge" -> BlendType.BLEND_LINEAR_DODGE

                    "linearLight" -> BlendType.BLEND_LINEAR_LIGHT

                    "darken" -> BlendType.BLEND_DARKEN

                    "overlay" -> BlendType.BLEND_OVERLAY

                    "screen" -> BlendType.BLEND_SCREEN

                    "hardlight" -> BlendType.BLEND_HARDLIGHT

                    "average" -> BlendType.BLEND_AVERAGE

                    "add" -> BlendType.BLEND_ADD

                    "glow" -> BlendType.BLEND_GLOW

                    "lighten" -> BlendType.BLEND_LIGHTEN

                    "linearBurn" -> BlendType.BLEND_LINEAR_BURN

                    "multiply" -> BlendType.BLEND_MULTIPLY

                    "reflect" -> BlendType.BLEND_REFLECT

                    "colorDodge" -> BlendType.BLEND_COLOR_DODGE

                    "original" -> BlendType.NORMAL

                    "difference" -> BlendType.BLEND_DIFFERENCE

                    "colorBurn" -> BlendType.BLEND_COLOR_BURN

                    else -> BlendType.NORMAL
                }
            }

            /**
             * Reverses fromIosName for the sixteen modes named here. Every other mode, for example
             * BLEND_SOFTLIGHT, becomes "original", so a round trip through both functions turns it
             * into NORMAL.
             */
            fun toIosName(type: BlendType): String {
                return when (type) {
                    BLEND_SCREEN -> "screen"

                    BLEND_OVERLAY -> "overlay"

                    BLEND_HARDLIGHT -> "hardlight"

                    BLEND_MULTIPLY -> "multiply"

                    BLEND_COLOR_BURN -> "colorBurn"

                    BLEND_COLOR_DODGE -> "colorDodge"

                    BLEND_REFLECT -> "reflect"

                    BLEND_GLOW -> "glow"

                    BLEND_LIGHTEN -> "lighten"

                    BLEND_DARKEN -> "darken"

                    BLEND_ADD -> "add"

                    BLEND_LINEAR_LIGHT -> "linearLight"

                    BLEND_LINEAR_BURN -> "linearBurn"

                    BLEND_LINEAR_DODGE -> "linearDodge"

                    BLEND_AVERAGE -> "average"

                    BLEND_DIFFERENCE -> "difference"

                    else -> "original"
                }
            }
        }
    }

    // populate() parses this from customData for two DrawType ordinals. Gson can use the
    // no-argument constructor, so any field missing from the JSON keeps the default declared
    // below.
    @Keep
    class SkinEx : Serializable, JsonSerializable {

        @JsonAdapter(JsonEnumAdapter::class)
        @Keep
        enum class Type {
            @JsonEnumDefault
            NULL,

            FACE;

            fun isFace(): Boolean {
                return this == FACE
            }
        }

        var yawRatio = 0.5f

        var type: Type = Type.FACE

        var scale = 2.5f

        /**
         * Starts as a reference to the shared defaultVertices array, not a copy. Writing into this
         * array therefore changes the defaults for every SkinEx that still points at it.
         */
        var vertices: FloatArray = defaultVertices

        var fillInMouth = true

        var forceToCloseMouth = true

        var mode: Mode = Mode.EXTEND

        var modelType: ModelType = ModelType.WESTERNER

        @JsonAdapter(JsonEnumAdapter::class)
        @Keep
        enum class Mode(val kuruValue: Int) {

            NORMAL(0),
            @JsonEnumDefault
            EXTEND(1), //default
            LIP(2);
        }

        @JsonAdapter(JsonEnumAdapter::class)
        @Keep
        enum class ModelType(val kuruValue: Int) {
            @JsonEnumDefault
            WESTERNER(0),
            ASIAN(1);
        }

        /**
         * Copies only the six fields the builder has; mode and modelType keep EXTEND and
         * WESTERNER.
         */
        private constructor(builder: Builder) {
            this.yawRatio = builder.yawRatio
            this.type = builder.type
            this.scale = builder.scale
            this.vertices = builder.vertices
            this.fillInMouth = builder.fillInMouth
            this.forceToCloseMouth = builder.forceToCloseMouth
        }

        constructor()

        class Builder {
            var yawRatio = 0.5f
            var type: Type = Type.FACE
            var scale = 2.5f
            var vertices: FloatArray = defaultVertices
            var fillInMouth = true
            var forceToCloseMouth = true

            fun yawRatio(`val`: Float): Builder {
                yawRatio = `val`
                return this
            }

            fun type(`val`: Type): Builder {
                type = `val`
                return this
            }

            fun scale(`val`: Float): Builder {
                scale = `val`
                return this
            }

            // Parses a JSON number array such as "[0.1, 0.2]" and replaces the default vertex
            // array rather than filling it.
            fun vertices(`val`: String?): Builder {
                vertices = Gson().fromJson(`val`, FloatArray::class.java)
                return this
            }

            fun fillInMouth(fillInMouth: Boolean): Builder {
                this.fillInMouth = fillInMouth
                return this
            }

            fun forceToCloseMouth(forceToCloseMouth: Boolean): Builder {
                this.forceToCloseMouth = forceToCloseMouth
                return this
            }

            fun build(): SkinEx {
                return SkinEx(this)
            }
        }

        companion object {

            // must be initialized before NULL, whose vertices default to it
            var defaultVertices = floatArrayOf(
                0.777081f, 0.448287f,
                0.770503f, 0.497328f,
                0.758565f, 0.549944f,
                0.741059f, 0.603929f,
                0.716066f, 0.652402f,
                0.675450f, 0.695800f,
                0.628222f, 0.731864f,
                0.567817f, 0.757642f,
                0.500068f, 0.768601f,
                0.434709f, 0.757746f,
                0.378234f, 0.732235f,
                0.328728f, 0.695581f,
                0.291487f, 0.650034f,
                0.270483f, 0.602766f,
                0.253359f, 0.552101f,
                0.238800f, 0.500292f,
                0.230518f, 0.448921f,
                0.732594f, 0.395368f,
                0.693102f, 0.373687f,
                0.643714f, 0.369861f,
                0.594113f, 0.379007f,
                0.547749f, 0.394198f,
                0.441357f, 0.394975f,
                0.396994f, 0.379916f,
                0.350578f, 0.371753f,
                0.303790f, 0.375066f,
                0.266478f, 0.394459f,
                0.496406f, 0.438513f,
                0.496094f, 0.474346f,
                0.496056f, 0.509281f,
                0.495391f, 0.543378f,
                0.547616f, 0.569477f,
                0.522129f, 0.574867f,
                0.495437f, 0.577221f,
                0.470134f, 0.574110f,
                0.446047f, 0.568674f,
                0.679175f, 0.444705f,
                0.645228f, 0.429871f,
                0.604254f, 0.432571f,
                0.571215f, 0.449363f,
                0.607337f, 0.455707f,
                0.645507f, 0.455962f,
                0.430960f, 0.451751f,
                0.399179f, 0.435900f,
                0.358764f, 0.433189f,
                0.324038f, 0.446672f,
                0.356493f, 0.457636f,
                0.393954f, 0.458028f,
                0.605363f, 0.627482f,
                0.570426f, 0.610753f,
                0.532439f, 0.600497f,
                0.496806f, 0.606648f,
                0.462576f, 0.600757f,
                0.425982f, 0.610754f,
                0.394711f, 0.627339f,
                0.423259f, 0.655804f,
                0.460736f, 0.672416f,
                0.499678f, 0.677299f,
                0.538384f, 0.672372f,
                0.576334f, 0.655473f,
                0.537972f, 0.624149f,
                0.498249f, 0.627739f,
                0.460952f, 0.624843f,
                0.459943f, 0.632768f,
                0.499940f, 0.636180f,
                0.540315f, 0.633068f,
                0.501790f, 0.333722f,
                0.233748f, 0.386047f,
                0.270247f, 0.321105f,
                0.307559f, 0.301712f,
                0.354885f, 0.287920f,
                0.402378f, 0.275126f,
                0.447818f, 0.269226f,
                0.554209f, 0.268449f,
                0.599497f, 0.274216f,
                0.648022f, 0.286028f,
                0.696870f, 0.300334f,
                0.736363f, 0.322014f,
                0.780312f, 0.385413f,
                0.987588f, 0.455618f,
                0.976309f, 0.514565f,
                0.955447f, 0.580441f,
                0.925310f, 0.649342f,
                0.881538f, 0.708787f,
                0.810461f, 0.784734f,
                0.727811f, 0.847847f,
                0.622102f, 0.892957f,
                0.503540f, 0.912135f,
                0.389163f, 0.893139f,
                0.290331f, 0.848496f,
                0.203697f, 0.784350f,
                0.138524f, 0.704643f,
                0.101801f, 0.647307f,
                0.071336f, 0.584215f,
                0.045829f, 0.519751f,
                0.031102f, 0.456728f,
                0.203171f, 0.197647f,
                0.279938f, 0.132482f,
                0.317251f, 0.113089f,
                0.364576f, 0.099297f,
                0.412069f, 0.086502f,
                0.457509f, 0.080603f,
                0.563901f, 0.079825f,
                0.609188f, 0.085593f,
                0.657713f, 0.097405f,
                0.706562f, 0.111710f,
                0.746054f, 0.133391f,
                0.830271f, 0.196566f
            )

            /**
             * Created with the no-argument constructor, so despite its name it has type FACE and
             * the default vertices. It is the default for StickerItem.skinEx, so changing its
             * fields affects every item that still holds this shared instance.
             */
            var NULL = SkinEx()
        }
    }

    @Keep
    class Effect : Serializable, JsonSerializable {

        /**
         * Each assignment also refreshes easingStr so the string form follows the easing.
         * Assigning easingStr directly does not change easing.
         */
        var easing: Easing = Easing.linear
            set(`val`) {
                field = `val`
                easingStr = `val`.toString()
            }

        var repeatCount = 1

        var easingStr: String = Easing.linear.toString()

        var frameCount = 0

        constructor()

        private constructor(builder: Builder) {
            frameCount = builder.frameCount
            easing = builder.easing
            repeatCount = builder.repeatCount
            easingStr = easing.toString()
        }

        class Builder {
            internal var frameCount = 0

            internal var easing: Easing = Easing.linear

            internal var repeatCount = 1


            fun frameCount(`val`: Int): Builder {
                frameCount = `val`
                return this
            }

            fun easing(`val`: Easing): Builder {
                easing = `val`
                return this
            }

            fun repeatCount(`val`: Int): Builder {
                repeatCount = `val`
                return this
            }

            fun build(): Effect {
                return Effect(this)
            }
        }

        companion object {

            internal var NULL = Effect()
        }
    }

    // A range of frames from start to end, inclusive, played count times. An end below zero means
    // "through the item's last frame" and is resolved against the StickerItem passed to each call.
    @Keep
    class RepeatItem {

        var start = 0

        var end = -1

        var count = 0

        /**
         * Compares by identity, so only the shared NULL instance matches, not a new item with the
         * same values.
         */
        fun isNull(): Boolean {
            return this === NULL
        }

        /**
         * Counts frames inclusively: start 2 and end 4 give 4 - 2 + 1 = 3.
         */
        fun getLength(item: StickerItem): Long {
            return (getEnd(item) - start + 1).toLong()
        }

        /**
         * Returns the number of frames between this range and the start of the next one, never
         * below zero. With end 4 and a next start of 8 the gap is 8 - 4 - 1 = 3; overlapping
         * ranges give 0.
         */
        fun getTail(next: RepeatItem, item: StickerItem): Int {
            return max(next.getStart(item) - getEnd(item) - 1, 0)
        }

        /**
         * With end -1 and an item of 10 frames, the range ends at frame 9.
         */
        fun getEnd(item: StickerItem): Int {
            return if (end < 0) {
                item.frameCount - 1
            } else end
        }

        /**
         * For the NULL sentinel the start is the frame count, one past the last frame. This makes
         * the gap after the final range cover every remaining frame.
         */
        fun getStart(item: StickerItem): Int {
            return if (this.isNull()) {
                item.frameCount
            } else start
        }

        constructor()

        private constructor(builder: Builder) {
            start = builder.start
            end = builder.end
            count = builder.count
        }

        class Builder {
            internal var start = 0
            internal var end = -1
            internal var count = 0

            fun start(`val`: Int): Builder {
                start = `val`
                return this
            }

            fun end(`val`: Int): Builder {
                end = `val`
                return this
            }

            fun count(`val`: Int): Builder {
                count = `val`
                return this
            }

            fun build(): RepeatItem {
                return RepeatItem(this)
            }
        }

        companion object {

            /**
             * Stands for "no next range" and is returned by getNextRepeatItem after the last
             * entry.
             */
            internal val NULL = RepeatItem()
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class ResourceLocation {
        LOCAL,
        @JsonEnumDefault
        REMOTE,
        LOCAL_WHOLE;

        /**
         * LOCAL and LOCAL_WHOLE both count as local.
         */
        fun isLocal(): Boolean {
            return this == LOCAL || this == LOCAL_WHOLE
        }

        fun isRemote(): Boolean {
            return this == ResourceLocation.REMOTE
        }
    }

    // A plain settings holder with no behaviour of its own. Every field has a default, so JSON may
    // leave any of them out.
    @Keep
    class Config {

        var propertyId: String? = null

        var relativeMaterialPath: String? = null

        var absoluteNodeConfigPath: String? = null

        var relativeNodeConfigPath: String? = null

        var faceScaleYawFactor = 0f

        var billboard = false

        var wireFrame = false

        var useDeviceOrientation = false

        var useNodeConfig = false

        var useDeviceRoll = false

        var useFaceFittingDistortion = false

        var useFaceFittingNormal = false

        var useFaceFittingFillEye = false

        var useFaceFittingFillMouth = false

        var useFaceScaleAlter = false

        var faceFittingUvVersion = 0

        var useFaceFittingMouthModel = false

        var useFaceFitting240 = false

        var useFaceFittingFixedShapeMode = false

        var isGpbExt = true

        var faceOffset = Vector3(Vector3.ZERO)

        var useFaceRecalculate = true

        var useFaceRecalculateExcludeChin = false

        var faceRotationMultiplyFactor = Vector3(Vector3.ONE)

    }

    // All times are in microseconds. lastCurrentTimeUs is declared in the body, so it is left out
    // of the data-class equals, hashCode, copy and toString.
    @Keep
    data class InputPresentationTimeHolder(
        var startTimeUs: Long = 0L,
        var currentTimeUs: Long = 0L,
        var durationUs: Long = 0L
    ) {
        var lastCurrentTimeUs: Long = 0L

        /**
         * Returns the time elapsed since the start: a current time of 1,500,000 and a start of
         * 500,000 give 1,000,000 µs.
         */
        fun diffTime(): Long {
            return currentTimeUs - startTimeUs
        }
    }

    companion object {

        @FieldTypeMarker
        val TAG = StickerItem::class.java.simpleName

        /**
         * A shared default instance whose fields are mostly vars, so writing to it affects every
         * place that uses NULL.
         */
        @FieldTypeMarker
        val NULL = StickerItem()

        /**
         * Returned by getEffectiveFrame when a frame falls outside the item's active window.
         */
        @FieldTypeMarker
        const val END_OF_FRAME_IDX = -1

        @FieldTypeMarker
        const val ALL_IDX = -1

        @FieldTypeMarker
        const val FACE_IDX_ALL = -1

        /**
         * Marks "no trigger time"; getTriggerTimeMs passes it through unchanged instead of
         * dividing it.
         */
        @FieldTypeMarker
        const val INVALID_TIME = -1L

        @FieldTypeMarker
        const val MAX_FRAME_COUNT = 720

        /**
         * populate() writes this into fieldOfView for draw types where isAR3D() is true, replacing
         * the default of -1.
         */
        @FieldTypeMarker
        const val USE_CAMERA_FIELD_OF_VIEW = 0
    }

    @FieldTypeMarker
    private var animationTrimmable = false

    @FieldTypeMarker
    private var isBackgroundItem = false

    @FieldTypeMarker
    private var isCaptionItem = false

    @FieldTypeMarker
    private var isTextItem = false

    // Only populate() sets this. fixStretchType reads it to decide whether to run populate()
    // again.
    @FieldTypeMarker
    var populated = false
        private set

    @FieldTypeMarker
    var textSticker: TextSticker? = null

    @FieldTypeMarker
    var captionSticker: CaptionSticker? = null

    @FieldTypeMarker
    var sequenceSticker: SequenceSticker? = null

    @FieldTypeMarker
    var collageTextSticker: CollageTextSticker? = null

    @FieldTypeMarker
    var customTextPreset: StyleDataIOS? = null

    // A stored value of -1 means "derive from the sprite grid": 4 columns and 3 rows give 12. Any
    // other stored value is returned as is. populate() forces a 1x1 grid for sequences, so a
    // derived count is then 1.
    var frameCount: Int = -1
        get() = if (field == -1) columnCount * rowCount else field

    var distortions: List<FaceDistortion> = emptyList()

    // A fallback that getResourceType() uses only when neither the draw type nor the file name
    // decides the type.
    private var resourceType: ResourceType = ResourceType.SPRITE

    // The field is transient, so Java serialization skips it, and Gson skips it by default.
    // getTriggerTimeMs treats a missing holder as a start time of 0.
    @Transient
    private var inputPresentationTimeHolder: InputPresentationTimeHolder? = null

    // Defaults to Sticker.EMPTY. Several methods below read this owner's stickerId,
    // localStickerType, flags and contentsRootItem.
    @FieldTypeMarker
    var owner: Sticker = Sticker.EMPTY

    // The sprite grid size. When frameCount is -1, the product of columnCount and rowCount is the
    // frame count.
    var columnCount = 1
    var rowCount = 1

    @FieldTypeMarker
    var decorationHelper: StickerItemDecorationHelper = StickerItemDecorationHelper()

    @FieldTypeMarker
    private var baseDpi = 720

    // populate() applies the density scale only while this value is exactly 1.0f.
    @FieldTypeMarker
    private var baseScaleByBaseDpi = 1f

    // The field is transient, so Java serialization and, by default, Gson do not write it out. An
    // object restored from either starts with it set to false.
    @Transient
    private var densityScaleApplied = false

    // Parses customData only once: if captionSticker is already set, later calls do nothing. The
    // parsed object receives this item as owner before its own populate() runs. The protected-id
    // override runs afterwards, so it replaces whatever fonts and text the JSON contained.
    private fun buildCaptionSticker() {
        if (captionSticker == null) {
            captionSticker = if (customData.isNotEmpty()) {
                // Int values are read through long so unsigned 32-bit numbers fit
                val gson = GsonBuilder()
                    .registerTypeAdapter(Int::class.java, JsonDeserializer<Int> { json, _, _ -> json.asLong.toInt() })
                    .create()
                // For example, a JSON value of 4294967295 is read as a long and then narrowed to
                // the Int -1.
                gson.fromJson(customData, CaptionSticker::class.java)
            } else {
                null
            }
            // If customData is empty, or holds JSON that Gson turns into null such as the literal
            // null, captionSticker stays null and the rest of the setup is skipped.
            if (captionSticker == null) return
            captionSticker!!.owner = this
            captionSticker!!.populate()

            // protected 스티커는 app 기본언어로 변환한다. (번역 + 시스템 폰트)
            if (StoragePaths.isProtectedId(owner.stickerId)) {
                captionSticker!!.layers.forEach {
                    it.fontName = "system_default_font"
                }
                captionSticker!!.fontName = "system_default_font"
                StuckyiApplication.getContext().getString(R.string.system_font_text_default_desc).let {
                    captionSticker!!.text = it
                }
            }
        }
    }

    fun setBackgroundItem(backgroundItem: Boolean) {
        isBackgroundItem = backgroundItem
    }

    fun setCaptionItem(captionItem: Boolean) {
        isCaptionItem = captionItem
    }

    fun setTextItem(textItem: Boolean) {
        isTextItem = textItem
    }

    // Uses the same parse-once pattern as the caption builder, but only sets the owner. It does
    // not call populate() and does not apply the protected-id font change.
    private fun buildCollageTextSticker() {
        if (collageTextSticker == null) {
            collageTextSticker = if (customData.isNotEmpty()) {
                // Int values are read through long so unsigned 32-bit numbers fit
                val gson = GsonBuilder()
                    .registerTypeAdapter(Int::class.java, JsonDeserializer<Int> { json, _, _ -> json.asLong.toInt() })
                    .create()
                gson.fromJson(customData, CollageTextSticker::class.java)
            } else {
                null
            }
            collageTextSticker?.owner = this
        }
    }

    // Parses the preset once; unlike the other builders it sets no owner on the result.
    private fun buildCustomTextPresetSticker() {
        if (customTextPreset == null) {
            customTextPreset = if (customData.isNotEmpty()) {
                // Int values are read through long so unsigned 32-bit numbers fit
                val gson = GsonBuilder()
                    .registerTypeAdapter(Int::class.java, JsonDeserializer<Int> { json, _, _ -> json.asLong.toInt() })
                    .create()
                gson.fromJson(customData, StyleDataIOS::class.java)
            } else {
                null
            }
        }
    }

    // When JSON supplied no list, turns the flat repeatStartOffset, repeatEndOffset and
    // repeatCount fields into a single range. With the defaults that is start 0, end -1 and count
    // 1, which plays the whole sprite once. A list that already has entries is kept, and the flat
    // fields are then not used.
    private fun buildRepeatItemIfEmpty() {
        if (repeatItems.isEmpty()) {
            repeatItems.add(
                RepeatItem.Builder()
                    .start(repeatStartOffset)
                    .end(repeatEndOffset)
                    .count(repeatCount)
                    .build()
            )
        }
    }

    // Parses the BACKGROUND sequence data once and sets its owner, with no further setup.
    private fun buildSequenceSticker() {
        if (sequenceSticker == null) {
            sequenceSticker = if (customData.isNotEmpty()) {
                // Int values are read through long so unsigned 32-bit numbers fit
                val gson = GsonBuilder()
                    .registerTypeAdapter(Int::class.java, JsonDeserializer<Int> { json, _, _ -> json.asLong.toInt() })
                    .create()
                gson.fromJson(customData, SequenceSticker::class.java)
            } else {
                null
            }
            sequenceSticker?.owner = this
        }
    }

    // Maps a timeline frame to the sprite frame to show, or END_OF_FRAME_IDX outside [startOffset,
    // totalFrameCount() - endOffset). Example: 10 sprite frames, all offsets 0, one range 2–4
    // repeated 3 times, so the total is 16. Frames 0–1 play directly; frames 2–10 loop 2, 3, 4
    // (frame 7 gives 2 + 5 % 3 = 4); frames 11–15 play the remaining frames 5–9 (frame 11 gives 4
    // + 11 - 10 = 5).
    fun getEffectiveFrame(frame: Long): Long {
        if (frame < startOffset || totalFrameCount() - endOffset <= frame) {
            return END_OF_FRAME_IDX.toLong()
        }
        // Requires populate() to have run, or a non-empty repeatItems list from JSON. An empty
        // list throws IndexOutOfBoundsException here.
        val firstRepeatItem = repeatItems[0]
        // The timeline frame at which the first range begins; spriteStartOffset shifts the sprite
        // relative to the timeline.
        var envelopFrame = (startOffset - spriteStartOffset + firstRepeatItem.getStart(this)).toLong()
        if (frame < envelopFrame) {
            // During the lead-in before the first range, sprite frames play one to one.
            return frame - startOffset + spriteStartOffset
        }
        var preRepeatTail: Long = 0
        for (i in 0 until repeatItems.size) {
            val repeatItem = repeatItems[i]
            // The timeline frame at which this range's repeats end (exclusive): the range length
            // times count, added to where the range starts.
            preRepeatTail = repeatItem.getLength(this) * repeatItem.count + envelopFrame
            if (frame < preRepeatTail) {
                // Inside the repeats, the modulo steps through the range again and again.
                return repeatItem.getStart(this) + (frame - envelopFrame) % repeatItem.getLength(this)
            }
            // The timeline frame at which the gap after this range ends. After the last range the
            // NULL sentinel stretches the gap to the sprite's final frame.
            envelopFrame = repeatItem.getTail(getNextRepeatItem(i), this) + preRepeatTail
            if (frame < envelopFrame) {
                // Inside the gap, frames continue one to one from just after the range's end.
                return repeatItem.getEnd(this) + frame - (preRepeatTail - 1)
            }
        }
        return firstRepeatItem.getEnd(this) + frame - preRepeatTail
    }

    // Returns the following range, or the NULL sentinel after the last one, so that getTail
    // measures up to the end of the sprite.
    private fun getNextRepeatItem(repeatIdx: Int): RepeatItem {
        val nextRepeatItemIdx = repeatIdx + 1
        return if (nextRepeatItemIdx < repeatItems.size) {
            repeatItems[nextRepeatItemIdx]
        } else {
            RepeatItem.NULL
        }
    }

    // Draw types whose isDirResource() is true, and any name ending in ".mp4", count as sequences
    // whatever type is stored. For example, "clip.mp4" gives SEQUENCE even after
    // setResourceType(SPRITE).
    fun getResourceType(): ResourceType {
        if (drawType == null) {
            return ResourceType.SPRITE
        }
        if (drawType.isDirResource()) {
            return ResourceType.SEQUENCE
        }
        return if (resourceName.endsWith(".mp4")) {
            ResourceType.SEQUENCE
        } else {
            resourceType
        }
    }

    fun setResourceType(resourceType: ResourceType) {
        this.resourceType = resourceType
    }

    // The extension used for frame images, chosen by the owning sticker's hasRenameImageExtension
    // flag.
    val resourceExtension: String
        get() = if (owner.hasRenameImageExtension) ".tex" else ".png"

    // Milliseconds, using integer division: 16 frames at 24 fps give 16000 / 24 = 666. An fps of 0
    // throws ArithmeticException.
    val totalDuration: Long
        get() = totalFrameCount() * 1000 / fps

    // Parses once, like buildCaptionSticker, but also gives each layer the text sticker as owner,
    // and does not call populate() on the result.
    private fun buildTextSticker() {
        if (textSticker == null) {
            textSticker = if (customData.isNotEmpty()) {
                // Int values are read through long so unsigned 32-bit numbers fit
                GsonBuilder()
                    .registerTypeAdapter(Int::class.java, JsonDeserializer<Int> { json, _, _ -> json.asLong.toInt() })
                    .create()
                    .fromJson(customData, TextSticker::class.java)
            } else {
                null
            }
            if (textSticker == null) return
            textSticker!!.owner = this
            textSticker!!.layers.forEach {
                it.setOwner(textSticker!!)
            }
            if (StoragePaths.isProtectedId(owner.stickerId)) {
                textSticker!!.layers.forEach {
                    it.fontName = "system_default_font"
                }

                textSticker!!.fontName = "system_default_font"

                StuckyiApplication.getContext().getString(R.string.system_font_text_default_desc).let {
                    textSticker!!.text = it
                }
            }
        }
    }

    // Returns the playback start in milliseconds. Without face data, or with ALWAYS, it is the
    // holder's start time (2,500,000 µs gives 2500) or 0 if there is no holder. Otherwise it is
    // the face data's start time for this trigger, with INVALID_TIME kept as is.
    private fun getTriggerTimeMs(faceData: FaceData?): Long {
        if (faceData != null) {
            if (triggerType == TriggerType.ALWAYS) {
                return inputPresentationTimeHolder?.run {
                    startTimeUs / 1000
                } ?: 0L
            }
            val triggerTimeUs = faceData.getStartTime(triggerType)
            return if (triggerTimeUs != INVALID_TIME) {
                triggerTimeUs / 1000
            } else {
                INVALID_TIME
            }
        }
        return inputPresentationTimeHolder?.run {
            startTimeUs / 1000
        } ?: 0L
    }

    // Decided by drawType alone.
    fun isBackgroundItem(): Boolean {
        return drawType == DrawType.BACKGROUND
    }

    // A CAPTION item counts only once buildCustomData() has produced its caption sticker.
    fun isCaptionItem(): Boolean {
        return drawType == DrawType.CAPTION && captionSticker != null
    }

    // A BG_TEXT item counts only once buildCustomData() has produced its text sticker.
    fun isTextItem(): Boolean {
        return drawType == DrawType.BG_TEXT && textSticker != null
    }

    fun getBaseDpi(): Int {
        return baseDpi
    }

    fun setBaseDpi(baseDpi: Int) {
        this.baseDpi = baseDpi
    }

    fun getBaseScaleByBaseDpi(): Float {
        return baseScaleByBaseDpi
    }

    fun setBaseScaleByBaseDpi(baseScaleByBaseDpi: Float) {
        this.baseScaleByBaseDpi = baseScaleByBaseDpi
    }

    // 다른 동영상이나, 여러장 이미지로 구성된 리소스
    fun isDirResource(): Boolean {
        // A sequence type with an empty resource name does not count.
        return getResourceType().isSequence() && resourceName.isNotEmpty()
    }

    // 이미지 한장만 BG 로 쓰는 경우
    fun isSingleBGResource(): Boolean {
        if (drawType != DrawType.BACKGROUND) {
            return false
        }
        return resourceName.endsWith(".png") || resourceName.endsWith(".jpg")
    }

    // Completes setup after deserialization: parses type-specific customData, normalizes the grid,
    // name, scale and field of view, and guarantees one repeat range. Calling it again parses
    // customData again but does not reapply the density scale. Caption, text and sequence objects
    // are built only by buildCustomData(), not here.
    fun populate() {
        if (customData.isNotEmpty()) {
            try {
                // branches on DrawType ordinals
                when (drawType.ordinal) {
                    // Any parse failure in these branches is caught below and leaves these fields
                    // as they were.
                    6, 7 -> {
                        val gson = Gson()
                        this.skinEx = gson.fromJson(customData, SkinEx::class.java)
                    }

                    8 -> {
                        val collection =
                            FaceDistortion.FaceDistortionCollection.from(customData)
                        this.distortions = collection.distortions
                    }

                    25 -> {
                        // A JSON null becomes SegmentationItem.NULL rather than null.
                        this.segmentationItem = Gson().fromJson(
                            customData,
                            SegmentationItem::class.java
                        ) ?: SegmentationItem.NULL
                        this.segmentationItem?.let {
                            // A null edge type or texture type is given OUTSIDE or FOREGROUND.
                            if (it.edgeType == null) {
                                it.edgeType = SegmentationItem.EdgeType.OUTSIDE
                            }
                            if (it.textureType == null) {
                                it.textureType = SegmentationItem.TextureType.FOREGROUND
                            }
                            this.customData = ""
                        }
                    }

                    else -> {
                        // NOP
                    }
                }
            } catch (ex: Exception) {
            }
        } else {
            // With no customData, segmentation draw types still get the NULL item rather than
            // null.
            if (this.drawType.isSegmentation()) {
                segmentationItem = SegmentationItem.NULL
            }
        }

        // Sequences play separate frames, so the sprite grid collapses to 1x1.
        if (getResourceType().isSequence()) {
            columnCount = 1
            rowCount = 1
        }

        if (getResourceType().isDir() && resourceName.isNotEmpty()) {
            // For example, "frames.zip" becomes "frames". Every ".zip" in the name is removed, not
            // just a suffix.
            resourceName = resourceName.replace(".zip", "")
        }

        // Owners of type LocalStickerType.GIPHY or PHOTO_STICKER are excluded from the density
        // scaling below.
        val isHdGiphys =
            owner.localStickerType == Sticker.LocalStickerType.GIPHY || owner.localStickerType == Sticker.LocalStickerType.PHOTO_STICKER
        // scale is multiplied in place, once per item. Later populate() runs, including one
        // triggered by fixStretchType, do not apply the density factor again.
        if (isBackgroundItem() && stretchType == StretchType.NONE && baseScaleByBaseDpi == 1.0f && !isHdGiphys && !densityScaleApplied) {
            // If scaleForDensity(1.0f) returns 2, a scale of 0.5 becomes 1.0.
            scale *= DensityUtils.scaleForDensity(1.0f)
            densityScaleApplied = true
        }

        if (this.drawType.isAR3D()) {
            this.fieldOfView = USE_CAMERA_FIELD_OF_VIEW
        }

        // Runs last so every populated item has at least one repeat range for the timing methods.
        buildRepeatItemIfEmpty()

        populated = true

        Log.d(
            TAG, "stickerItem stickerId " + owner.stickerId
                    + " triggerType " + triggerType
                    + ", drawType " + drawType
                    + ", totalFrame " + totalFrame
                    + ", resourceName " + resourceName
                    + ", aspectRatio " + aspectRatio
                    + ", frameCount " + frameCount
        )
    }

    // Separate from populate(): it builds only the object that matches the current drawType. Each
    // builder runs once, so changes to customData afterwards have no effect while the built object
    // is still set.
    fun buildCustomData() {
        when (drawType) {
            DrawType.CAPTION -> {
                buildCaptionSticker()
            }

            DrawType.BG_TEXT -> {
                buildTextSticker()
            }

            DrawType.COLLAGE_TEXT -> {
                buildCollageTextSticker()
            }

            DrawType.BACKGROUND -> {
                buildSequenceSticker()
            }

            DrawType.CUSTOM_TEXT_PRESET -> {
                buildCustomTextPresetSticker()
            }

            else -> {}
        }
    }

    // Reverses buildCustomData for CAPTION, BG_TEXT and BACKGROUND: the built object is serialized
    // back into customData, or customData becomes empty if nothing was built. COLLAGE_TEXT,
    // CUSTOM_TEXT_PRESET and all other types keep their customData unchanged.
    fun prepareJson() {
        when (drawType) {
            DrawType.CAPTION -> {
                customData = captionSticker?.toJSON().orEmpty()
            }

            DrawType.BG_TEXT -> {
                customData = textSticker?.toJSON().orEmpty()
            }


            DrawType.BACKGROUND -> {
                customData = sequenceSticker?.toJSON().orEmpty()
            }
            else -> {}
        }
    }

    // Adds a translation, given as a fraction of the parent, to the anchor position. For example,
    // translateX 0.1 in a parent 1000 px wide moves the object 100 px right. The parameters hide
    // this item's own translate fields.
    fun calcPosition(
        anchorType: Sticker.AnchorType,
        translateX: Float,
        translateY: Float,
        parentWidth: Int,
        parentHeight: Int,
        objectWidth: Float,
        objectHeight: Float
    ): PointF {
        val position = Sticker.AnchorType.getPosition(anchorType, parentWidth, parentHeight, objectWidth, objectHeight)
        position.x += translateX * parentWidth
        position.y += translateY * parentHeight
        return position
    }

    // Without a root item this is the same as calcPosition. With one, it adds the root's
    // translation (as a fraction of the parent) to the anchor position, then this item's offset
    // from the root in density-scaled units. On that path the translateX and translateY arguments
    // are not used.
    fun calcPositionFromRootItem(
        rootItem: StickerItem?,
        anchorType: Sticker.AnchorType,
        translateX: Float,
        translateY: Float,
        parentWidth: Int,
        parentHeight: Int,
        objectWidth: Float,
        objectHeight: Float
    ): PointF {
        var position = Sticker.AnchorType.getPosition(anchorType, parentWidth, parentHeight, objectWidth, objectHeight)
        if (rootItem == null) {
            position = calcPosition(anchorType, translateX, translateY, parentWidth, parentHeight, objectWidth, objectHeight)
        } else {
            position.x += rootItem.translateX * parentWidth
            position.y += rootItem.translateY * parentHeight
            val delta = deltaTranslationFromRootItem()
            position.x += delta.x
            position.y += delta.y
        }
        return position
    }

    // Returns the offset from the owner's contentsRootItem, scaled by 360 times the density factor
    // rather than by the parent size. translateX 0.3 against a root at 0.1 gives 0.2 * 360 = 72
    // times scaleForDensity(1.0f). The result is zero when there is no root, or when this item
    // equals the root; != uses data-class equality over the constructor properties, not identity.
    fun deltaTranslationFromRootItem(): PointF {
        val delta = PointF(0f, 0f)
        if (owner.contentsRootItem != null && owner.contentsRootItem != this) {
            val deltaX = translateX - owner.contentsRootItem!!.translateX
            val deltaY = translateY - owner.contentsRootItem!!.translateY
            val factor = DensityUtils.scaleForDensity(1.0f) * 360.0f
            delta.x = deltaX * factor
            delta.y = deltaY * factor
        }
        return delta
    }

    // Setting the type already in use does nothing. Otherwise populate() runs again only if
    // repopulate is true and populate() has already run once. A call made before population just
    // records the type for the first run.
    fun fixStretchType(type: StretchType, repopulate: Boolean = true) {
        if (stretchType == type) {
            return
        }
        stretchType = type
        if (repopulate && populated) {
            populate()
        }
    }

    // Computed from the text sticker, not from the stored flag: true only for a text item with at
    // least one entry that has animations.
    fun getAnimationTrimmable(): Boolean {
        if (isTextItem()) {
            if (textSticker!!.items.any { item -> item.animations.isNotEmpty() }) {
                return true
            }
        }

        return false
    }

    fun setAnimationTrimmable(animationTrimmable: Boolean) {
        this.animationTrimmable = animationTrimmable
    }

    // Resource draw types are rejected first. After that the item needs a camera position type
    // that accepts this gallery/front-camera combination, plus a kuru draw type. A null
    // cameraPositionType gives false.
    fun isValid(isGallery: Boolean, frontCamera: Boolean): Boolean {
        if (drawType.isResource()) {
            return false
        }

        if (cameraPositionType != null && cameraPositionType.isValid(isGallery, frontCamera)) {
            if (drawType.isKuru()) {
                return true
            }
        }

        return false
    }

    // For face-distortion items whose owner reports a built-in distortion, the stored customData
    // is replaced. App distortions get an empty distortion list, a NULL type gets "", and other
    // types get the predefined collection's data. Every other item returns customData as stored.
    fun getCustomData(
        appFaceDistortionType: FaceDistortion.FaceDistortionType?,
        extension: StickerExtension
    ): String {
        return when {
            drawType.isFaceDistortion() && owner.hasBuiltInDistortion(extension) -> {
                // A missing distortionType is treated as NULL, which leads to "".
                val faceDistortionType =
                    extension.distortionType ?: FaceDistortion.FaceDistortionType.NULL
                when {
                    faceDistortionType.isAppDistortion -> {
                        "{\"distortions\": []}"
                    }

                    faceDistortionType.isNull -> {
                        ""
                    }

                    else -> {
                        val collection =
                            FaceDistortion.FaceDistortionCollection.Companion.getCollection(
                                faceDistortionType
                            )
                        collection!!.customData
                    }
                }
            }

            else -> customData
        }
    }

    // Produces pretty-printed Gson output filtered by JsonExclusionStrategy; transient fields are
    // left out as well. customData is written as it currently stands, so edits to built caption,
    // text or sequence objects appear in it only after prepareJson().
    override fun toJSON(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy()).create()
            .toJson(this)
    }

    // Adds the lead-in up to the first range, then for each range its repeats plus the gap to the
    // next, then endOffset. With 10 sprite frames and one range 2–4 repeated 3 times: 2 + (3 * 3 +
    // 5) + 0 = 16. Like getEffectiveFrame, it needs a non-empty repeatItems list.
    fun totalFrameCount(): Long {
        var frameCount = (startOffset - spriteStartOffset).toLong() + repeatItems[0].getStart(this)

        for (i in 0 until repeatItems.size) {
            val repeatItem = repeatItems[i]
            frameCount += repeatItem.count * repeatItem.getLength(this) +
                    repeatItem.getTail(getNextRepeatItem(i), this)
        }

        return frameCount + endOffset
    }

    // Ordinals 2 and 15–18 go on to the resource checks; ordinal 12 decides from the owner's
    // detection and slider settings; all other ordinals return false. After that, beforeScript or
    // a .png or .jpg name gives true. A directory resource qualifies when its first listed file's
    // shorter side is at least resourceSizeConstraint: 1280x720 passes 720, but 1280x719 fails.
    fun templatePrepareResourceItem(
        resourceSizeConstraint: Int = 720,
        beforeScript: Boolean
    ): Boolean {
        // branches on DrawType ordinals
        when (drawType.ordinal) {
            2, 15, 16, 17, 18 -> {

            }

            12 -> {
                val detectionType = owner.detectionType
                if (detectionType != null && detectionType.hasSeg) {
                    return true
                }
                // True for KIRAKIRA sliders; a missing sliderMeta compares as null and gives
                // false.
                return owner.sliderMeta?.getSliderType() == SliderType.KIRAKIRA
            }

            else -> {
                return false
            }
        }

        if (beforeScript) {
            return true
        }

        if (resourceName.endsWith(".png") || resourceName.endsWith(".jpg")) {
            return true
        }

        if (!isDirResource()) {
            return false
        }

        try {
            val path = StickerHelper.getResourcePath(this, resourceName)
            // A missing directory makes the chain end at null, and the method then returns false.
            File(path).let {
                if (it.exists()) {
                    return@let it
                }
                return@let null
            }?.list()?.firstOrNull {
                it != ".DS_Store"
            }?.let {
                val filePath = "$path/$it"

                val bounds = BitmapFactory.Options()
                // Decodes only the image header, so width and height are read without allocating
                // pixels.
                bounds.inJustDecodeBounds = true
                ImageUtils.decodeUriBitmapWithOptions(
                    PluginConfig.appContext,
                    FileUri.getOrCreate(filePath).uri,
                    bounds
                )

                if (minOf(bounds.outWidth, bounds.outHeight) >= resourceSizeConstraint) {
                    return true
                }
            }
        } catch (e: Exception) {
            // Errors are printed, and the method falls through to return false.
            e.printStackTrace()
        }

        return false
    }

    // Reads only the image's width and height in pixels, as stored in the file.
    private fun getBitmapSize(path: String): SizeF {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        ImageUtils.decodeUriBitmapWithOptions(
            PluginConfig.appContext,
            FileUri.getOrCreate(path).uri,
            bounds
        )
        return SizeF(bounds.outWidth.toFloat(), bounds.outHeight.toFloat())
    }

    // Sets scale so the resource's limiting side fills scaleValue of the surface, then divides by
    // the surface width relative to DecorationRectCalculator's fitted size. Example: a 1080x1920
    // surface (ratio 0.5625) and a 500x500 frame (ratio 1) take the width branch, so scaleValue
    // 0.5 gives 0.5 * 1080 / 500 = 1.08 before compensation.
    fun updateScale(surfaceSize: SizeCompat, scaleValue: Float) {
        val p = StoragePaths.firstStickerFilePath(owner.stickerId)

        // Uses the path from findResourcePath when there is one, otherwise frame 0 from
        // resolveFramePath.
        val bitmapSize = StickerBitmapLoader.findResourcePath(p, this)?.let {
            getBitmapSize(it)
        } ?: getBitmapSize(StickerBitmapLoader.resolveFramePath(p, this, 0))

        val frameWidth = bitmapSize.width
        val frameHeight = bitmapSize.height

        // processing ratio ( 이미지 비율 )
        val ratio = frameWidth / frameHeight
        // Whichever of surface and frame is relatively wider decides the side to fit: a relatively
        // wider surface fits by height.
        val surfaceRatio = surfaceSize.width.toFloat() / surfaceSize.height

        scale = if (surfaceRatio > ratio) {
            (scaleValue * surfaceSize.height) / frameHeight
        } else {
            (scaleValue * surfaceSize.width) / frameWidth
        }

        val surfaceFittedSize =
            DecorationRectCalculator.fitSize(surfaceSize.aspectRatio().toDouble())

        // A value above 1 shrinks the scale: if the fitted width is half the surface width, the
        // scale is halved.
        val scaleCompensation = surfaceSize.width.toFloat() / surfaceFittedSize.width
        scale /= scaleCompensation
    }

}
