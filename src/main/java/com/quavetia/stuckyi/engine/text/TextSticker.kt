/*
 * Holds one text sticker's text, layout, layer and render-item settings, plus editing state, and
 * serializes it to JSON with Gson. Instances come from TextStickerBuilder, which ensures at least
 * one render item, from the copy constructor, or from copy(), which creates a blank sticker and
 * fills it field by field through from(). changeDuration raises an atomic flag that callers read
 * and reset through getAndSetNeedInvalidateAnimation. effectiveText chooses what to draw from the
 * stored text, the shared debug override and the user's edits. The companion's NULL instance is
 * recognised by identity through isNull.
 */
package com.quavetia.stuckyi.engine.text

import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import com.linecorp.kuru.utils.StringUtils
import com.quavetia.stuckyi.data.sticker.AnimationTrimmer
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.data.TextAlign
import com.quavetia.stuckyi.engine.text.data.TextDirection
import com.quavetia.stuckyi.engine.text.data.TextLayer
import com.quavetia.stuckyi.engine.text.data.TextRenderItem
import com.quavetia.stuckyi.engine.text.data.TextSequencePlayType
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.ColorConstants
import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy
import unnamed.JsonSerializable
import java.util.Optional

@Keep
class TextSticker() : JsonSerializable, AnimationTrimmer, TextStickerProperties {
    /**
     * Assigns the source's layers list itself, so both stickers share it and a layer edit on one
     * shows on the other; items gets a new list that holds the same item objects. Editing state
     * such as isGallery, layerIdx, itemIndex and the user-edited texts is not copied and keeps its
     * defaults.
     */
    constructor(textSticker: TextSticker) : this() {
        this.name = textSticker.name
        this.text = textSticker.text
        this.editable = textSticker.editable
        this.layers = textSticker.layers
        this.height = textSticker.height
        this.width = textSticker.width
        this.maxLine = textSticker.maxLine
        this.maxLength = textSticker.maxLength
        this.fontSize = textSticker.fontSize
        this.textMinScaleForNewLine = textSticker.textMinScaleForNewLine
        this.owner = textSticker.owner
        this.items = ArrayList(textSticker.items)
        this.textDirection = textSticker.textDirection
        this.fontName = textSticker.fontName
        this.lineSpacingExtra = textSticker.lineSpacingExtra
        this.textRectWidthFromTool = textSticker.textRectWidthFromTool
        this.textRectHeightFromTool = textSticker.textRectHeightFromTool
        this.textAlign = textSticker.textAlign
        this.sequencePlayType = textSticker.sequencePlayType
        this.defaultDuration = textSticker.defaultDuration
        this.letterSpacing = textSticker.letterSpacing
    }

    /**
     * Takes the builder's own layers and items lists, not copies of them. fontName, alignment,
     * direction, spacing and owner are not set here and keep their field defaults.
     */
    private constructor(builder: TextStickerBuilder) : this() {
        this.name = builder.name
        this.text = builder.text
        this.editable = builder.editable
        this.layers = builder.layers
        this.height = builder.height
        this.width = builder.width
        this.maxLine = builder.maxLine
        this.maxLength = builder.maxLength
        this.fontSize = builder.fontSize
        this.textMinScaleForNewLine = builder.textMinScaleForNewLine
        this.items = builder.items

        this.sequencePlayType = builder.sequencePlayType
        this.defaultDuration = builder.defaultDuration
    }

    override var layers: MutableList<TextLayer> = ArrayList()
    override var items: List<TextRenderItem> = ArrayList()

    var text: String = ""

    override var fontName: String = ""

    override var fontSize: Float = 50F

    override var width: Float = 300f
    override var height: Float = 300f

    var maxLine: Int = 100
    override var maxLength: Int = 100
    var textMinScaleForNewLine: Float = 1f

    override var textAlign: TextAlign = TextAlign.CENTER

    override var textDirection: TextDirection = TextDirection.LEFT_TO_RIGHT

    override var lineSpacingExtra: Float = 0f

    /** 자간 */
    override var letterSpacing: Float = 0F

    @FieldTypeMarker
    var isGallery = false

    var editable: Boolean = true

    @FieldTypeMarker
    var drawRect = false

    @FieldTypeMarker
    var onlySelectedLayer = false

    @FieldTypeMarker
    override var owner: StickerItem = StickerItem.NULL

    @FieldTypeMarker
    var layerIdx = -1

    @FieldTypeMarker
    var itemIndex: Int = -1

    @FieldTypeMarker
    var userEditedText = ""
    @FieldTypeMarker
    var userEditTextForGallery = ""

    /**
     * changeDuration sets this when any item reports a change, and only
     * getAndSetNeedInvalidateAnimation clears it; because it is atomic, a read-and-reset cannot
     * lose a set made at the same time.
     */
    @FieldTypeMarker
    private val needInvalidateAnimation = AtomicBoolean(false)

    var name: String? = null

    var sequencePlayType: TextSequencePlayType? = null
    var defaultDuration: Float? = null

    @FieldTypeMarker
    var textRectWidthFromTool = 0F

    @FieldTypeMarker
    var textRectHeightFromTool = 0F

    class TextStickerBuilder() {
        /**
         * With no items, a default item at location (0, 0, 1, 0) is added to the builder's own
         * list before the sticker is made, so every built sticker has at least one item. A second
         * build() on the same builder finds that list non-empty and reuses it.
         */
        fun build() = if (items.isNotEmpty()) {
            TextSticker(this)
        } else {
            val item = TextRenderItem.Builder()
                .location(0f, 0f, 1f, 0f)
                .build()
            this.addItem(item)
            TextSticker(this)
        }

        var name: String? = null
            private set

