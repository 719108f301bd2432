/*
 * Holds a text-to-speech result: an optional file path and an optional error.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.stuckyi.network.BaseError

data class TtsResponse(
    val filePath: String?,
    val ttsError: BaseError?,
)
