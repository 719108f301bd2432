package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.MediaPlayInfo

// The editor view model's main-track clip trims, as the adjust (filter edit) screen reads them.

/** The trims that stand for the clips on the main track (one per clip). */
val EditorViewModel2.decoderTrims: List<DecoderTrim>
    get() = findTrimsByType(TrimType.Decoder).filterIsInstance<DecoderTrim>()

/**
 * The decoder trim of the clip [info], made for it when it has none yet (a restored project keeps
 * only the decoder trims with a motion): the clip tools (adjust, ratio, background, scale, rotate)
 * edit the clip through it. Null for a clip not on the main track.
 */
fun EditorViewModel2.findDecoderTrimFor(info: MediaPlayInfo): DecoderTrim? =
    findDecoderTrim(info) ?: findMediaPlayInfo(info.hash)?.let { clip -> DecoderTrim.create(clip).also { upsertTrim(clip.hash, it) } }
