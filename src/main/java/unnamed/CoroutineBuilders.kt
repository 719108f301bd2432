/*
 * Forwards coroutine builder calls unchanged to CoroutineBuildersCommon and
 * CoroutineBuildersBlocking; @JvmStatic makes each a static method on the object, callable from
 * Java. Async, launch and runBlocking each come in a typed form and a Default form. The Default
 * form takes a nullable context, an untyped Function2 block, and an Int mask plus marker, all
 * passed through untouched. withContextTask has only the typed form.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object CoroutineBuilders {

    /** [CoroutineBuildersCommon.async] 에 위임, 결과를 [DeferredJob] 으로 반환 */
    @JvmStatic
    fun <T> CoroutineContextHolder.launchAsync(
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineContextHolder.() -> T
    ): DeferredJob<T> {
        // The receiver holder is passed as the first argument, so the new coroutine is tied to
        // this holder.
        return CoroutineBuildersCommon.async(this, context, start, block)
    }

    /** 기본 인자 마스크와 함께 [CoroutineBuildersCommon.asyncDefault] 에 위임 */
    @JvmStatic
    fun CoroutineContextHolder.launchAsyncDefault(
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: Function2<*, *, *>,
        mask: Int,
        marker: Any?
    ): DeferredJob<*> {
        // The result is DeferredJob<*>, since the untyped block leaves the value type unknown
        // here.
        return CoroutineBuildersCommon.asyncDefault(this, context, start, block, mask, marker)
    }

    /** [CoroutineBuildersCommon.launch] 에 위임, [Job] 반환 */
    @JvmStatic
    fun CoroutineContextHolder.launchJob(
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineContextHolder.() -> Unit
    ): Job {
        return CoroutineBuildersCommon.launch(this, context, start, block)
    }

    /** 기본 인자 마스크와 함께 [CoroutineBuildersCommon.launchDefault] 에 위임 */
    @JvmStatic
    fun CoroutineContextHolder.launchJobDefault(
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: Function2<*, *, *>,
        mask: Int,
        marker: Any?
    ): Job {
        return CoroutineBuildersCommon.launchDefault(this, context, start, block, mask, marker)
    }

    /** 현재 스레드를 블로킹하며 [CoroutineBuildersBlocking.runBlocking] 에 위임 */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun <T> runBlockingTask(
        context: CoroutineContext,
        block: suspend CoroutineContextHolder.() -> T
    ): T {
        // Returns whatever the block returns, once it completes on the calling thread.
        return CoroutineBuildersBlocking.runBlocking(context, block)
    }

    /** 기본 인자 마스크와 함께 [CoroutineBuildersBlocking.runBlockingDefault] 에 위임 */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun runBlockingTaskDefault(
        context: CoroutineContext?,
        block: Function2<*, *, *>,
        mask: Int,
        marker: Any?
    ): Any? {
        // The result comes back as Any? and the caller must cast it.
        return CoroutineBuildersBlocking.runBlockingDefault(context, block, mask, marker)
    }

    /** [CoroutineBuildersCommon.withContext] 에 위임 */
    @JvmStatic
    suspend fun <T> withContextTask(
        context: CoroutineContext,
        block: suspend CoroutineContextHolder.() -> T
    ): T {
        // As a suspend function this can only run inside a coroutine; no receiver holder is
        // needed.
        return CoroutineBuildersCommon.withContext(context, block)
    }
}
