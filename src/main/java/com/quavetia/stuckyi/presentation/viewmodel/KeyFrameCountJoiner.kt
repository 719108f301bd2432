/*
 * Joins each decoration layer's keyframe count with commas into one string, and clears the given
 * builder before each use.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.DecorationLayer

internal class KeyFrameCountJoiner(
    private val builder: StringBuilder,
) : (List<DecorationLayer>) -> String {
    override fun invoke(trims: List<DecorationLayer>): String {
        builder.clear()
        trims.forEachIndexed { index, trim ->
            builder.append(trim.keyFrameModel?.keyFrameList?.size ?: 0)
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
