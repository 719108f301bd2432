/*
 * Groups the words that Sentence.toCaption flattens into one list.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

@Keep
data class WordContainer(
    val ws: List<Word>
)
