/*
 * Counts decode failures and tells the caller when to recover. onDecodeResult records each result
 * code, and tryRecover runs onRecover and clears both counters once a threshold is crossed.
 */
package com.quavetia.plugin.media.codec.decoder

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

 internal class RecoveryController {
    private val TAG = this.javaClass.simpleName
    private var failureCount = 0
    private var burstCount = 0
    private var succeeded = AtomicBoolean(false)
    private var maxFailures = 10

    fun setMaxFailures(maxFailures: Int) {
        this.maxFailures = maxFailures
    }

    /**
     * 检查恢复
     */
    fun tryRecover(result: Int, onRecover: (() -> Unit)? = null): Boolean {
        // Recovery needs burstCount above maxFailures (11 with the default) or more than 30
        // negative results since the last non-negative one. reset does not clear failureCount.
        if (burstCount > maxFailures || failureCount > 30) {
            Log.d(TAG, "recovery decoder")
            onRecover?.invoke()
            burstCount = 0
            failureCount = 0
            return true
        } else if (succeeded.get()) burstCount++
        return false
    }

    fun reset() {
        succeeded.set(false)
        burstCount = 0
    }

    fun onDecodeResult(result: Int) {
        // -2 sets succeeded yet still increments failureCount.
        succeeded.set(result == -2 || result >= 0)
        if (result >= 0) {
            burstCount = 0
            failureCount = 0
        } else failureCount++
    }
}
