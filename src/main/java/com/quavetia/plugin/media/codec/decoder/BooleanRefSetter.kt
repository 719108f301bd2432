/*
 * Writes each Boolean it is given into the wrapped Ref.BooleanRef, as a one-argument function.
 */
package com.quavetia.plugin.media.codec.decoder

import kotlin.jvm.internal.Ref

internal class BooleanRefSetter(private val ref: Ref.BooleanRef) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        ref.element = value
    }
}
