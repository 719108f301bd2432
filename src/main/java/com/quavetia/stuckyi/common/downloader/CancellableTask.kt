/*
 * Contract for work that can be both disposed and cancelled.
 */
package com.quavetia.stuckyi.common.downloader

interface CancellableTask {
    fun dispose()
    fun cancel()
}
