/*
 * Looks up a status message for a code through StatFlag and stores it in a shared Ref; a null code
 * leaves the Ref unchanged.
 */
package com.quavetia.plugin.media.codec.common

import kotlin.jvm.internal.Ref

internal class ErrorMessageResolver(
    private val message: Ref.ObjectRef<String?>
) : (Int?) -> Unit {
    fun resolveMessage(code: Int?) {
        code?.let { message.element = StatFlag.getStatValueForMask(it) }
    }

    override fun invoke(code: Int?) = resolveMessage(code)
}
