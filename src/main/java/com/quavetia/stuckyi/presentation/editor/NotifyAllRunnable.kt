package com.quavetia.stuckyi.presentation.editor

/**
 * Notifies lock monitor when condition is true
 */
class NotifyAllRunnable(
    private val shouldNotify: Boolean,
    private val lock: Any
) : () -> Unit {
    override fun invoke() {
        if (shouldNotify) {
            // notifyAll requires holding the lock's monitor, hence the synchronized block.
            synchronized(lock) { (lock as java.lang.Object).notifyAll() }
        }
    }
}
