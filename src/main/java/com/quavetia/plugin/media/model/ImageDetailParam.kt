/*
 * Holds twelve float image adjustments, all 0 by default. apply copies every value from another
 * instance into this one in place. copy builds a new instance with the same values. reset sets
 * them all back to 0, and isAllZero reports whether every value is 0.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * 亮度调节
 * @param brightness 亮度
 * @param contrast 对比度
 * @param saturation 饱和度
 * @param temperature 色温
 * @param vignette 暗角
 * @param fade 褪色
 * @param highlights 高光，提亮或压暗高光区域
 * @param shadows 阴影，提亮或压暗阴影区域
 * @param sharpen 锐化
 * @param grain 颗粒/噪点
 * @param tint 色调/色偏
 * @param lux 光感/氛围/色调
 */
@Keep
data class ImageDetailParam(
    var brightness: Float = 0f,
    var contrast: Float = 0f,
    var saturation: Float = 0f,
    var temperature: Float = 0f,
    var vignette: Float = 0f,
    var fade: Float = 0f,
    var highlights: Float = 0f,
    var shadows: Float = 0f,
    var sharpen: Float = 0f,
    var grain: Float = 0f,
    var tint: Float = 0f,
    var lux: Float = 0f,
) {
    /**
     * Overwrites each field in place, so anyone holding this reference sees the new values.
     */
    fun apply(imageDetailParam: ImageDetailParam) {
        brightness = imageDetailParam.brightness
        contrast = imageDetailParam.contrast
        saturation = imageDetailParam.saturation
        temperature = imageDetailParam.temperature
        vignette = imageDetailParam.vignette
        fade = imageDetailParam.fade
        highlights = imageDetailParam.highlights
        shadows = imageDetailParam.shadows
        sharpen = imageDetailParam.sharpen
        grain = imageDetailParam.grain
        tint = imageDetailParam.tint
        lux = imageDetailParam.lux
    }

    /**
     * The arguments are positional, so their order must match the constructor's order; otherwise
     * values end up in the wrong fields.
     */
    fun copy() = ImageDetailParam(
        brightness,
        contrast,
        saturation,
        temperature,
        vignette,
        fade,
        highlights,
        shadows,
        sharpen,
        grain,
        tint,
        lux
    )

    /**
     * Uses float equality: -0f counts as zero, but NaN or any tiny nonzero value does not.
     */
    fun isAllZero() = brightness == 0f
            && contrast == 0f
            && saturation == 0f
            && temperature == 0f
            && vignette == 0f
            && fade == 0f
            && highlights == 0f
            && shadows == 0f
            && sharpen == 0f
            && grain == 0f
            && tint == 0f
            && lux == 0f


    /**
     * Gives the same values as apply(ImageDetailParam()) without creating a new instance.
     */
    fun reset() {
        brightness = 0f
        contrast = 0f
        saturation = 0f
        temperature = 0f
        vignette = 0f
        fade = 0f
        highlights = 0f
        shadows = 0f
        sharpen = 0f
        grain = 0f
        tint = 0f
        lux = 0f
    }
}
