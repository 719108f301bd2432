/*
 * Every invocation returns a new, empty StringBuilder, never a shared one.
 */
package com.quavetia.plugin.media.codec.decoder

internal object StringBuilderFactory : Function0<StringBuilder> {
    override fun invoke(): StringBuilder {
        return StringBuilder()
    }
}
