/*
 * Collects segmentation outputs as file paths with normalized width and height, appended in call
 * order.
 */
package com.quavetia.stuckyi.engine

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
class SegmentationResultInfo {

    val infoList: MutableList<Info> = ArrayList<Info>()

    /**
     * Duplicates are kept, and each call appends a new entry.
     */
    fun addInfo(path: String, w: Float, h: Float) {
        infoList.add(Info(path, w, h))
    }

    @Keep
    data class Info(
        val path: String,
        val normalizedW: Float,
        val normalizedH: Float
    )
}
