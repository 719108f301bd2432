/*
 * Exposes the current value of a Ref.BooleanRef as a no-argument function.
 */
package com.quavetia.plugin.media.codec.decoder

import kotlin.jvm.internal.Ref

internal class BooleanRefGetter(private val ref: Ref.BooleanRef) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return ref.element
    }
}
