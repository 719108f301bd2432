/*
 * Predicate that rejects Decoder and Audio trims and keeps every other trim type.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

internal val NonDecoderAudioTrimFilter: (Trim<*>) -> Boolean = {
    it.type != TrimType.Decoder && it.type != TrimType.Audio
}
