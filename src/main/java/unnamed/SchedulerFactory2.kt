/*
 * Wraps the calling thread in a ThreadScheduler, returned as an AbstractEventLoop.
 */
package unnamed

object SchedulerFactory2 {
    /**
     * JvmStatic exposes the factory as a static method to Java callers.
     */
    @JvmStatic
    fun createCurrentThreadScheduler(): AbstractEventLoop = ThreadScheduler(Thread.currentThread())
}
