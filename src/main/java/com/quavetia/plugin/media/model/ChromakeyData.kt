package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * 视频抠色属性值
 * @param color 抠色颜色值
 * @param intensity 抠色强度，范围为 0 -> INTENSITY_MAX。该值越大，抠色越彻底
 * @param softness 抠色柔和度，范围为 0 -> SOFTNESS_MAX。该值越大，抠色边缘越柔和
 * @param translateX 当前 Render 的 x 轴相对于中心点坐标
 * @param translateY 当前 Render 的 y 轴相对于中心点坐标
 *
 * @param viewTranslateX 当前 view 的 x轴相对于中心点坐标
 * @param viewTranslateY 当前 view 的 y轴相对于中心点坐标
 */
@Keep
data class ChromakeyData(
    var translateX: Float = 0.0f,
    var translateY: Float = 0.0f,
    var color: Int = 0,
    var intensity: Float = 0.0F,
    var softness: Float = 0.0F
) {

    /**
     * Declared in the body, so the generated equals, hashCode, toString and component functions
     * ignore these two fields.
     */
    var viewTranslateX: Float = 0.0f
    var viewTranslateY: Float = 0.0f

    companion object {
        const val SOFTNESS_MAX = 1.0f
        const val INTENSITY_MAX = 2.0f
        const val DEFAULT_INTENSITY = 0.3f
        const val DEFAULT_SOFTNESS = 0.1f
    }

    /**
     * Copying only the constructor fields would drop the view offsets, so they are carried over by
     * hand.
     */
    fun copy() = ChromakeyData(translateX, translateY, color, intensity, softness).apply {
        viewTranslateX = this@ChromakeyData.viewTranslateX
        viewTranslateY = this@ChromakeyData.viewTranslateY
    }

    /**
     * Restores constructor defaults; intensity and softness become 0, not DEFAULT_INTENSITY or
     * DEFAULT_SOFTNESS.
     */
    fun reset() {
        color = 0
        intensity = 0f
        softness = 0f
        translateX = 0.0f
        translateY = 0.0f
        viewTranslateX = 0.0f
        viewTranslateY = 0.0f
    }
}
