package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

/**
 * 자막 단어를 이루는 조각을 표현하는 클래스
 *
 * @see Word
 */
@Keep
data class WordData(
    val w: String,
    val wc: String,
    val wp: String
)
