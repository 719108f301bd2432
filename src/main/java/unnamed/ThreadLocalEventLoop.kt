package unnamed

/**
 * Holds at most one event loop per thread; [eventLoop] creates it on first request.
 */
object ThreadLocalEventLoop {
    private val threadEventLoop = ThreadLocal<AbstractEventLoop?>()

    /**
     * Reads this thread's loop without creating one.
     */
    val eventLoopOrNull: AbstractEventLoop?
        get() = threadEventLoop.get()

    /**
     * On first access, creates a current-thread scheduler and stores it for this thread.
     */
    val eventLoop: AbstractEventLoop
        get() = threadEventLoop.get()
            ?: SchedulerFactory2.createCurrentThreadScheduler().also { threadEventLoop.set(it) }

    /**
     * Clears only this thread's slot; the loop itself is not shut down.
     */
    fun resetEventLoop() {
        threadEventLoop.set(null)
    }

    fun setEventLoop(eventLoopImpl: AbstractEventLoop?) {
        threadEventLoop.set(eventLoopImpl)
    }
}