        var sequencePlayType: TextSequencePlayType? = null
            private set
        var defaultDuration: Float? = null
            private set
        var text: String = ""
            private set
        var editable: Boolean = true
            private set
        var maxLine: Int = 100
            private set
        var maxLength: Int = 100
            private set
        var textMinScaleForNewLine: Float = 1f
            private set
        var width: Float = 300f
            private set
        var height: Float = 300f
            private set
        val layers = ArrayList<TextLayer>()
        val items = ArrayList<TextRenderItem>()
        var fontSize = 50F
            private set

        fun addItem(item: TextRenderItem): TextStickerBuilder {
            items.add(item)
            return this
        }
    }

    /**
     * Calls applyDurationChanged on every item with the owner's fps and never stops early. The
     * flag goes up if at least one item reports a change and is never lowered here.
     */
    override fun changeDuration(durationMs: Long) {
        var durationChanged = false
        items.forEachIndexed { idx, item ->
            if (item.applyDurationChanged(durationMs, owner.fps)) {
                durationChanged = true
            }
        }
        if (durationChanged) {
            needInvalidateAnimation.set(true)
        }
    }

    /**
     * Layers are copied one by one, items share their elements, and editing state keeps its
     * defaults.
     */
    fun copy(): TextSticker {
        return TextSticker().also { newTextSticker ->
            newTextSticker.from(this)
        }
    }

    fun from(textSticker: TextSticker) {
        name = textSticker.name
        text = textSticker.text
        editable = textSticker.editable
        // Clears this sticker's own list in place and refills it with copies of the source layers,
        // so anything else holding this list sees the new contents.
        layers.let { mListLayer ->
            mListLayer.clear()
            textSticker.layers.forEach { layer ->
                mListLayer.add(layer.copy())
            }
        }
        height = textSticker.height
        width = textSticker.width
        maxLine = textSticker.maxLine
        maxLength = textSticker.maxLength
        fontSize = textSticker.fontSize
        textMinScaleForNewLine = textSticker.textMinScaleForNewLine
        this.owner = textSticker.owner

        this.items = ArrayList(textSticker.items)

        // The fallback only applies if textDirection holds null despite its non-null type, as can
        // happen after reflective deserialization.
        textDirection = textSticker.textDirection ?: TextDirection.LEFT_TO_RIGHT

        fontName = textSticker.fontName

        lineSpacingExtra = textSticker.lineSpacingExtra

        this.textRectWidthFromTool = textSticker.textRectWidthFromTool
        this.textRectHeightFromTool = textSticker.textRectHeightFromTool

        textAlign = textSticker.textAlign
        this.sequencePlayType = textSticker.sequencePlayType
        this.defaultDuration = textSticker.defaultDuration

        letterSpacing = textSticker.letterSpacing
    }

    /**
     * Returns the previous value and stores newValue; passing false reads any pending invalidation
     * and clears it in one step.
     */
    fun getAndSetNeedInvalidateAnimation(newValue: Boolean) = needInvalidateAnimation.getAndSet(newValue)

    companion object {
        // Built through the builder, so it carries one default item; isNull compares against this
        // exact instance.
        @FieldTypeMarker
        val NULL: TextSticker = TextStickerBuilder()
            .build()

        // These debug settings live in the companion and apply to every TextSticker; a non-empty
        // debugText replaces the stored text in effectiveText unless a user edit applies.
        @FieldTypeMarker
        var debugText: String? = null

        @FieldTypeMarker
        var debugStaticBgColor = ColorConstants.DEFAULT_BG_COLOR

        @FieldTypeMarker
        var debugScale = 1.0F

        @FieldTypeMarker
        var debugShowAlways = false

        @FieldTypeMarker
        @get:JvmName("isOnlyStaticLayer")
        var onlyStaticLayer = false

        /** A new sticker with the builder's defaults and one default item, as NULL is built. */
        fun createDefault(): TextSticker = TextStickerBuilder().build()
    }

    /**
     * Priority from lowest to highest is text, then debugText, then the user edit for the current
     * mode (userEditTextForGallery when isGallery, otherwise userEditedText). Example: text "Hi",
     * debugText "Dbg" and userEditedText "Yo" outside the gallery give "Yo"; with no user edit
     * they give "Dbg".
     */
    val effectiveText: String
        get() {
            var resultText = text
            if (StringUtils.isNotEmpty(debugText)) {
                resultText = debugText ?: ""
            }
            if (isGallery) {
                if (StringUtils.isNotEmpty(userEditTextForGallery)) {
                    resultText = userEditTextForGallery
                }
            } else {
                if (StringUtils.isNotEmpty(userEditedText)) {
                    resultText = userEditedText
                }
            }
            return resultText
        }
    override val localMaxLength: Int
        get() {
            return maxLength.coerceAtLeast(200)
        }

    /**
     * layerIdx must be a valid index first; at its default of -1 the list access throws before any
     * Optional is built, so the result is never empty.
     */
    fun getSelectedLayer(): Optional<TextLayer> {
        return Optional.of(layers[layerIdx])
    }

    /**
     * Same rule with itemIndex against items.
     */
    fun getSelectedRenderItem(): Optional<TextRenderItem> {
        return Optional.of(items[itemIndex])
    }

    /**
     * Compares identity, so a copy of NULL or another default-built sticker does not count as
     * null.
     */
    val isNull: Boolean
        get() = NULL === this

    override fun setAnimationToEmpty() {
        // Runs the TextStickerProperties default, which clears the animations of all items once
        // any item has one.
        super<TextStickerProperties>.setAnimationToEmpty()
    }

    /**
     * Builds a new pretty-printing Gson on each call; JsonExclusionStrategy decides which fields
     * are left out.
     */
    override fun toJSON(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .setExclusionStrategies(JsonExclusionStrategy())
            .create().toJson(this)
    }
}
