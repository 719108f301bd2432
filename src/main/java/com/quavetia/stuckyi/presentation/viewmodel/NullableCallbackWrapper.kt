/*
 * Adapts an optional no-argument callback to a decoded-frame listener, ignores the frame, and does
 * nothing when the callback is null.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.DecodedFrame

internal class NullableCallbackWrapper(
    private val callback: (() -> Unit)?,
) : (DecodedFrame) -> Unit {
    override fun invoke(it: DecodedFrame) {
        callback?.invoke()
    }
}
