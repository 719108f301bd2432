/*
 * Wraps a single Sentence under key st and serializes it through the shared JsonSerializable
 * helper.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep
import unnamed.JsonSerializable

@Keep
data class SentenceContainer(
    val st: Sentence
) : JsonSerializable {
    override fun toJSON(): String {
        return JsonSerializable.JsonSerialization.toJsonString(this)
    }
}
