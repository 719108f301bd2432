package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart

/**
 * Blocks the calling thread until the coroutine completes, which is why InterruptedException is
 * declared.
 */
@Throws(InterruptedException::class)
internal fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineContextHolder.() -> T): T {
    val currentThread = Thread.currentThread()
    val contextInterceptor = context[ContinuationInterceptor]
    val eventLoop: EventLoop?
    val newContext: CoroutineContext
    // Without an interceptor, the thread-local event loop becomes the dispatcher, so the coroutine
    // runs on the blocked thread.
    if (contextInterceptor == null) {
        // create or use private event loop if no dispatcher is specified
        eventLoop = ThreadLocalEventLoop.eventLoop
        newContext = CoroutineContextUtils.newCoroutineContext(EmptyContextHolder, context + eventLoop)
    } else {
        // See if context's interceptor is an event loop that we shall use
        // or take an existing thread-local event loop if present to avoid blocking it (but don't create one)
        eventLoop = (contextInterceptor as? EventLoop)?.takeIf { it.shouldBeProcessedFromContext() }
            ?: ThreadLocalEventLoop.eventLoopOrNull
        newContext = CoroutineContextUtils.newCoroutineContext(EmptyContextHolder, context)
    }
    // 创建runBlocking协程
    val coroutine = BlockingCoroutine<T>(newContext, currentThread, eventLoop)
    // 启动这个协程
    coroutine.startCoroutine(CoroutineStart.DEFAULT, coroutine, block)
    // 阻塞当前线程，等待协程返回值
    return coroutine.joinBlocking()
}
