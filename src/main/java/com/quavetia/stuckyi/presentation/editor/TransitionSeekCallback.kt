/*
 * Releases the transition scene at the given timeline through the engine wrapper. A missing
 * wrapper or provider skips the call, and any exception is printed and swallowed.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.engine.EngineController

class TransitionSeekCallback(
    private val engine: EngineController,
) : (Long, Long) -> Unit {
    override fun invoke(timeline: Long, endTimeline: Long) {
        try {
            engine.glWrapper.engineWrapper
                ?.transitionSceneProvider?.releaseScene(timeline)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
