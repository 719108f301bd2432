/*
 * Holds color ints as values in a companion object, together with two color palettes. Each single
 * value is parsed once from a hex string by toColorInt, or taken from a platform Color constant,
 * when the companion object is initialized. The palettes are built only on first access. Several
 * entries are aliases of earlier ones, so changing a source color also changes every value that
 * refers to it.
 */
package com.quavetia.plugin.media.model.component

import android.graphics.Color
import androidx.core.graphics.toColorInt

/**
 * Carries no instance state; every value is read through the companion as ColorConstant.NAME.
 */
class ColorConstant {

    /**
     * Values are initialized top to bottom, so an alias must stay below the value it copies.
     * PLACEHOLDER_COLOR, WAVE_BG_COLOR and FAVORITE_TOAST_BG_COLOR all resolve to
     * NOT_SELECTED_COLOR. Hex strings that differ only in letter case parse to the same int, so
     * FRAME_COLOR, AUDIO_TTS_COLOR and SENSETIME_COLOR are equal.
     */
    companion object {

        /**
         * toColorInt accepts #RRGGBB, treated as fully opaque, or #AARRGGBB with alpha first, and
         * throws IllegalArgumentException for strings it cannot parse. Because these calls run
         * while the companion initializes, a malformed string here makes the first access to
         * ColorConstant fail.
         */
        val APP_COLOR = "#4f00ff".toColorInt()

        // 未选中的颜色
        val NOT_SELECTED_COLOR = "#222222".toColorInt()

        // 占位颜色
        val PLACEHOLDER_COLOR = NOT_SELECTED_COLOR

        // 波形背景色
        val WAVE_BG_COLOR = PLACEHOLDER_COLOR

        // 音频背景选中时的颜色
        val AUDIO_BG_SELECTED_COLOR = "#14FFFFFF".toColorInt()

        // 音频背景未选中时的颜色
        val AUDIO_BG_NOT_SELECTED_COLOR = Color.TRANSPARENT

        // 音频按钮选中时的颜色
        val AUDIO_BUTTON_SELECTED_COLOR = Color.WHITE

        // 未选中时的文字颜色
        val NOT_SELECTED_TEXT_COLOR = "#66FFFFFF".toColorInt()

        //音乐轨道颜色
        val AUDIO_COLOR = "#ff1754".toColorInt()

        // 音效轨道颜色
        val AUDIO_EFFECT_COLOR = "#ff4f37".toColorInt()

        // 录音轨道颜色
        val AUDIO_RECORD_COLOR = "#ff7821".toColorInt()

        // TTS轨道颜色
        val AUDIO_TTS_COLOR = "#f340d3".toColorInt()

        // 录屏轨道颜色
        val RECORD_COLOR = "#eb650f".toColorInt()

        //文本轨道颜色
        val TEXT_COLOR = "#0067fe".toColorInt()

        //图片轨道颜色
        val IMAGE_COLOR = "#f2b100".toColorInt()

        //打马赛克轨道颜色
        val MOSAIC_COLOR = Color.GREEN

        /**
         * Eight hex digits put alpha first, so this value, AUDIO_BG_SELECTED_COLOR and
         * NOT_SELECTED_TEXT_COLOR are partly transparent rather than solid.
         */
        val SELECTED_NORMAL_COLOR = "#33000000".toColorInt()


        //特效轨道颜色
        val EFFECT_COLOR = "#8c00ff".toColorInt()

        //画中画轨道颜色
        val PIP_COLOR = "#00bab6".toColorInt()

        //动画轨道颜色
        val FRAME_COLOR = "#F340D3".toColorInt()

        //文本动画后轨道颜色
        val AFTER_TEXT_COLOR = "#ff626c".toColorInt()


        //商汤特效轨道颜色
        val SENSETIME_COLOR = "#f340d3".toColorInt()

        //重叠标志轨道颜色
        val OVERLAP_COLOR = "#666666".toColorInt()

        //选中关键帧的颜色
        val SELECT_KEYFRAME_COLOR = "#ffff00".toColorInt()

        //Favorite Toast颜色
        val FAVORITE_TOAST_BG_COLOR = WAVE_BG_COLOR

        /**
         * Built once, on first read, by a synchronized lazy delegate and then shared; it holds 69
         * entries. The first two use Long hex literals with toInt because 0xFFFFFFFF does not fit
         * in an Int. toInt keeps the low 32 bits, giving -1, the same int as Color.WHITE.
         */
        val BACKGROUND_COLOR_LIST by lazy {
            // listOf yields a read-only List. Editing these entries changes only this palette,
            // since TEXT_COLOR_LIST spells out its own copy of the values.
            listOf(
                0xFFFFFFFF.toInt(),
                0xFF000000.toInt(),
                "#aaaaaa".toColorInt(),
                "#626262".toColorInt(),
                "#ffc225".toColorInt(),
                "#ff7e25".toColorInt(),
                "#ff4a25".toColorInt(),
                "#ff0000".toColorInt(),
                "#92368e".toColorInt(),
                "#6236ff".toColorInt(),
                "#0e2ff7".toColorInt(),
                "#0091ff".toColorInt(),
                "#32c5ff".toColorInt(),
                "#44d7b6".toColorInt(),
                "#6dd400".toColorInt(),
                "#c2cf46".toColorInt(),
                "#fff9c4".toColorInt(),
                "#e9eac8".toColorInt(),
                "#cbba9c".toColorInt(),
                "#edc65d".toColorInt(),
                "#f8db4a".toColorInt(),
                "#ff8b40".toColorInt(),
                "#fe5252".toColorInt(),
                "#d47971".toColorInt(),
                "#dd9775".toColorInt(),
                "#cea5ac".toColorInt(),
                "#f598bf".toColorInt(),
                "#ec6095".toColorInt(),
                "#8f1e4b".toColorInt(),
                "#a993a9".toColorInt(),
                "#7e526c".toColorInt(),
                "#807fda".toColorInt(),
                "#664dcd".toColorInt(),
                "#344d80".toColorInt(),
                "#6a8fc0".toColorInt(),
                "#90c2cd".toColorInt(),
                "#44aab4".toColorInt(),
                "#177e9e".toColorInt(),
                "#225f75".toColorInt(),
                "#a1d5c5".toColorInt(),
                "#17b39e".toColorInt(),
                "#009388".toColorInt(),
                "#277e73".toColorInt(),
                "#bfc37e".toColorInt(),
                "#889b73".toColorInt(),
                "#506f59".toColorInt(),
                "#3c5c36".toColorInt(),
                "#7e1919".toColorInt(),
                "#ac3f3c".toColorInt(),
                "#d8595a".toColorInt(),
                "#673926".toColorInt(),
                "#d4af4e".toColorInt(),
                "#268349".toColorInt(),
                "#0b5c34".toColorInt(),
                "#00231f".toColorInt(),
                "#24274e".toColorInt(),
                "#0e1626".toColorInt(),
                "#847361".toColorInt(),
                "#ebcaa1".toColorInt(),
                "#d0bbaa".toColorInt(),
                "#ecdac6".toColorInt(),
                "#e8aaaa".toColorInt(),
                "#f3c7c7".toColorInt(),
                "#f4cfca".toColorInt(),
                "#fbe0dc".toColorInt(),
                "#89a588".toColorInt(),
                "#8caca1".toColorInt(),
                "#c2d2b4".toColorInt(),
                "#e7fae5".toColorInt()
            )
        }

        /**
         * Holds 57 entries: the same values, in the same order, as the first 57 of
         * BACKGROUND_COLOR_LIST, ending at #0e1626. It is also built lazily on first read.
         */
        val TEXT_COLOR_LIST by lazy {
            // An index above 56 is out of range here, even though it is valid for
            // BACKGROUND_COLOR_LIST.
            listOf(
                0xFFFFFFFF.toInt(),
                0xFF000000.toInt(),
                "#aaaaaa".toColorInt(),
                "#626262".toColorInt(),
                "#ffc225".toColorInt(),
                "#ff7e25".toColorInt(),
                "#ff4a25".toColorInt(),
                "#ff0000".toColorInt(),
                "#92368e".toColorInt(),
                "#6236ff".toColorInt(),
                "#0e2ff7".toColorInt(),
                "#0091ff".toColorInt(),
                "#32c5ff".toColorInt(),
                "#44d7b6".toColorInt(),
                "#6dd400".toColorInt(),
                "#c2cf46".toColorInt(),
                "#fff9c4".toColorInt(),
                "#e9eac8".toColorInt(),
                "#cbba9c".toColorInt(),
                "#edc65d".toColorInt(),
                "#f8db4a".toColorInt(),
                "#ff8b40".toColorInt(),
                "#fe5252".toColorInt(),
                "#d47971".toColorInt(),
                "#dd9775".toColorInt(),
                "#cea5ac".toColorInt(),
                "#f598bf".toColorInt(),
                "#ec6095".toColorInt(),
                "#8f1e4b".toColorInt(),
                "#a993a9".toColorInt(),
                "#7e526c".toColorInt(),
                "#807fda".toColorInt(),
                "#664dcd".toColorInt(),
                "#344d80".toColorInt(),
                "#6a8fc0".toColorInt(),
                "#90c2cd".toColorInt(),
                "#44aab4".toColorInt(),
                "#177e9e".toColorInt(),
                "#225f75".toColorInt(),
                "#a1d5c5".toColorInt(),
                "#17b39e".toColorInt(),
                "#009388".toColorInt(),
                "#277e73".toColorInt(),
                "#bfc37e".toColorInt(),
                "#889b73".toColorInt(),
                "#506f59".toColorInt(),
                "#3c5c36".toColorInt(),
                "#7e1919".toColorInt(),
                "#ac3f3c".toColorInt(),
                "#d8595a".toColorInt(),
                "#673926".toColorInt(),
                "#d4af4e".toColorInt(),
                "#268349".toColorInt(),
                "#0b5c34".toColorInt(),
                "#00231f".toColorInt(),
                "#24274e".toColorInt(),
                "#0e1626".toColorInt()
            )
        }
    }
}
