/*
 * Loads every FlowInterceptor registered with ServiceLoader once, at class initialization.
 * applyInterceptors wraps a channel through them in load order, and each interceptor receives the
 * previous one's result.
 */
package unnamed

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext

private val interceptors: Array<FlowInterceptor> = ServiceLoader.load(
    FlowInterceptor::class.java,
    FlowInterceptor::class.java.classLoader
).iterator().asSequence().toList().toTypedArray()

fun <T> wrapChannel(channel: SourceChannel<T>): Flow2<T> {
    return ChannelFlow(channel)
}

fun <T> applyInterceptors(channel: SourceChannel<T>, context: CoroutineContext): SourceChannel<T> {
    val initialValue: SourceChannel<T> = channel
    // With no interceptors loaded, the channel is returned unchanged.
    return interceptors.fold(initialValue) { wrapped, interceptor ->
        interceptor.intercept(wrapped, context)
    }
}
