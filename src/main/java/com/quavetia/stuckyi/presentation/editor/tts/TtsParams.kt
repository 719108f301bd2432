/*
 * Holds text-to-speech request fields, kept from shrinker renaming; only service has a default.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import androidx.annotation.Keep

@Keep
data class TtsParams(
    val service: String = "your_service_id",
    val speaker: String,
    val text: String,
    val speed: String,
    val pitch: String,
)
