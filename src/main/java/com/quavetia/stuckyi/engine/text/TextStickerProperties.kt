/*
 * Defines the read-only settings a text sticker exposes; TextSticker implements them with mutable
 * properties. localMaxLength and lineSpacingPx derive values from maxLength and lineSpacingExtra,
 * and setAnimationToEmpty acts on the items list. The Presets companion supplies two fixed
 * anonymous implementations, and getDefault returns the large one.
 */
package com.quavetia.stuckyi.engine.text

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.data.TextAlign
import com.quavetia.stuckyi.engine.text.data.TextDirection
import com.quavetia.stuckyi.engine.text.data.TextLayer
import com.quavetia.stuckyi.engine.text.data.TextRenderItem
import com.quavetia.stuckyi.extension.dpToPx

/**
 * 텍스트 스티커의 속성들을 정의하는 인터페이스
 */
interface TextStickerProperties {
    val owner: StickerItem

    val fontName: String
    val fontSize: Float
    val width: Float
    val height: Float
    val layers: List<TextLayer>
    val items: List<TextRenderItem>
    val maxLength: Int

    val textAlign: TextAlign
    val textDirection: TextDirection

    /** 자간 */
    val letterSpacing: Float

    val lineSpacingExtra: Float
    /**
     * maxLength, never below 200: maxLength 100 gives 200, 500 gives 500.
     */
    val localMaxLength: Int
        get() = maxLength.coerceAtLeast(200)

    /**
     * Converts the dp value to pixels with the application context, so that context must be
     * available when this is read; the value is recomputed on every access.
     */
    val lineSpacingPx: Float
        get() = lineSpacingExtra.dpToPx(StuckyiApplication.getContext())

    /**
     * The any check only decides whether the loop runs: once one item has a valid animation, every
     * item gets setAnimationToEmpty, including items without one. With no items, nothing happens.
     */
    fun setAnimationToEmpty() {
        if (items.any { it.hasValidAnimation() }) {
            items.forEach { item ->
                item.setAnimationToEmpty()
            }
        }
    }

    /**
     * 텍스트 스티커의 프리셋 목록을 제공하는 객체
     */
    companion object Presets {
        /**
         * Returns the same shared instance on each call, not a new object.
         */
        @JvmStatic
        fun getDefault(): TextStickerProperties = largePreset

        /**
         * 큰 텍스트 스티커 프리셋
         */
        val largePreset: TextStickerProperties = object : TextStickerProperties {
            override val owner: StickerItem = StickerItem.NULL
            override val fontName: String = ""
            override val fontSize: Float = 30f
            override val layers: List<TextLayer> = ArrayList()
            override val items: List<TextRenderItem> = ArrayList()
            // Zero size, unlike TextSticker's 300 defaults.
            override val width: Float = 0f
            override val height: Float = 0f
            override val maxLength: Int = 500
            override val textAlign: TextAlign = TextAlign.CENTER
            override val textDirection: TextDirection = TextDirection.LEFT_TO_RIGHT
            override val lineSpacingExtra: Float = 0F
            override val letterSpacing: Float = 0F
        }

        /**
         * 작은 텍스트 스티커 프리셋
         */
        val smallPreset: TextStickerProperties = object : TextStickerProperties {
            override val owner: StickerItem = StickerItem.NULL
            override val fontName: String = ""
            // Differs from largePreset only in fontSize, 24 against 30.
            override val fontSize: Float = 24f
            override val layers: List<TextLayer> = ArrayList()
            override val items: List<TextRenderItem> = ArrayList()
            override val width: Float = 0f
            override val height: Float = 0f
            override val maxLength: Int = 500
            override val textAlign: TextAlign = TextAlign.CENTER
            override val textDirection: TextDirection = TextDirection.LEFT_TO_RIGHT
            override val lineSpacingExtra: Float = 0F
            override val letterSpacing: Float = 0F
        }
    }
}
