/*
 * Turns on remove-on-cancel for a ScheduledThreadPoolExecutor through reflection. The helper
 * returns true only when the executor has that type and the reflective call succeeds.
 */
@file:JvmName("ExecutorCompat")

package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Looked up once when the file loads. It is null if the lookup fails, and then every call returns
 * false.
 */
private val setRemoveOnCancelPolicyMethod =
    runCatching { ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.java) }
        .getOrNull()

fun trySetRemoveOnCancelPolicy(executor: Executor): Boolean {
    return runCatching {
        val scheduledThreadPoolExecutor = executor as? ScheduledThreadPoolExecutor ?: return false
        val method = setRemoveOnCancelPolicyMethod ?: return false
        method.invoke(scheduledThreadPoolExecutor, true)
        true
    }.getOrElse { false }
}
