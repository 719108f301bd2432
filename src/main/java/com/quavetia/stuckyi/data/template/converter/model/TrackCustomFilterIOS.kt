/*
 * Stores eleven image adjustments as integers scaled by 100 and converts them to and from the
 * float values of ImageDetailParam. A round trip keeps only hundredths, because
 * fromImageDetailParam truncates and toImageDetailParam divides back. The version field defaults
 * to the current template version, and neither converter sets it.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.ImageDetailParam

import unnamed.TemplateVersion

@Keep
data class TrackCustomFilterIOS(
    val brightness: Int, //밝기
    val contrast: Int, //대비
    val saturation: Int, //채도
    val sharpen: Int, //선명
    val highlight: Int, //하이라이트
    val shadows: Int, //그림자
    val grain: Int, //입자
    val warmth: Int, //온도
    val tint: Int, //색조
    val fade: Int, //페이드
    val vignette: Int, //비네팅
    val version: Int = TemplateVersion.currentVersion()
) {

    companion object {
        /**
         * Each float is multiplied by 100 and cut toward zero by toInt, so 0.257 becomes 25 and
         * -0.257 becomes -25. The highlights source feeds highlight, and temperature feeds warmth.
         */
        fun fromImageDetailParam(imageDetailParam: ImageDetailParam): TrackCustomFilterIOS {
            return TrackCustomFilterIOS(
                (imageDetailParam.brightness * 100).toInt(),
                (imageDetailParam.contrast * 100).toInt(),
                (imageDetailParam.saturation * 100).toInt(),
                (imageDetailParam.sharpen * 100).toInt(),
                (imageDetailParam.highlights * 100).toInt(),
                (imageDetailParam.shadows * 100).toInt(),
                (imageDetailParam.grain * 100).toInt(),
                (imageDetailParam.temperature * 100).toInt(),
                (imageDetailParam.tint * 100).toInt(),
                (imageDetailParam.fade * 100).toInt(),
                (imageDetailParam.vignette * 100).toInt(),
            )
        }
    }

    /**
     * Arguments are passed by position in ImageDetailParam's order, which differs from the field
     * order here, so any edit must follow that constructor. The final argument is always 0f
     * because this class stores no value for it.
     */
    fun toImageDetailParam(): ImageDetailParam {
        return ImageDetailParam(
            brightness / 100f,
            contrast / 100f,
            saturation / 100f,
            warmth / 100f,
            vignette / 100f,
            fade / 100f,
            highlight / 100f,
            shadows / 100f,
            sharpen / 100f,
            grain / 100f,
            tint / 100f,
            0f
        )
    }

}
