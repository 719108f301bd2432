/*
 * Configures a segmentation effect: which texture side is used, plus an optional edge with its
 * colors, ratios and a mask alpha threshold. Values are set directly or through the Builder, and
 * the builder constructor copies every builder field into a new item. getItemForNative converts
 * the enum and color-string fields into the int marker fields, so those ints stay stale until it
 * runs. A shared NULL instance stands for an absent item and is recognised by identity.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.google.gson.GsonBuilder
import com.google.gson.annotations.JsonAdapter
import com.quavetia.plugin.media.common.json.JsonEnumAdapter
import com.quavetia.plugin.media.common.json.JsonEnumDefault

import unnamed.ColorConstants
import unnamed.FieldTypeMarker
import unnamed.JsonExclusionStrategy

@Keep
class SegmentationItem() {

    companion object {
        /**
         * Sentinel for an absent item; isNull checks for this exact instance, so any other
         * default-constructed item is not treated as absent.
         */
        val NULL: SegmentationItem

        init {
            NULL = SegmentationItem()
        }
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class TextureType {
        @JsonEnumDefault
        FOREGROUND,
        BACKGROUND
    }

    @JsonAdapter(JsonEnumAdapter::class)
    @Keep
    enum class EdgeType {
        @JsonEnumDefault
        OUTSIDE,
        INSIDE
    }

    /**
     * Defaults match the item's own except edgeRatio, which starts at 10 here but at 0 on an item
     * created without a builder.
     */
    class Builder {
        var textureType: TextureType = TextureType.FOREGROUND
        var edgeType: EdgeType = EdgeType.OUTSIDE
        var edgeColor = ColorConstants.WHITE
        var outerEdgeColor = ColorConstants.WHITE
        var enableEdge: Boolean = false
        var maskAlphaThreshold: Float = 0f
        var edgeRatio: Int = 10
        var interSpaceRatio: Int = 0
        var outerEdgeRatio: Int = 0

        fun edgeColor(edgeColor: String) = apply { this.edgeColor = edgeColor }

        fun edgeRatio(edgeRatio: Int) = apply { this.edgeRatio = edgeRatio }

        fun edgeType(edgeType: EdgeType) = apply { this.edgeType = edgeType }

        fun enableEdge(enableEdge: Boolean) = apply { this.enableEdge = enableEdge }

        fun interSpaceRatio(interSpaceRatio: Int) = apply { this.interSpaceRatio = interSpaceRatio }

        fun maskAlphaThreshold(maskAlphaThreshold: Float) = apply { this.maskAlphaThreshold = maskAlphaThreshold }

        /**
         * Alias of build; each call yields a new item that reflects the builder's current values.
         */
        fun newSegmentation(): SegmentationItem = build()

        fun outerEdgeColor(outerEdgeColor: String) = apply { this.outerEdgeColor = outerEdgeColor }

        fun outerEdgeRatio(outerEdgeRatio: Int) = apply { this.outerEdgeRatio = outerEdgeRatio }

        fun textureType(textureType: TextureType) = apply { this.textureType = textureType }

        fun build(): SegmentationItem {
            return SegmentationItem(this)
        }
    }

    var textureType: TextureType = TextureType.FOREGROUND

    var edgeType: EdgeType = EdgeType.OUTSIDE

    var edgeColor: String = ColorConstants.WHITE

    var outerEdgeColor: String = ColorConstants.WHITE

    var enableEdge: Boolean = false

    var maskAlphaThreshold: Float = 0f

    var edgeRatio: Int = 0

    var interSpaceRatio: Int = 0

    var outerEdgeRatio: Int = 0

    @FieldTypeMarker
    var _textureType: Int = 0

    @FieldTypeMarker
    var _edgeType: Int = 0

    @FieldTypeMarker
    var _edgeColor: Int = 0

    @FieldTypeMarker
    var _outerEdgeColor: Int = 0

    constructor(builder: Builder) : this() {
        textureType = builder.textureType
        enableEdge = builder.enableEdge
        edgeType = builder.edgeType
        maskAlphaThreshold = builder.maskAlphaThreshold
        edgeColor = builder.edgeColor
        edgeRatio = builder.edgeRatio
        edgeRatio = builder.edgeRatio
        interSpaceRatio = builder.interSpaceRatio
        outerEdgeColor = builder.outerEdgeColor
        outerEdgeRatio = builder.outerEdgeRatio
    }

    /**
     * Mutates this item and returns it: enum ordinals go into _edgeType and _textureType (INSIDE
     * becomes 1, FOREGROUND 0), and the two color strings are parsed into ints; call it again
     * after changing any of the source fields.
     */
    fun getItemForNative(): SegmentationItem {
        _edgeType = edgeType.ordinal
        _textureType = textureType.ordinal
        _edgeColor = ColorConstants.parseColor(edgeColor)
        _outerEdgeColor = ColorConstants.parseColor(outerEdgeColor)
        return this
    }

    fun isNull() = this === NULL

    fun toJson(): String =
            GsonBuilder()
                    .setPrettyPrinting()
                    .setExclusionStrategies(JsonExclusionStrategy())
                    .create()
                    .toJson(this)
}
