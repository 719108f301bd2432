/*
 * Wraps a failure cause with a handled flag that can be set once, atomically, from any thread.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

//失败状态类
open class CompletionState(
        //失败原因
        @JvmField val cause: Throwable,
        handled: Boolean = false
) {
    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    val isHandled: Boolean get() = _handled != 0

    /**
     * Returns true only for the first caller that moves the flag from 0 to 1; every later call
     * returns false.
     */
    fun markHandled(): Boolean = HANDLED_UPDATER.compareAndSet(this, 0, 1)

    override fun toString(): String = "${getClassSimpleName(this)}[$cause]"

    companion object {
        private val HANDLED_UPDATER: AtomicIntegerFieldUpdater<CompletionState> =
                AtomicIntegerFieldUpdater.newUpdater(CompletionState::class.java, "_handled")

    }

}
