/*
 * Base for event loops whose worker thread is woken by parking and unparking. wakeThread does
 * nothing on that thread itself; otherwise it passes the thread to the InstanceHolder instance if
 * present, or unparks it.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

/**
 * 스레드 파킹을 활용하는 루프
 */
abstract class ThreadParkingLoop : AbstractEventLoop() {
    protected abstract fun getThread(): Thread
    protected open fun scheduleDelayed(
        time: Long,
        task: TaskQueue2.DelayedTask
    ) {
        // Delayed tasks go through MainDispatcher's handler rather than this loop's thread.
        val handler = MainDispatcher.handler
        handler.postDelayed(time, task)
    }

    protected fun wakeThread() {
        val thread = getThread()
        if (Thread.currentThread() != thread) {
            val bridge = InstanceHolder.getInstance()
            if (bridge != null) {
                bridge.setOwner(thread)
            } else {
                LockSupport.unpark(thread)
            }
        }
    }
}
