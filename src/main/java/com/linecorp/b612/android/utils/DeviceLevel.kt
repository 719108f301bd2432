/*
 * Ranks devices into performance tiers, each carrying fixed limits for sticker scale, photo-edit
 * save and preview sizes, video frame rate, render scene width, PBO sync mode and a numeric value.
 * The helper checks test membership in fixed sets of constants, not declaration order.
 */
package com.linecorp.b612.android.utils

import androidx.annotation.Keep

@Keep
enum class DeviceLevel(
    val code: String,
    val stickerScale: Float,
    val maxPhotoEditSaveLength: Int,
    val maxPhotoEditPreviewLength: Int,
    val videoFps: Int,
    val renderSceneWidth: Int,
    val usePBOSyncMode: Boolean,
    val kuruValue : Int
    ) {
    //a, s, u, b(중하위성능기기), c(하위성능기기), ss(상위세대를 뛰어넘는 슈퍼GPU)

    LEVEL_UNKNOWN("u",1.5F, 2560, 2560, 10, 648, false, 0),
    LEVEL_C("c", 1F, 1280, 1280, 10, 648, false, 1),
    LEVEL_B("b",1.5F, 2560, 1280, 15, 648, false, 2),
    LEVEL_A("a", 2F, 4096, 2560, 20, 720, false, 3),
    LEVEL_S("s", 3F, 4096, 2560, 30, 720, true, 4),
    /**
     * SS repeats every value of S, so only isMoreThanLevelSS tells the two apart.
     */
    LEVEL_SS("ss", 3F, 4096, 2560, 30, 720, true, 4);

    fun isUnknown() : Boolean{
        return this == LEVEL_UNKNOWN
    }

    fun isMoreThanLevelS() : Boolean {
        return this == LEVEL_S || this == LEVEL_SS
    }

    fun isMoreThanLevelSS() : Boolean {
        return this == LEVEL_SS
    }

    fun isMoreThanLevelA() : Boolean {
        return isMoreThanLevelS() || this == LEVEL_A
    }
    fun isMoreThanLevelB() : Boolean {
        return isMoreThanLevelA() || this == LEVEL_B
    }

    /**
     * UNKNOWN counts here, but isMoreThanLevelB treats it as below B.
     */
    fun isLevelBOrBelow() : Boolean {
        return this == LEVEL_B || this == LEVEL_C || this == LEVEL_UNKNOWN
    }
}
