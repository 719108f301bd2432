/*
 * Callback contract for receiving an updated duration as a Long.
 */
package com.quavetia.stuckyi.statistics

interface DurationListener {
    fun updateDuration(duration: Long)
}
