/*
 * Admits the first maxCount tryAcquire calls through an atomic counter; refused calls still
 * increment it, and only reset reopens admission.
 */
package com.quavetia.plugin.media.codec.decoder

import java.util.concurrent.atomic.AtomicInteger

class ConcurrencyLimiter(maxCount: Int) {
    private val counter = AtomicInteger(0)
    private var maxCount = maxCount

    fun tryAcquire(): Boolean {
        return counter.getAndIncrement() < maxCount
    }

    fun reset() {
        counter.set(0)
    }
}
