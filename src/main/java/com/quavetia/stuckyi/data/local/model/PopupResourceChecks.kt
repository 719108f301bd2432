package com.quavetia.stuckyi.data.local.model

/**
 * popup이 null이거나 video와 image가 모두 null/빈 문자열이면 true를 반환합니다.
 */
object PopupResourceChecks {
    @JvmStatic
    fun isEmpty(popup: PopupResource?): Boolean =
        popup == null
            || (
            popup.video.isNullOrEmpty()
                && popup.image.isNullOrEmpty()
            )
}
