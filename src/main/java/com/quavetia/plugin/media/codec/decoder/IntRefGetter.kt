/*
 * Exposes the current value of a Ref.IntRef as a no-argument function.
 */
package com.quavetia.plugin.media.codec.decoder

import kotlin.jvm.internal.Ref

internal class IntRefGetter(private val ref: Ref.IntRef) : Function0<Int> {

    override fun invoke(): Int {
        return ref.element
    }
}
