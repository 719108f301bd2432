/*
 * Joins the keyframe count of each PiP trim's source with commas into one string, and clears the
 * given builder before each use.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.media.model.PipTrim

internal class PipKeyFrameCountJoiner(
    private val builder: StringBuilder,
) : (List<PipTrim>) -> String {
    override fun invoke(trims: List<PipTrim>): String {
        builder.clear()
        trims.forEachIndexed { index, trim ->
            builder.append(trim.source.keyFrameModel?.keyFrameList?.size ?: 0)
            if (index < trims.size - 1) {
                builder.append(",")
            }
        }
        if (trims.isEmpty()) {
            builder.append(0) // 비어 있으면 0으로 표기
        }
        return builder.toString()
    }
}
