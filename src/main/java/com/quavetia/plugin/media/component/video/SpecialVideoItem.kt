/*
 * Names the special items, giving BLANK and CUTOUT VideoItem's fixed ids.
 */
package com.quavetia.plugin.media.component.video

import androidx.annotation.Keep

@Keep
enum class SpecialVideoItem(val id: Long? = null) {
    BLANK(VideoItem.blankId),
    CUTOUT(VideoItem.cutoutId),
    NONE()
}
