package unnamed

import java.util.concurrent.Executor

/**
 * Converts an instance of [Executor] to the implementation of [CoroutineDispatcher].
 */
public fun Executor.from(): CoroutineDispatcher = (this as? CoroutineExecutor)?.dispatcher ?: ExecutorDispatcher(this)
