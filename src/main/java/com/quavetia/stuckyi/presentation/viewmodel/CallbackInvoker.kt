/*
 * Wraps an optional no-argument callback as a decoded-frame consumer: the frame is ignored, and a
 * null callback does nothing.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.DecodedFrame

class CallbackInvoker(private val callback: (() -> Unit)?) : Function1<DecodedFrame, Unit> {
    override fun invoke(it: DecodedFrame) {
        runCallback(it)
    }

    private fun runCallback(it: DecodedFrame) {
        callback?.invoke()
    }
}
