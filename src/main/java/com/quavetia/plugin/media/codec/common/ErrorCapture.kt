/*
 * Stores the latest EncodeException in a shared Ref so code outside the callback can check it
 * later; each call overwrites the previous one.
 */
package com.quavetia.plugin.media.codec.common

import kotlin.jvm.internal.Ref

internal class ErrorCapture(
    private val captured: Ref.ObjectRef<EncodeException?>
) : (EncodeException) -> Unit {
    fun capture(error: EncodeException) {
        captured.element = error
    }

    override fun invoke(error: EncodeException) = capture(error)
}
