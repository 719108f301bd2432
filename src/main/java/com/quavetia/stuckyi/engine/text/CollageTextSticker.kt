/*
 * Holds the text content and layout settings of a text sticker; most properties carry
 * FieldTypeMarker and the class is annotated with @Keep. copy creates a new instance and fills it
 * through from, which copies all properties. Layers are copied element by element, while items
 * only get a new list holding the same elements. getEmpty returns one shared instance.
 */
package com.quavetia.stuckyi.engine.text

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.data.TextAlign
import com.quavetia.stuckyi.engine.text.data.TextDirection
import com.quavetia.stuckyi.engine.text.data.TextLayer
import com.quavetia.stuckyi.engine.text.data.TextRenderItem
import unnamed.FieldTypeMarker
import unnamed.JsonSerializable

@Keep
class CollageTextSticker : TextStickerProperties, JsonSerializable {

    @FieldTypeMarker
    override var owner: StickerItem = StickerItem.NULL

    var text: String = ""

    @FieldTypeMarker
    override var fontName: String = ""

    @FieldTypeMarker
    override var fontSize: Float = 50.0f

    @FieldTypeMarker
    override var width: Float = 300.0f

    @FieldTypeMarker
    override var height: Float = 300.0f

    @FieldTypeMarker
    override var layers: MutableList<TextLayer> = mutableListOf()

    @FieldTypeMarker
    override var items: MutableList<TextRenderItem> = mutableListOf()

    @FieldTypeMarker
    override var maxLength = 100

    @FieldTypeMarker
    var maxLine = 100

    @FieldTypeMarker
    var textMinScaleForNewLine = 1.0f

    override var lineSpacingExtra: Float = 0.0f

    override var textAlign: TextAlign = TextAlign.CENTER

    override var letterSpacing: Float = 0.0f

    @FieldTypeMarker
    override var textDirection: TextDirection = TextDirection.LEFT_TO_RIGHT

    fun copy(): CollageTextSticker = CollageTextSticker().also {
        it.from(this)
    }

    @FieldTypeMarker
    var layerIdx = -1

    var charWidth = 108.0f
    var baseWidth = 1080.0f
    var baseHeight = 1920.0f

    var resourceMaxWidth = 200.0f
    var resourceMaxHeight = 250.0f

    fun from(collage: CollageTextSticker) {
        // The owner reference is shared with the source, not copied.
        owner = collage.owner
        layerIdx = collage.layerIdx
        text = collage.text
        fontName = collage.fontName
        fontSize = collage.fontSize
        width = collage.width
        height = collage.height
        // The existing list object is kept and refilled with each source layer's copy(), so adding
        // or removing layers on the source later does not change this list.
        layers.clear()
        collage.layers.forEach {
            layers.add(it.copy())
        }
        // A new list, but it holds the same TextRenderItem objects, so changing an item through
        // either sticker is visible in both.
        items = collage.items.toMutableList()
        maxLine = collage.maxLine
        maxLength = collage.maxLength
        textMinScaleForNewLine = collage.textMinScaleForNewLine
        lineSpacingExtra = collage.lineSpacingExtra
        textAlign = collage.textAlign
        textDirection = collage.textDirection
        letterSpacing = collage.letterSpacing

        charWidth = collage.charWidth
        baseWidth = collage.baseWidth
        baseHeight = collage.baseHeight
        resourceMaxWidth = collage.resourceMaxWidth
        resourceMaxHeight = collage.resourceMaxHeight
    }

    companion object {
        /**
         * A single mutable instance; any change made through getEmpty is seen by every caller.
         */
        private val EMPTY: CollageTextSticker = CollageTextSticker()

        fun getEmpty() = EMPTY
    }
}
