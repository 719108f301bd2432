/*
 * Declares a ThreadContextElement that can be combined with a context element or detached.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface ContextualFlow<S> : ThreadContextElement<S> {
    fun withElement(element: CoroutineContext.Element): CoroutineContext
    fun detach(): ContextualFlow<S>
}
