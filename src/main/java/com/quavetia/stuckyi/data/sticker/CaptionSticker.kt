/*
 * Models a caption text sticker that is drawn either from its flat font, stroke and shadow fields
 * or, when layers is non-empty, from per-layer text effects, with optional background boxes, and
 * serializes to JSON through Gson. populate runs once and calls populateItems, which adds a
 * default render item when none exists and points every layer at this sticker's font name and at
 * this sticker as owner. The size helpers then derive the extra space needed around the text, and
 * each one switches between the layer path and the flat-field path through useTextEffect.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep
import com.google.gson.ExclusionStrategy
import com.google.gson.GsonBuilder
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.engine.text.data.AnimationType
import com.quavetia.stuckyi.engine.text.data.TextAlign
import com.quavetia.stuckyi.engine.text.data.TextAnimation
import com.quavetia.stuckyi.engine.text.data.TextDirection
import com.quavetia.stuckyi.engine.text.data.TextLayer
import com.quavetia.stuckyi.engine.text.data.TextRenderItem
import java.io.Serializable
import kotlin.math.abs
import kotlin.math.max
import unnamed.BuildFlavor
import unnamed.DeviceDetails
import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import unnamed.VersionExclusionStrategy
import unnamed.VersionRange
import unnamed.toDp

/**
 * The flat stroke and shadow fields only feed maxExtraHeight and maxExtraWidth when layers is
 * empty. Once layers exist, the layer values are used instead.
 */
