/*
 * Helpers that wrap a CoroutineContext in a tu5 through a16; newCoroutineScope adds iw5.b(null, 1,
 * null) only when the context has no ew5.f element, so an existing one is kept.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public fun CoroutineContext.newCoroutineScope(): tu5 =
        a16(if (this[ew5.f] != null) this else this + iw5.b(null, 1, null))

suspend fun <R> withCoroutineScope(block: suspend tu5.() -> R): R {
    return suspendCoroutineUninterceptedOrReturn { continuation ->
        val coroutine = y16(continuation.context, continuation)
        l26.c(coroutine, coroutine, block)
    }
}

public val tu5.isActive: Boolean
    get() = w()[ew5.f]?.c() ?: true

public operator fun tu5.plus(context: CoroutineContext): tu5 =
    a16(this.w() + context)
