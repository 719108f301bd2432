/*
 * Wraps a SuspendingSender in ScopedFlowWrapper and a ValueState in FusedFlow.
 */
package unnamed

internal fun <T> SuspendingSender<T>.createAdaptedSource(): kz5<T> {
    return ScopedFlowWrapper(this, null)
}

internal fun <T> ValueState<T>.createAdaptedTarget(): oz5<T> {
    return FusedFlow(this, null)
}
