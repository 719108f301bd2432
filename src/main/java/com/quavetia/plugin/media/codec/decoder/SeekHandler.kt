/*
 * Declares a seek contract. seekTime takes a time, marking and play flags, and a frame listener,
 * plus optional pre-seek and done callbacks. applyPolicy runs a SeekPolicy with a finish callback.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame

internal interface SeekHandler {
    fun seekTime(
        timeUs: Long,
        markFrame: Boolean,
        startPlay: Boolean,
        listener: (DecodedFrame) -> Unit,
        onSeekDone: (() -> Unit)? = null,
        onPreSeek: ((timeUs: Long, generation: Int) -> Unit)? = null,
        forceFlush: Boolean = false
    )

    fun applyPolicy(
        policy: SeekTarget.SeekPolicy,
        onSilenceFinished: () -> Unit
    )
}
