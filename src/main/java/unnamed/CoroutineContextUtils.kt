/*
 * Combines coroutine contexts so that elements implementing ContextElementCopier are copied or
 * merged instead of simply replaced. foldCopies and newCoroutineContext both go through
 * mergeContexts. newCoroutineContext treats the result as a new child and adds a debug id and the
 * default scheduler when needed. updateThreadContext hands thread context state to the nearest
 * ThreadLocalCoroutine up the caller chain, and getCoroutineName formats debug names.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * If the appended context has no copyable element, this is a plain plus. Otherwise base elements
 * are kept uncopied (isNewChild false), unless the appended context holds an element with the same
 * key, in which case the two are merged.
 */
fun foldCopies(originalContext: CoroutineContext, appendContext: CoroutineContext): CoroutineContext {
    val hasElements = appendContext.hasCopyableElement()
    if (!hasElements) {
        return originalContext + appendContext
    }
    return mergeContexts(originalContext, appendContext, false)
}

// Combines both contexts; copyable elements of the base are copied for the child or merged with the
// child's element under the same key, remaining copyable child elements are copied.
private fun mergeContexts(
    baseContext: CoroutineContext,
    childContext: CoroutineContext,
    isNewChild: Boolean
): CoroutineContext {
    val baseHasCopyable = baseContext.hasCopyableElement()
    val childHasCopyable = childContext.hasCopyableElement()
    if (!baseHasCopyable && !childHasCopyable) {
        return baseContext + childContext
    }
    // Child elements already merged into a base element are removed from here
    var remainingChild = childContext
    val folded = baseContext.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
        if (element !is ContextElementCopier) {
            acc + element
        } else {
            val childElement = remainingChild[element.key]
            if (childElement == null) {
                // Only a new child gets its own copy; otherwise the base element itself is reused.
                val copiedElement = if (isNewChild) element.copyForChild() else element
                acc + copiedElement
            } else {
                remainingChild = remainingChild.minusKey(element.key)
                acc + element.moveToChild(childElement)
            }
        }
    }
    if (childHasCopyable) {
        remainingChild = remainingChild.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            if (element is ContextElementCopier) acc + element.copyForChild()
            else acc + element
        }
    }
    // Plus lets right-hand elements replace same keys, but merged copyable keys were already
    // removed from remainingChild, so only the rest of the child's elements override base ones.
    return folded + remainingChild
}

private fun CoroutineContext.hasCopyableElement(): Boolean {
    return fold(false) { acc, element ->
        acc || element is ContextElementCopier
    }
}

fun CoroutineContextHolder.newCoroutineContext(addedContext: CoroutineContext): CoroutineContext {
    val combinedContext = mergeContexts(this.coroutineContext, addedContext, true)
    val result =
        if (CoroutineDebug.isDebugEnabled()) combinedContext + CoroutineId(CoroutineDebug.coroutineIdCounter().incrementAndGet()) else combinedContext
    // The default scheduler is added only when the context has no interceptor; result already
    // carries the debug id if one was added.
    return if (combinedContext !== SchedulerHolder.getDefault() && combinedContext[ContinuationInterceptor.Key] == null) result +
        SchedulerHolder.getDefault() else result
}

fun updateThreadContext(
    context: Continuation<*>,
    countOrElement: CoroutineContext,
    oldValue: Any?
): ThreadLocalCoroutine<*>? {
    // Returns null unless the continuation is a stack frame and the context carries
    // ThreadContextMarker.
    if (context !is CoroutineStackFrame) return null
    if (countOrElement[ThreadContextMarker.key] == null) return null
    return findStackTraceFrame(context)?.also { it.saveContext(countOrElement, oldValue) }
}

// Walks up the caller frames to the nearest ThreadLocalCoroutine; a BlockingCoroutine ends the search.
fun findStackTraceFrame(context: CoroutineStackFrame): ThreadLocalCoroutine<*>? {
    var currentFrame: CoroutineStackFrame = context
    while (true) {
        // The start frame is tested for BlockingCoroutine before moving up, but only the caller
        // frames are tested for ThreadLocalCoroutine.
        if (currentFrame is BlockingCoroutine) return null
        currentFrame = currentFrame.callerFrame ?: return null
        if (currentFrame is ThreadLocalCoroutine<*>) {
            return currentFrame
        }
    }
}

fun getCoroutineName(context: CoroutineContext): String? {
    if (!CoroutineDebug.isDebugEnabled()) {
        return null
    }
    val id = context[CoroutineId.key]?.id ?: return null
    val name = context[CoroutineName.key]?.name ?: "coroutine"
    // With debug on, id 7 and no CoroutineName, this gives coroutine#7.
    return "$name#$id"
}
