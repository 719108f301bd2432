/*
 * Wraps a JSON string and lazily parses it with Gson into a SentenceContainer, using
 * JsonContainerIntAdapter for Int fields.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep
import com.google.gson.GsonBuilder

@Keep
data class JsonContainer(
    val json_1best: String,
) {
    private var internalSentence: SentenceContainer? = null

    /**
     * A non-null result is cached for later reads. A null parse result is not stored, so the next
     * access parses again.
     */
    val sentence: SentenceContainer?
        get() = internalSentence ?: GsonBuilder()
            .registerTypeAdapter(Int::class.java, JsonContainerIntAdapter())
            .create()
            .fromJson(json_1best, SentenceContainer::class.java).also {
                internalSentence = it
            }
}
