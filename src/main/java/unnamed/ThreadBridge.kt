/*
 * Declares eight abstract operations and no state or logic, so every behavior comes from a
 * subclass.
 */
package unnamed

abstract class ThreadBridge {
    abstract fun getNanoTime(): Long
    abstract fun waitUntil(obj: Any, deadline: Long)
    abstract fun park()
    abstract fun unpark()
    abstract fun yieldThread()
    abstract fun setOwner(thread: Thread)
    abstract fun interruptCheck()
    abstract fun wrapTask(task: Runnable): Runnable
}
