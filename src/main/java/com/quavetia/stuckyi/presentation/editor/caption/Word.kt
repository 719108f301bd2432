/*
 * Holds one timed word whose pieces in cw are joined into a Caption.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

@Keep
data class Word(
    val wb: Long,
    val we: Long,
    val cw: List<WordData> = emptyList()
) {
    /**
     * [standardTime]을 기준으로 시작/종료 시간을 계산해 자막 형태로 치환하는 함수
     */
    fun toCaption(standardTime: Long): Caption {
        // For example, standardTime 2 and wb 3 give 2000 + 30000 = 32000.
        val newStartTime = standardTime * 1000 + wb * 10 * 1000
        val newEndTime = standardTime * 1000 + we * 10 * 1000

        val fullText = cw.joinToString(separator = "") { it.w }

        return Caption(newStartTime, newEndTime, fullText)
    }
}
