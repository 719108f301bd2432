/*
 * Stores a non-null frame into the shared ref, then opens the player's readyCondition even when
 * the frame is null.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame
import kotlin.jvm.internal.Ref

private class ElementLoadHandler(
    private val ref: Ref.ObjectRef<DecodedFrame>,
    private val player: CompositeMediaPlayer,
) : (DecodedFrame?) -> Unit {
    override fun invoke(it: DecodedFrame?) {
        it?.run { ref.element = this }
        player.readyCondition.open()
    }
}
