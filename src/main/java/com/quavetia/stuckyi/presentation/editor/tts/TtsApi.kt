package com.quavetia.stuckyi.presentation.editor.tts

import unnamed.d66
import unnamed.md6
import unnamed.nc6
import unnamed.pd6
import unnamed.sd6
import unnamed.ud6
import unnamed.wh5
import unnamed.x56

/**
 * Callers pass the user agent and device id on every call; nothing fixed is set on the interface.
 */
interface TtsApi {
    @pd6
    @sd6("tts/makeTTS")
    fun makeTts(
        @md6("User-Agent") userAgent: String,
        @md6("x-duid") duid: String,
        @ud6 ttsParams: x56.c,
    ): wh5<nc6<d66>>
}
