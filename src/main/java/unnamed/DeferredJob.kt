/*
 * A Job carrying a result, read by suspending in await or through completed.
 */
package unnamed

public interface DeferredJob<out T> : Job {
    public suspend fun await(): T
    public val completed: T
}