@Keep
data class CaptionSticker(
    var text: String = "",
    override var fontName: String = "",
    override var fontSize: Float = 0f,
    @field:VersionRange(from = 200L) override var layers: MutableList<TextLayer> = mutableListOf(),
    @field:VersionRange(from = 200L) override var items: MutableList<TextRenderItem> = mutableListOf(),
    var textEditable: Boolean = false,
    var fontStyle: FontStyle = FontStyle.NORMAL,
    var fontColor: String = "#00000000",
    @field:VersionRange(to = 200L) var strokeColor: String = "#00000000",
    @field:VersionRange(to = 200L) var strokeWidth: Float = 0f,
    @field:VersionRange(to = 200L) var shadowColor: String = "#00000000",
    @field:VersionRange(to = 200L) var shadowRadius: Float = 0f,
    @field:VersionRange(to = 200L) var shadowDx: Float = 0f,
    @field:VersionRange(to = 200L) var shadowDy: Float = 0f,
    var orientation: Int = 0, // 0 means horizontal, any other value vertical
    var editableProperties: MutableList<EditableProperty> = mutableListOf(),
    var boxes: MutableList<Box> = mutableListOf(),
    override var lineSpacingExtra: Float = 0f,
    override var letterSpacing: Float = 0f
) : Serializable, JsonSerializable, TextStickerProperties {
    @FieldTypeMarker
    override var height: Float = 0f

    /**
     * Guards populate so its defaults and wiring are applied at most once per instance.
     */
    @FieldTypeMarker
    private var populated = false

    @FieldTypeMarker
    override var width: Float = 0f

    @FieldTypeMarker
    override var owner: StickerItem = StickerItem.NULL // 텍스트 스티커 오브젝트

    @FieldTypeMarker
    var layerIdx: Int = -1

    @FieldTypeMarker
    var maxLine: Int = 100

    @FieldTypeMarker
    override var maxLength: Int = 100

    @FieldTypeMarker
    var textMinScaleForNewLine: Float = 1.0f

    @FieldTypeMarker
    override var textAlign: TextAlign = TextAlign.CENTER

    /**
     * Sets populated only after populateItems returns, so later calls return at once. An empty
     * editableProperties list gets FONT_COLOR, which leaves font color as the one editable
     * property.
     */
    fun populate() {
        if (populated) {
            return
        }
        if (editableProperties.isEmpty()) {
            editableProperties.add(EditableProperty.FONT_COLOR)
        }
        populateItems()
        populated = true
    }

    /**
     * Lazy, so this is computed on first read and later edits to layers or translations are not
     * seen. The fold starts at 0, so translations of 3 and -5 give toDp(3), and all-negative
     * translations give 0.
     */
    val maxTransitionX: Float by lazy {
        layers.fold(0f) { accumulator, textItem ->
            if (textItem.isText) {
                max(textItem.translation.x.toDp(), accumulator)
            } else {
                accumulator
            }
        }
    }
    /**
     * Same as maxTransitionX for the Y axis. It is also frozen after its first read.
     */
    val maxTransitionY: Float by lazy {
        layers.fold(0f) { accumulator, textItem ->
            if (textItem.isText) {
                max(textItem.translation.y.toDp(), accumulator)
            } else {
                accumulator
            }
        }
    }

    /**
     * With layers, picks the layer with the largest raw strokeWidth and scales only that layer
     * when its pixelFontSize is positive. It adds the largest absolute non-zero Y translation,
     * converts to dp and doubles. For example, translations -6 and 4 with stroke 2 give toDp(8)
     * times 2. Without layers it uses max(shadowRadius, 2 × strokeWidth, |shadowDy|); radius 3,
     * stroke 2 and dy -5 give toDp(5) times 2.
     */
    fun maxExtraHeight(): Float {
        val maxTranslation = if (useTextEffect()) {
            val maxBorderWidth = layers.maxByOrNull { item ->
                item.strokeWidth
            }?.let { item ->
                if (item.pixelFontSize > 0f) {
                    item.scaledStrokeWidth(item.pixelFontSize)
                } else {
                    item.strokeWidth
                }
            } ?: 0f
            // Zero offsets are dropped, and an empty result falls back to 0f through the elvis.
            val maxTranslationY = layers.map { item ->
                if (item.pixelFontSize > 0f) {
                    item.scaledTranslateY(item.pixelFontSize)
                } else {
                    item.translation.y
                }
            }
                .filter { y -> y != 0f }
                .maxByOrNull { y -> abs(y) }
                ?.let { y -> abs(y) }
                ?: 0f
            (maxTranslationY + maxBorderWidth).toDp()
        } else {
            max(
                max(this@CaptionSticker.shadowRadius, this@CaptionSticker.strokeWidth * 2),
                abs(this@CaptionSticker.shadowDy)
            ).toDp()
        }
        // Doubled so the same margin is reserved on both sides.
        return maxTranslation * 2
    }

    /**
     * Mirrors maxExtraHeight, using X translations and shadowDx instead of the Y values.
     */
    fun maxExtraWidth(): Float {
        val maxTranslation = if (useTextEffect()) {
            val maxBorderWidth = layers.maxByOrNull { item ->
                item.strokeWidth
            }?.let { item ->
                if (item.pixelFontSize > 0f) {
                    item.scaledStrokeWidth(item.pixelFontSize)
                } else {
                    item.strokeWidth
                }
            } ?: 0f
            val maxTranslationX = layers.map { item ->
                if (item.pixelFontSize > 0f) {
                    item.scaledTranslateX(item.pixelFontSize)
                } else {
                    item.translation.x
                }
            }
                .filter { x -> x != 0f }
                .maxByOrNull { x -> abs(x) }
                ?.let { x -> abs(x) }
                ?: 0f
            (maxTranslationX + maxBorderWidth).toDp()
        } else {
            max(
                max(this@CaptionSticker.shadowRadius, this@CaptionSticker.strokeWidth * 2),
                abs(this@CaptionSticker.shadowDx)
            ).toDp()
        }
        return maxTranslation * 2
    }

    /**
     * Layers present means effect mode, and this check selects the branch in every size helper.
     */
    fun useTextEffect(): Boolean {
        return layers.isNotEmpty()
    }

    /**
     * Only text layers receive the new size. The lazy maxTransitionX and maxTransitionY values are
     * not recomputed.
     */
    fun updatePixelFontSize(pixelFontSize: Float) {
        if (useTextEffect().not()) {
            return
        }

        layers.filter { item ->
            item.isText
        }.forEach { item ->
            item.pixelFontSize = pixelFontSize
        }
    }

    /**
     * Margin is a data class, so a box whose margin is Margin() also equals Margin.empty and is
     * skipped. The result is the smallest start in dp, or 0f when no box qualifies.
     */
    val minBoxMarginStart: Float
        get() = boxes.filter { item -> item.boxMargin != Margin.empty }
            .minByOrNull { item -> item.boxMargin.start }?.let { item ->
            item.boxMargin.start.toDp()
        } ?: 0f

    val minBoxMarginEnd: Float
        get() = boxes.filter { item -> item.boxMargin != Margin.empty }
            .minByOrNull { item -> item.boxMargin.end }?.let { item ->
            item.boxMargin.end.toDp()
        } ?: 0f

    /**
     * Recomputed on every read. Unlike maxExtraHeight, it passes pixelFontSize to
     * scaledStrokeWidth even when that size is 0, and non-text layers are ignored.
     */
    val maxOutlineSize: Float
        get() = layers.fold(0f) { accumulator, textItem ->
            if (textItem.isText) {
                max(textItem.pixelFontSize.let {
                    textItem.scaledStrokeWidth(it)
                }, accumulator)
            } else {
                accumulator
            }
        }

    /**
     * The getter ignores the backing field, so an assignment is stored but never read back.
     * Orientation 0 gives left-to-right and any other value gives top-to-bottom.
     */
    @FieldTypeMarker
    override var textDirection: TextDirection = TextDirection.LEFT_TO_RIGHT
        get() = if (orientation == 0) TextDirection.LEFT_TO_RIGHT else TextDirection.TOP_TO_BOTTOM

    /**
     * Does nothing without layers. When items is empty it adds one render item with a single
     * TRANSLATE keyframe. Repeat calls add no second item, but they do reassign fontName and owner
     * on every layer.
     */
    fun populateItems() {
        if (useTextEffect().not()) {
            return
        }

        if (items.isEmpty()) {
            val animation = TextAnimation.Builder()
                .keyframe(0, 0f, 0f)
                .animationType(AnimationType.TRANSLATE)
                .build()
            val item = TextRenderItem.Builder()
                .location(0f, 0f, 1f, 0f)
                .animation(animation)
                .build()

            items.add(item)
        }

        layers.forEach { item ->
            item.fontName = this.fontName
            // The label is needed because inside run, this is the layer.
            item.run {
                this.setOwner(this@CaptionSticker)
            }
        }
    }

    val hasFillBox: Boolean
        get() = boxes.any { it.boxStretchType == BoxStretchType.FILL }

    /**
     * The app-tool flavor filters fields by the device's version code, and every other flavor uses
     * JsonExclusionStrategy. A new pretty-printing Gson is built on each call.
     */
    override fun toJSON(): String {
        val exclusionStrategy: ExclusionStrategy = if (BuildFlavor.isAppTool) {
            VersionExclusionStrategy(DeviceDetails.instance.getVersionCode(StuckyiApplication.appContext()))
        } else {
            JsonExclusionStrategy()
        }

        val gson = GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(exclusionStrategy)
                .create()
        return gson.toJson(this)
    }

    @Keep
    enum class FontStyle : Serializable, JsonSerializable {
        NORMAL,
        BOLD,
        ITALIC,
        BOLD_ITALIC
    }

    @Keep
    enum class EditableProperty : Serializable, JsonSerializable {
        FONT_COLOR,
        BOX_COLOR,
        BOX_ALPHA
    }

    @Keep
    enum class BoxStretchType : Serializable, JsonSerializable {
        FIT,
        FILL
    }

    @Keep
    data class Box(
        var boxStrokeColor: String = "#00000000",
        var boxStrokeWidth: Float = 0f,
        var boxPadding: Padding = Padding.empty,
        var boxBgColor: String = "#00000000",
        var boxRadius: Float = 0f,
        var boxStretchType: BoxStretchType = BoxStretchType.FIT,
        var boxMargin: Margin = Margin.empty,
        var boxEditable: Boolean = false
    ) : Serializable, JsonSerializable {
        companion object {
            /**
             * Gives the box its own Padding and Margin instances. A Box() built with defaults
             * shares the mutable companion empty objects, so editing them would change every
             * holder.
             */
            fun createBox() = Box(
                boxPadding = Padding(), boxMargin = Margin()
            )

            /**
             * Like createBox, but with non-default stroke and background colors.
             */
            fun createBoxFromTool() = Box(
                boxStrokeColor = "#FF000000",
                boxPadding = Padding(),
                boxBgColor = "#FF000000",
                boxMargin = Margin()
            )
        }
    }

    @Keep
    data class Padding(
        var left: Float = 0f,
        var top: Float = 0f,
        var right: Float = 0f,
        var bottom: Float = 0f
    ) : Serializable, JsonSerializable {
        companion object {
            /**
             * One shared mutable instance, used as the default for every Box built without
             * explicit padding.
             */
            val empty = Padding()
        }
    }

    @Keep
    data class Margin(
        var start: Float = 0f,
        var end: Float = 0f
    ) : Serializable, JsonSerializable {
        companion object {
            val empty = Margin()
        }
    }

    companion object {
        @FieldTypeMarker
        const val systemFontPrefix: String = "system"

        @FieldTypeMarker
        const val systemFontBoldSuffix: String = "b"

        @FieldTypeMarker
        const val systemFontMediumSuffix: String = "m"

        /**
         * One shared default instance, so any mutation is seen by every user of EMPTY.
         */
        @FieldTypeMarker
        val EMPTY = CaptionSticker()
        /**
         * Builds an editable sample model whose text is "test". With useTextEffect it adds one
         * tool layer that copies the font size and font color, is centered and is owned by the
         * model. The layer's fontName is only set later, by populateItems.
         */
        fun createToolModel(useTextEffect: Boolean, fontSize: Float): CaptionSticker {
            val model = CaptionSticker(
                "test",
                textEditable = true,
                fontColor = "#FFFFFFFF",
                strokeColor = "#00000000",
                shadowColor = "#00000000",
                fontSize = fontSize,
            )

            if (useTextEffect && model.layers.isEmpty()) {
                TextLayer.createToolTextLayer().apply {
                    this.fontSize = fontSize
                    this.fontColor = model.fontColor
                    this.textAlign = TextAlign.CENTER
                    // Inside apply this assigns the layer's owner, not the model's owner.
                    owner = model
                }.let { item ->
                    model.layers.add(item)
                }
            }

            return model
        }
    }
}
