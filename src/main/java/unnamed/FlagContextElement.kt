/*
 * Coroutine context element holding one mutable boolean flag, starting false, found in a context
 * through its companion Key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

@PublishedApi
internal class FlagContextElement : AbstractCoroutineContextElement(Key) {
    @JvmField
    var flag = false
    companion object Key : CoroutineContext.Key<FlagContextElement>
}
