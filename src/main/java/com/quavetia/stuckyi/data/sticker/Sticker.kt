/*
 * Models one sticker effect read from JSON, with its items and the state the renderer reads. After
 * deserialization, populate() sorts and filters the items and links each one to this sticker. It
 * then fills in sceneConfig's distortion JSON, computes sequence and repeat durations, parses
 * specialFilterMeta and builds the trigger arrays. For SenseTime detection, buildStickerItems()
 * then rebuilds items so that render-position, skin, color-lens and distortion items and one dummy
 * distortion item come before the rest, setting the has* flags as it scans. AnchorType turns an
 * anchor into translations, GL offsets and pixel positions, and SceneConfig carries 3D scene
 * settings plus a rotating face index offset.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.Matrix
import android.graphics.PointF
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector2
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3
import com.sensetime.stmobileapi.ContentModel
import com.quavetia.plugin.media.b612.define.Orientation
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.api.model.StickerExtension
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.engine.text.data.TextSequencePlayType
import unnamed.DeviceDetails
import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import java.io.Serializable
import java.lang.reflect.Type
import kotlin.math.abs
import kotlin.math.max

@Keep
data class Sticker(
    @SerializedName("filterName") val filterName: String,
    @SerializedName("noFilterOnSticker") val noFilterOnSticker: Boolean,
    @SerializedName("renderByOrder") val renderByOrder: Boolean,
    @SerializedName("configs") val sliderConfigs: SliderConfigs? = null,
    @SerializedName("resourceEncryption") val resourceEncryption: Boolean? = true,
    @SerializedName("stickerId") var stickerId: Long,
    @SerializedName("modifiedData") val modifiedData: Long,
    @SerializedName("name") var name: String,
    @SerializedName("anchorType") val anchorType: AnchorType,
    @SerializedName("items") var items: MutableList<StickerItem>,
    @SerializedName("specialFilterMeta") var specialFilterMeta: String?,
    @SerializedName("specialFilterMetaJson") var specialFilterMetaJson: Filter?,
    @SerializedName("slider") var sliderMeta: Slider?,
    @SerializedName("slider2") var sliderMeta2: Slider?,
    @SerializedName("resourceNames") var resourceNames: List<String>? = null,
    @SerializedName("contentModels") var contentModels: List<ContentModel>? = null,
    @SerializedName("sceneConfig") var sceneConfig: SceneConfig? = null,
    @SerializedName("useLip240") var useLip240: Boolean = false,
    @SerializedName("postAlphaBlend") var postAlphaBlend: Boolean? = null,
    @SerializedName("deallocateMemory") var deallocateMemory: Boolean? = null,
    @SerializedName("customizedTooltips") var customizedTooltips: List<CustomizedTooltips>? = null
) : JsonSerializable {

    companion object {
        /**
         * Keeps the items whose aspect ratio is ANY, plus those whose ratio is nearest the
         * surface. For example, with two ratios whose ratio() is 0.5625 and 0.75 and a
         * surfaceRatio of 0.6, the differences are 0.0375 and 0.15, so the first ratio wins. When
         * no item has a ratio other than ANY, the target stays ANY and only ANY items are
         * returned.
         */
        fun stickerItemsBySurfaceRatio(stickerItems: List<StickerItem>, surfaceRatio: Double): List<StickerItem> {
            val targetRatio =
                stickerItems.map { it.aspectRatio }.distinct()
                    .filter { it != StickerItem.AspectRatio.ANY }
                    .fold(Pair<StickerItem.AspectRatio?, Double?>(null, null)) { (ratio, value), current ->
                        val diffValue = abs(current.ratio() - surfaceRatio)
                        // The first candidate always replaces the empty seed. After that, the
                        // strict < keeps the ratio seen first when two differences are equal.
                        if (ratio == null || value == null || diffValue < value) {
                            Pair(current, diffValue)
                        } else {
                            Pair(ratio, value)
                        }
                    }
                    .first ?: StickerItem.AspectRatio.ANY

            return stickerItems.filter { it.aspectRatio == StickerItem.AspectRatio.ANY || it.aspectRatio == targetRatio }
        }

        /**
         * Joins the ids with no separator, so ids 1, 2 and 3 give "123".
         */
        fun stringItemIds(items: List<StickerItem>) = items.joinToString("") { "${it.id}" }

        @FieldTypeMarker
        @JvmField
        val EMPTY = Sticker(
            filterName = "", noFilterOnSticker = false, renderByOrder = false, sliderConfigs = null, resourceEncryption = false,
            stickerId = 0.toLong(), modifiedData = 0.toLong(), name = "", anchorType = AnchorType.CENTER, items = mutableListOf(),
            specialFilterMeta = null, specialFilterMetaJson = null, sliderMeta = null, sliderMeta2 = null, contentModels = null
        )

        /**
         * Builds a sticker holding a single SCRIPT item with id 1. renderByOrder is true, so
         * populate() will not reorder it.
         */
        fun createScriptSticker(resourceName: String, stickerId: Long): Sticker {
            val stickerItem = StickerItem(
                id = 1, resourceName = resourceName, drawType = DrawType.SCRIPT
            )
            return Sticker(
                filterName = "", noFilterOnSticker = true, renderByOrder = true, resourceEncryption = false,
                items = mutableListOf(stickerItem),
                stickerId = stickerId, modifiedData = 1, name = "transition$stickerId", anchorType = AnchorType.CENTER,
                specialFilterMeta = null, specialFilterMetaJson = null, sliderMeta = null, sliderMeta2 = null
            ).apply {
                // Set inside apply because the item's owner can only point to the sticker once the
                // sticker has been constructed.
                stickerItem.owner = this
            }
        }

        @FieldTypeMarker
        @JvmStatic
        val REPEAT_MAX = 10000

        @FieldTypeMarker
        @JvmStatic
        val zeroZ = 2.5f

        @FieldTypeMarker
        @JvmStatic
        val near = 1f

        @FieldTypeMarker
        @JvmStatic
        val far = 30f

        /**
         * True when at least one item is tied to a concrete aspect ratio, meaning
         * stickerItemsBySurfaceRatio can pick items by surface shape.
         */
        fun ratioAdjustable(stickerItems: List<StickerItem>): Boolean {
            return stickerItems.any { it.aspectRatio != StickerItem.AspectRatio.ANY }
        }
    }

    /**
     * This and the following has* flags are only ORed toward true by buildFromStickerItems and
     * buildStickerItems. Nothing shown resets them, so repeated builds accumulate.
     */
    @FieldTypeMarker
    var hasFaceMask: Boolean = false

    @FieldTypeMarker
    var hasFaceMaskInput: Boolean = false

    @FieldTypeMarker
    var hasDistortion: Boolean = false

    @FieldTypeMarker
    var hasSkin: Boolean = false

    @FieldTypeMarker
    var hasSkinEx: Boolean = false

    @FieldTypeMarker
    var hasSnow: Boolean = false

    @FieldTypeMarker
    var transformable: Boolean = false

    @FieldTypeMarker
    var hasColorLens: Boolean = false

    @FieldTypeMarker
    var hasRenderPosition: Boolean = false

    @FieldTypeMarker
    var hasOwnUniDistortion: Boolean = false

    @FieldTypeMarker
    var hasSegmentation: Boolean = false

    @FieldTypeMarker
    var hasRenameImageExtension: Boolean = false

    val hasScriptItem get() = items.any { it.drawType == DrawType.SCRIPT }

    @FieldTypeMarker
    var specialFilter: Boolean = false

    @FieldTypeMarker
    var filterValue: Filter? = null

    /**
     * Filled once per populate() call with one trigger value per item, in item order. The getter
     * turns null into an empty array.
     */
    @FieldTypeMarker
    var triggerTypeList: IntArray? = null
        get() = field ?: intArrayOf()
        private set

    /**
     * One entry per BeginTrigger value, in enum order, holding that trigger's largest item
     * duration from getEffectMaxDuration.
     */
    @FieldTypeMarker
    var triggerMaxDurations: LongArray? = null
        get() = field ?: longArrayOf()
        private set

    /**
     * The getter ignores the backing field and recomputes from items on each read: true only when
     * there is both a background item and a text item.
     */
    @FieldTypeMarker
    var backgroundAndTextSticker: Boolean = false
        get() = items.any { it.isBackgroundItem() } && items.any { it.isTextItem() }

    /**
     * first() cannot throw here, because backgroundAndTextSticker already proved that such an item
     * exists. Returns whichever of the background or text item comes first in items.
     */
    @FieldTypeMarker
    var contentsRootItem: StickerItem? = null
        get() = if (backgroundAndTextSticker) items.first { it.isBackgroundItem() || it.isTextItem() } else null

    @FieldTypeMarker
    var maxSequenceDurationMs: Long = 0L

    @FieldTypeMarker
    var maxRepeatDurationMs: Long = 0L

    /**
     * The getter maps a stored null to NONE, so callers never see null.
     */
    var localStickerType: LocalStickerType? = LocalStickerType.NONE
        get() = field ?: LocalStickerType.NONE
    var downloadType: StickerV2View.DownloadType = StickerV2View.DownloadType.MANUAL
    var detectionType: StickerExtension.DetectionType? = StickerExtension.DetectionType.NONE

    /**
     * populate() restores this default when the value is 0.
     */
    @FieldTypeMarker
    var maxFrameCount: Int = 720

    /**
     * Returns a new list of only the items valid for non-gallery, rear-camera use, and ORs each
     * kept item's draw-type traits into the has* flags.
     */
    private fun buildFromStickerItems(
        srcList: List<StickerItem>,
        isGallery: Boolean,
        isFrontCamera: Boolean,
        extension: StickerExtension
    ) = mutableListOf<StickerItem>().apply {
        srcList.forEach {
            if (it.isValid(isGallery, isFrontCamera)) {
                // These flags are set before the distortion check below, so a skipped distortion
                // item still contributes to them.
                hasSkin = hasSkin or it.drawType.isSkin()
                hasSkinEx = hasSkinEx or it.drawType.isSkinEx()
                hasSnow = hasSnow or it.drawType.isSnow()
                hasFaceMask = hasFaceMask or it.drawType.isFaceMask()
                hasFaceMaskInput = hasFaceMaskInput || it.drawType.isFaceMaskInput()
                hasSegmentation = hasSegmentation || it.drawType.isSegmentation()
                hasColorLens = hasColorLens || it.drawType.isColorLens()
                /**
                 * Mesh distortion 스티커이면서, 동시에 내장 distortion 이 있는 경우
                 * 모션에 있는 mesh distortion 은 무시하고 내장 distortion 을 사용하도록 한다.
                 */
                if(it.drawType.kindfOfDistortion() && extension.hasBuiltInDistortion()){
                    // Skips the item before add(), and before hasDistortion and hasRenderPosition
                    // are updated, so the built-in distortion replaces it.
                    return@forEach
                }
                hasDistortion = hasDistortion or it.drawType.kindfOfDistortion()
                hasRenderPosition = hasRenderPosition or (it.renderPosition == RenderPositionType.BEFORE_SKIN_EX)
                add(it)
            }
        }
    }

    /**
     * Walks every item and stores two maxima. The first is the longest sequence, and the second is
     * the longest repeat span, which falls back to the sequence length when an item has no repeat
     * span. Must run after items are filtered, because it reads the final list.
     */
    private fun calculateMaxSequenceDuration() {
        var maxDuration = 0L
        var maxRepeatDuration = 0L
        items.forEach { item ->
            val textSticker = when {
                // The text or caption properties must be non-null for these items, or the cast
                // throws.
                item.isTextItem() -> item.textSticker as TextStickerProperties
                item.isCaptionItem() -> item.captionSticker as TextStickerProperties
                else -> null
            }
            // Text items use the highest keyframe frame across all their animations, or 0 if there
            // is none. Background and non-face items use frameCount. Face items count as 0. For
            // example, 60 frames at 20 fps give 60 * 50 = 3000 ms.
            val textDuration =
                if (textSticker != null) {
                    ((textSticker.items.map { it.animations }.flatten().map { it.keyFrames }.flatten().maxByOrNull { it.frame }?.frame
                        ?: 0) * (1000 / item.fps)).toLong()
                } else if (item.isBackgroundItem() || !item.drawType.face) {
                    item.frameCount * (1000 / item.fps).toLong()
                } else {
                    0L
                }

            // Only background and non-face items have a repeat span, based on totalFrame. For the
            // others, null makes the next lines fall back to textDuration.
            val repeatMax =
                if (item.isBackgroundItem() || !item.drawType.face) item.totalFrame * (1000 / item.fps).toLong() else null
            maxDuration = max(maxDuration, textDuration)
            maxRepeatDuration = max(maxRepeatDuration, repeatMax ?: textDuration)
        }

        maxSequenceDurationMs = maxDuration
        maxRepeatDurationMs = maxRepeatDuration
    }

    /**
     * Moves every item whose draw type equals any of the given types from srcList to the end of
     * destList, keeping their relative order. The iterator's remove() lets items be deleted during
     * the walk.
     */
    private fun extractItemByDrawType(
        srcList: MutableList<StickerItem>,
        destList: MutableList<StickerItem>,
        vararg types: DrawType
    ) {
        val iterator = srcList.iterator()
        loop@ while (iterator.hasNext()) {
            val item = iterator.next()
            for (type in types) {
                if (item.drawType == type) {
                    iterator.remove()
                    destList.add(item)
                    // An item already moved must not be compared against the remaining types.
                    continue@loop
                }
            }
        }
    }

    /**
     * Moves only the first BEFORE_SKIN_EX item. Any later ones stay in srcList because of the
     * break.
     */
    private fun extractItemByRenderPosition(
        srcList: MutableList<StickerItem>,
        destList: MutableList<StickerItem>,
    ) {
        val iterator = srcList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.renderPosition == RenderPositionType.BEFORE_SKIN_EX) {
                iterator.remove()
                destList.add(item)
                break
            }
        }
    }


    /**
     * The distortion parameters are shared with face-mask and segmentation items only when a
     * distortion is present alongside one of them.
     */
    private fun needCopyDistortion() = hasDistortion && (hasFaceMask || hasSegmentation)

    /**
     * Rebuilds items so that front-drawn items come first, in this order: the render-position
     * item, the skin/snow/color-lens items, the distortion items, then the dummy distortion item.
     * All other valid items follow. Does nothing unless the extension's detection type uses
     * SenseTime.
     */
    fun buildStickerItems(stickerView: StickerV2View, distortionType: FaceDistortion.FaceDistortionType){
        // 프리뷰 얼굴 감지 기능을 사용하는 모션일 경나 그렇지 않은 경우 렌더링 과정이 달라짐.
        val useSenseTime = stickerView.extension?.detectionType?.useSenseTime ?: false
        if (!useSenseTime) return

        val ext = stickerView.extension ?: return

        val galboxList = mutableListOf<StickerItem>()
        // backList starts as the valid items only, so invalid items are dropped from the final
        // list.
        val backList = buildFromStickerItems(items, false, false, ext)
        if (hasRenderPosition) {
            extractItemByRenderPosition(backList, galboxList)
        }

        // Skin, Snow, UniDistortion 은 맨 앞에 그려져야 한다.
        if (hasSkin || hasSkinEx || hasColorLens) {
            extractItemByDrawType(
                backList,
                galboxList,
                DrawType.FACE_SKIN,
                DrawType.FACE_SKIN_EX,
                DrawType.FACE_SKIN_106_EX,
                DrawType.SNOW_K,
                DrawType.COLOR_LENS
            )
        }
        if (hasDistortion) {
            extractItemByDrawType(
                backList,
                galboxList,
                DrawType.FACE_DISTORTION,
                DrawType.MESH_DISTORTION,
                DrawType.MESH_CONTOUR_DISTORTION
            )
        }

        // 스티커에 사용된 distortion 이 있다면 관련 item 을 추가해 준다.
        hasDistortion = hasDistortion or ext.hasBuiltInDistortion()

        // Exactly one dummy distortion item is appended on every path that reaches here. Its kind
        // depends on whether the extension's distortion is an app distortion.
        if(ext.distortionType?.isAppDistortion == true){
            galboxList.add(StickerItemHelper.createDummyFaceDistortionItem(this, distortionType, ext))
        } else{
            galboxList.add(StickerItemHelper.createDummyUniDistortionItem(this, distortionType, ext))
        }

        if (needCopyDistortion()) {
            // Falls back to StickerItem.NULL, and then to an empty string, when no face distortion
            // item or custom data exists.
            val item = galboxList.find { it.drawType.isFaceDistortion() } ?: StickerItem.NULL
            val customData = item.getCustomData(distortionType, ext) ?: ""
            if (hasFaceMask) {
                val faceMask = backList.find { it.drawType == DrawType.FACE_MASK }
                faceMask?.customData = customData
            }
            if (hasSegmentation) {
                val stickerSegmentation = backList.find { it.drawType.isSegmentation() }
                stickerSegmentation?.customData = customData
            }
        }

        // Checks both lists, because a UNI_DISTORTION item with a resource may sit in either list.
        hasOwnUniDistortion =
            backList.any { it.drawType == DrawType.UNI_DISTORTION && it.resourceName.isNotEmpty() }
                    || galboxList.any { it.drawType == DrawType.UNI_DISTORTION && it.resourceName.isNotEmpty() }

        // Clears and refills the same list object under its monitor, so holders of the items
        // reference see the new order.
        synchronized(items) {
            items.clear()
            items.addAll(galboxList)
            items.addAll(backList)
        }
    }

    /**
     * Passes the local type's scale to every item, for example 0.26 for GIPHY. NONE stickers are
     * left unscaled.
     */
    fun updateScale(surfaceSize: SizeCompat) {
        val localStickerType = localStickerType ?: return
        if (localStickerType == LocalStickerType.NONE) return
        items.forEach { stickerItem ->
            stickerItem.updateScale(surfaceSize, localStickerType.scaleValue)
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class LocalStickerType(val scaleValue: Float) {
        @JsonEnumDefault NONE(0f),
        GIPHY(0.26f),
        PHOTO_STICKER(0.4f)
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class AnchorType(builder: Builder) : Serializable, JsonSerializable {
        @JsonEnumDefault
        CENTER(Builder().kuruValue(0)),

        LEFT(Builder().translateX(-0.5f).kuruValue(1)),
        RIGHT(Builder().translateX(0.5f).kuruValue(2)),
        TOP(Builder().translateY(0.5f).kuruValue(3)),
        BOTTOM(Builder().translateY(-0.5f).kuruValue(4)),

        LEFT_TOP(Builder().translateX(-0.5f).translateY(0.5f).kuruValue(5)),
        LEFT_BOTTOM(Builder().translateX(-0.5f).translateY(-0.5f).kuruValue(6)),

        RIGHT_TOP(Builder().translateX(0.5f).translateY(0.5f).kuruValue(7)),
        RIGHT_BOTTOM(Builder().translateX(0.5f).translateY(-0.5f).kuruValue(8));

        var translate = Vector2()
        /**
         * Per-constant scratch matrix. setRotate overwrites it on each call, so no rotation
         * carries over between calls.
         */
        internal var matrix = Matrix()
        var kuruValue = 0

        /**
         * Side anchors give a base of -1, 0 or 1, minus twice the offset. For example, LEFT with
         * translateX 0.1 gives -1 - 0.2 = -1.2.
         */
        fun getGlX(translateX: Float): Float {
            return (when (this) {
                CENTER, TOP, BOTTOM -> 0f
                LEFT, LEFT_TOP, LEFT_BOTTOM -> -1f
                RIGHT, RIGHT_TOP, RIGHT_BOTTOM -> 1f
            }) + -translateX * 2f
        }

        /**
         * For example, TOP with translateY 0.25 gives 1 - 0.5 = 0.5.
         */
        fun getGlY(translateY: Float): Float {
            return (when (this) {
                CENTER, LEFT, RIGHT -> 0f
                TOP, LEFT_TOP, RIGHT_TOP -> 1f
                BOTTOM, LEFT_BOTTOM, RIGHT_BOTTOM -> -1f
            }) + -translateY * 2f
        }

        /**
         * Invariant rotation modes get the stored vector itself. Variant modes get a Vector2 built
         * from it and rotated by orientation.degree.
         */
        fun getTranslation(rotationMode: StickerItem.RotationMode, orientation: Orientation): Vector2 {
            if (rotationMode.isVariant().not()) return translate
            return Vector2(translate).apply {
                matrix.setRotate(orientation.degree)
                matrix.mapPoints(v)
            }
        }

        /**
         * Works because translate is declared above this block, so it already exists when the init
         * block runs in declaration order.
         */
        init {
            builder.run {
                translate.set(translateX, translateY)
                this@AnchorType.kuruValue = kuruValue
            }
        }

        class Builder {
            var translateX = 0f
            var translateY = 0f
            var kuruValue = 0

            fun translateX(value: Float): Builder {
                translateX = value
                return this
            }

            fun translateY(value: Float): Builder {
                translateY = value
                return this
            }

            fun kuruValue(value: Int): Builder {
                kuruValue = value
                return this
            }
        }

        companion object {
            /**
             * Matches the exact, case-sensitive constant name. Unknown names give CENTER.
             */
            fun getType(name: String): AnchorType {
                return values().firstOrNull { it.name == name } ?: CENTER
            }

            /**
             * Returns the top-left pixel position that places an object of the given size at the
             * anchor inside the parent, with y growing downward. For example, CENTER in 1080x1920
             * with a 200x100 object gives (440, 910), and RIGHT_BOTTOM gives (880, 1820).
             */
            fun getPosition(anchorType: AnchorType, parentWidth: Int, parentHeight: Int, objectWidth: Float, objectHeight: Float): PointF {
                val ret = PointF()

                when (anchorType) {
                    TOP -> {
                        ret.x = (parentWidth * 0.5 - objectWidth * 0.5).toFloat()
                        ret.y = 0f
                    }
                    CENTER -> {
                        ret.x = (parentWidth * 0.5 - objectWidth * 0.5).toFloat()
                        ret.y = (parentHeight * 0.5 - objectHeight * 0.5).toFloat()
                    }
                    LEFT -> {
                        ret.x = 0f
                        ret.y = (parentHeight * 0.5 - objectHeight * 0.5).toFloat()
                    }
                    RIGHT -> {
                        ret.x = parentWidth - objectWidth
                        ret.y = (parentHeight * 0.5 - objectHeight * 0.5).toFloat()
                    }
                    BOTTOM -> {
                        ret.x = (parentWidth * 0.5 - objectWidth * 0.5).toFloat()
                        ret.y = parentHeight - objectHeight
                    }
                    LEFT_TOP -> {
                        ret.x = 0f
                        ret.y = 0f
                    }
                    LEFT_BOTTOM -> {
                        ret.x = 0f
                        ret.y = parentHeight - objectHeight
                    }
                    RIGHT_TOP -> {
                        ret.x = parentWidth - objectWidth
                        ret.y = 0f
                    }
                    RIGHT_BOTTOM -> {
                        ret.x = parentWidth - objectWidth
                        ret.y = parentHeight - objectHeight
                    }
                }

                return ret
            }

            /**
             * Shifts an anchor-relative value by half a unit toward the anchor side. For example,
             * 0.1 gives 0.6 for LEFT, 0.1 for CENTER and -0.4 for RIGHT.
             */
            fun convertNormalizedX(anchorType: AnchorType, normalizedByAnchor: Float): Float {
                return when (anchorType) {
                    TOP, CENTER, BOTTOM -> normalizedByAnchor
                    LEFT, LEFT_TOP, LEFT_BOTTOM -> normalizedByAnchor + 0.5f
                    RIGHT, RIGHT_TOP, RIGHT_BOTTOM -> normalizedByAnchor - 0.5f
                }
            }

            /**
             * Same shift for y: 0.1 gives 0.6 for TOP and -0.4 for BOTTOM.
             */
            fun convertNormalizedY(anchorType: AnchorType, normalizedByAnchor: Float): Float {
                return when (anchorType) {
                    TOP, LEFT_TOP, RIGHT_TOP -> normalizedByAnchor + 0.5f
                    CENTER, LEFT, RIGHT -> normalizedByAnchor
                    BOTTOM, LEFT_BOTTOM, RIGHT_BOTTOM -> normalizedByAnchor - 0.5f
                }
            }
        }
    }

    /**
     * Scales the first text item's defaultDuration by 1,000,000, so 2.5 gives 2,500,000. Null when
     * there is no text item or no duration.
     */
    val textDefaultDurationUs
        get() = items.find { it.isTextItem() }?.textSticker?.defaultDuration?.let { (1_000_000 * it.toFloat()).toLong() }

    val textSequenceRepeat
        get() = items.find { it.isTextItem() }?.textSticker?.sequencePlayType == TextSequencePlayType.REPEAT_FRAME

    @Keep
    data class SliderConfigs(
        val sliders: List<EffectSlider>? = null
    ) : JsonSerializable, Serializable

    @Keep
    data class SceneConfig(
        var distortionJson: String = "",
        val fieldOfView: Int = 45,
        val useDeviceRoll: Boolean = true,
        val gammaFactor: Float = 1.0f,
        val ambientLightRatio: Float = 0.0f,
        val ambientMultiply: Boolean = false,
        val ambientColor: Vector3 = Vector3(Vector3.ZERO),
        val adjust3dFaceRotationXYZ: Vector3 = Vector3(Vector3.ZERO),
        val spotLightsIdx: Int = -1,
        val spotLights: List<SpotLight> = emptyList(),
        val posLightsIdx: Int = -1,
        val pointLights: List<PointLight> = emptyList(),
        val dirLightsIdx: Int = -1,
        val directionLights: List<DirectionLight> = emptyList(),
        val useSuperSampling: Boolean = false,
        val useFXAA: Boolean = false,
        val useFxaaMaskDebug: Boolean = false,
        val numPassFXAA: Int = -1,
        val fxaaIncrementalMaskScale: Float = 0.2f,
        val fpsFor3d: Int = -1,
        val applyShadow: Boolean = false,
        val applySelfShadow: Boolean = true,
        val applyGlow: Boolean = false,
        val glowScaleFactor: Float = 1.0f,
        val glowBlurSize: Float = 1.0f,
        val glowBlurWidthSize: Float = 1.0f,
        val applyFaceFeather: Boolean = false,
        val faceFeatherDebugMask: Boolean = false,
        val faceFeatherScaleFactor: Float = 1.0f,
        val faceFeatherBlurSize: Int = 0,
        val previewEnvLightScale: Float = 2.0f,
        val previewEnvCenterWarpStrength: Float = 0.5f,
        val shadowStrength: Float = 1.0f,
        val shadowFeather: Float = 3.0f,
        var faceIdxOffset: Int = 0,
        val faceCount: Int = 1,
        val tapTriggerCount: Int = 1,
        val cachePolicy: CachePolicy = CachePolicy.ALL
    ) {
        // For example, with faceCount 3, offsets 0 and 1 allow a switch and offset 2 does not.
        // Only reset() brings the offset back to 0.
        fun canSwitchFace() = faceIdxOffset != faceCount - 1

        // Rotates ids through the faces. With offset 2 and faceCount 3, id 0 maps to 2 and id 2
        // maps to 1. faceCount must not be 0, or the integer modulo throws.
        fun getEffectiveFaceIdx(id: Int): Int = (id + faceIdxOffset) % faceCount

        fun increaseFaceIdxOffset() {
            ++faceIdxOffset
        }

        fun reset() {
            faceIdxOffset = 0
        }

        fun populate(distortionJson: String) {
            this.distortionJson = distortionJson
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    enum class CachePolicy(val kuruValue: Int) {
        NONE(0),
        @JsonEnumDefault ALL(1)
    }

    /**
     * Must run after deserialization and before rendering. The order matters: detectionType is set
     * first because the filter below reads it, and durations and trigger arrays are computed from
     * the filtered list.
     */
    fun populate(stickerView: StickerV2View? = null) {
        stickerView?.let {
            this.downloadType = it.downloadType ?: StickerV2View.DownloadType.MANUAL
            this.detectionType = it.extension?.detectionType ?: StickerExtension.DetectionType.NONE

            // True if any Kuru item exists while the download type is remote. Never cleared here.
            items.forEach {
                this.hasRenameImageExtension =
                    this.hasRenameImageExtension || (it.drawType.isKuru() && this.downloadType.isRemote())
            }
        }

        // Sorts by each draw type's default order unless the sticker asks to keep its authored
        // order.
        if (!renderByOrder) {
            items.sortWith { o1, o2 ->
                o1.drawType.defaultDrawOrder - o2.drawType.defaultDrawOrder
            }
        }

        // Replaces items with a new list. NULL draw types are always dropped, and face items are
        // dropped too unless detection uses SenseTime.
        items = if (detectionType?.useSenseTime == true) {
            items.filter { it.drawType != null && it.drawType != DrawType.NULL }.toMutableList()
        } else {
            items.filter { it.drawType != null && it.drawType != DrawType.NULL && !it.drawType.face }.toMutableList()
        }

        // Each kept item gets this sticker as owner before its own populate() and
        // buildCustomData() run.
        items.forEach { it.owner = this; it.populate(); it.buildCustomData() }

        // A sceneConfig read from JSON is kept; defaults are used only when none was read. Only
        // distortionJson is then filled in.
        sceneConfig = sceneConfig ?: SceneConfig()
        stickerView?.extension?.let {
            sceneConfig?.distortionJson = getDistortionJson(it) ?: ""
        }

        calculateMaxSequenceDuration()

        // The Gson path yields a Filter whose Int fields accept values such as 3.0, which become
        // 3.
        specialFilterMeta?.let {
            filterValue = (if (Int::class.java == null) {
                Gson().fromJson(it, Filter::class.java)
            } else {
                // Int fields are read through their numeric value, so decimal values are accepted too
                GsonBuilder().registerTypeAdapter(Int::class.java, object : JsonDeserializer<Int> {
                    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int =
                        json.asDouble.toInt()
                })
                    .create().fromJson(it, Filter::class.java)
            })
        }

        // Built from the filtered list, so its indices follow the final item order.
        triggerTypeList = items.map { it.triggerType.kuruValue }.toIntArray()
        triggerMaxDurations = BeginTrigger.values().map { getEffectMaxDuration(it.trigger) }.toLongArray()

        // A value of 0, for example from JSON, is treated as unset and restored to the default of
        // 720.
        if (maxFrameCount == 0) {
            maxFrameCount = 720
        }
    }

    fun prepareJson() {
        items.forEach { it.prepareJson() }
        specialFilterMetaJson?.toJSON()
    }

    /**
     * False when no item has this id or when its trigger type is null.
     */
    fun isAlways(stickerItemId: Int): Boolean {
        return items.find { it.id == stickerItemId }?.triggerType?.isAlways() == true
    }

    /**
     * Builds a new pretty-printing Gson with the exclusion strategy on each call.
     */
    override fun toJSON() = GsonBuilder()
        .setPrettyPrinting()
        .setExclusionStrategies(JsonExclusionStrategy())
        .create().toJson(this)

    /**
     * Forces every item to stretch type NONE, passing repopulate through to each item.
     */
    fun fixStretchTypeOnSequenceSticker(repopulate: Boolean = true) = items
        .forEach { it.fixStretchType(StickerItem.StretchType.NONE, repopulate) }

    /**
     * Matches the device language code against tooltip ids and falls back to the first entry's
     * text. Null when there are no tooltips. An empty list makes first() throw.
     */
    val tooltipString: String?
        get() = customizedTooltips?.let { list ->
            val localeStr = DeviceDetails.instance.getLocale().language
            val matchedTooltip = list.find { it.id == localeStr }
            if (matchedTooltip?.text != null) {
                matchedTooltip.text
            } else {
                list.first().text
            }
        }

    /**
     * Largest totalDuration among items with this trigger type, or 0 when none match.
     */
    fun getEffectMaxDuration(triggerType: TriggerType): Long {
        var maxDurationUs: Long = 0
        for (item in items) {
            if (item.triggerType == triggerType) {
                maxDurationUs = max(maxDurationUs, item.totalDuration)
            }
        }
        return maxDurationUs
    }

    /**
     * Empty when there is no built-in distortion. Otherwise returns the collection's JSON for the
     * extension's distortion type, which can be null; populate() turns a null into an empty
     * string.
     */
    fun getDistortionJson(extension: StickerExtension): String? {
        return if(hasBuiltInDistortion(extension) == false){
            ""
        } else {
            val type = getDistortionType(extension)
            FaceDistortion.FaceDistortionCollection.getJson(type)
        }
    }

    /**
     * A missing distortion type becomes FaceDistortionType.NULL, so callers never get null.
     */
    fun getDistortionType(extension: StickerExtension): FaceDistortion.FaceDistortionType{
        return extension.distortionType ?: FaceDistortion.FaceDistortionType.NULL
    }

    /**
     * Requires adjustableDistortion to be exactly true, so null counts as false. Also requires
     * that the distortion type is not a sticker type.
     */
    fun hasBuiltInDistortion(extension: StickerExtension): Boolean{
        return extension.adjustableDistortion == true && getDistortionType(extension).isSticker == false
    }
}
