/*
 * Renderer callbacks for capability checks, queued tasks, start, stop and integer events.
 */
package com.quavetia.stuckyi.engine

interface RenderCallback {
    fun isSupported(capability: Int): Boolean
    fun queueTask(task: Runnable)
    fun onStart()
    fun onStop()
    fun handleEvent(eventType: Int)
}
