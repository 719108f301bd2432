package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.DecoderTrim

// The editor view model's main-track clip trims, as the adjust (filter edit) screen reads them.

/** The trims that stand for the clips on the main track (one per clip). */
val EditorViewModel2.decoderTrims: List<DecoderTrim>
    get() = findTrimsByType(TrimType.Decoder).filterIsInstance<DecoderTrim>()
