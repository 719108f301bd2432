package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.SelectableTrim

internal class KeyFrameCountJoiner(
    private val builder: StringBuilder,
) : (List<SelectableTrim>) -> String {
    override fun invoke(trims: List<SelectableTrim>): String {
        builder.clear()
        // A missing keyFrameModel or keyFrameList counts as 0, so counts 2, none, 5 give "2,0,5".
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
