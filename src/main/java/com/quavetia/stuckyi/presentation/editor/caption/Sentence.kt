/*
 * Maps a sentence record to captions: toCaption flattens every WordContainer's words in order,
 * turns each into a Caption offset by bg, and groups them through Caption.groupCaptions with
 * CaptionLineAppender.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep
import unnamed.JsonSerializable

@Keep
data class Sentence(
    val pa: String,
    val bg: String,
    val ed: String,
    val rl: String,
    val rt: List<WordContainer> = emptyList()
) : JsonSerializable {
    override fun toJSON(): String {
        return JsonSerializable.JsonSerialization.toJsonString(this)
    }

    fun toCaption(): List<Caption> {
        // bg must be numeric text, or toLong throws.
        val standardTime = this.bg.toLong()

        return rt
            .fold(mutableListOf<Word>()) { wordList, wordContainer ->
                wordList.apply {
                    addAll(wordContainer.ws)
                }
            }
            .map { word ->
                word.toCaption(standardTime)
            }
            .let { Caption.groupCaptions(it, CaptionLineAppender) }
    }

    /**
     * 자막 텍스트를 어펜드하는 람다
     */
    object CaptionLineAppender: Function4<Caption, Long, Long, StringBuilder, Boolean> {
        override fun invoke(
            caption: Caption,
            startTime: Long,
            endTime: Long,
            builder: StringBuilder
        ): Boolean {
            val isStringLengthExceeded = builder.length + caption.text.length > 12
            val isBreakString = ResultContent.BREAK_CHARS.contains(caption.text)

            // Wraps at most once per line: 10 characters plus 3 more exceeds 12, so a newline goes
            // in unless the builder is empty or the text is a break char.
            if (isStringLengthExceeded && builder.isNotEmpty() && builder.indexOf("\n") < 0 && !isBreakString) {
                builder.append("\n")
            }

            if (!ResultContent.IGNORE_CHARS.contains(caption.text)) {
                builder.append(caption.text)
            }

            // A break char closes the line only when endTime minus startTime reaches 500 * 1000.
            if (ResultContent.BREAK_CHARS.contains(caption.text) && (endTime - startTime) < 500 * 1000) {
                return false
            }
            return ResultContent.BREAK_CHARS.contains(caption.text)
        }
    }
}
