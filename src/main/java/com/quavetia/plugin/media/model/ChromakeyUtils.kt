package com.quavetia.plugin.media.model

object ChromakeyUtils {

/**
 * 是否有纯色键参数
 * @param data 纯色键参数
 * @return true 有纯色键参数
 */
fun hasColorKey(data: ChromakeyData?): Boolean {
    if (data == null) {
        return false
    }
    return data.color != 0
}

/**
 * 纯色键是否有效果
 * @param data 纯色键参数
 * @return true 强度或柔和度大于 0
 */
fun hasEffect(data: ChromakeyData?): Boolean {
    if (data == null) {
        return false
    }
    return data.intensity > 0f || data.softness > 0f
}

/**
 * 纯色键参数是否关闭了
 * @param data 纯色键参数
 * @return true 表示关闭了
 */
fun isChromakeyDisabled(data: ChromakeyData?): Boolean {
    // && binds tighter than ||, so both intensity and softness must be zero, or the color must be
    // 0.
    if (data == null || data.color == 0 || data.intensity == 0f && data.softness == 0f) {
        return true
    }
    return false
}
}
