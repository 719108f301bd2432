/*
 * Holds shared trim durations, the default trim color and the store keys; the existing frame
 * comment marks times as microseconds.
 */
package com.quavetia.plugin.media.model.component

import android.graphics.Color
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.plugin.media.component.video.MediaItemType

class TrimConstant {
    companion object {
        /**
         * Both keys are hashed from fixed strings when the class loads, so they are plain vals
         * rather than const.
         */
        val TIME_BASE_STORE_KEY: Int = HashUtils.hashString("time_base_store")
        val TIME_BASE_MEDIA_KEY: Int = HashUtils.hashString("time_base_media")

        val TRANSITION_MEDIA_MIN_DURATION: Long = MediaItemType.mediaMinDurationUs

        /**
         * Half the media minimum, and integer division drops an odd remainder.
         */
        val TRANSITION_MIN_DURATION: Long =
            MediaItemType.mediaMinDurationUs / 2

        val TRIM_DEFAULT_COLOR = Color.parseColor("#4f00ff")

        // 30fps の 1 フレーム分 (us)
        val ONE_FRAME_DURATION = 33_333

        const val DEFAULT_DURATION: Long = 3_000_000
        const val TRANSITION_DURATION: Long = 500_000
        const val TRANSITION_MAX_DURATION: Long = 2_000_000
        const val MAX_DURATION: Long = Long.MAX_VALUE

        val MIN_DURATION: Long = MediaItemType.mediaMinDurationUs
    }
}
