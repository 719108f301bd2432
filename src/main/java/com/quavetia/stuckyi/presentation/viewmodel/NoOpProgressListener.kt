/*
 * Progress listener that accepts every stage and fraction and does nothing with them.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.ProgressStage

internal object NoOpProgressListener : (ProgressStage, Float) -> Unit {
    override fun invoke(stage: ProgressStage, fraction: Float) {
    }
}
