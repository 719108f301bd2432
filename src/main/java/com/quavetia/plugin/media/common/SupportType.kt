/*
 * Tri-state support flag with integer codes -1, 0 and 1; the companion converts from an int code
 * or a Boolean, and a Boolean never yields NONE.
 */
package com.quavetia.plugin.media.common

import androidx.annotation.Keep

@Keep
enum class SupportType(val value: Int) {
    NONE(-1), // 不知道
    NOT_SUPPORT(0), // 不支持
    SUPPORT(1); // 支持

    companion object {
        /**
         * Any code other than 1 or 0, including -1, maps to NONE.
         */
        fun fromValue(code: Int): SupportType {
            if (code == SUPPORT.value) {
                return SUPPORT
            } else if (code == NOT_SUPPORT.value) {
                return NOT_SUPPORT
            }
            return NONE
        }

        fun fromBoolean(support: Boolean): SupportType {
            if (support) {
                return SUPPORT
            }
            return NOT_SUPPORT
        }
    }
}
