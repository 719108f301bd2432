/*
 * Wakes every thread waiting on the given lock object.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

internal class NotifyLock(private val lock: Any) : (() -> Unit) {
    override fun invoke() {
        notifyWaiters()
    }

    fun notifyWaiters() {
        // notifyAll needs the lock's monitor, hence the synchronized block.
        synchronized(lock) {
            (lock as java.lang.Object).notifyAll()
        }
    }
}
