/*
 * Serves as a two-Long callback that asks the engine's transition scene provider to release the
 * scene for `before`, ignoring `now`. A missing engineWrapper or provider skips the call, and
 * exceptions are printed, not thrown.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.stuckyi.engine.EngineController

internal class SeekTransitionLambda(
    private val engineController: EngineController
) : (Long, Long) -> Unit {
    override fun invoke(before: Long, now: Long) {
        try {
            engineController.glWrapper
                .engineWrapper
                ?.transitionSceneProvider
                ?.releaseScene(before)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
