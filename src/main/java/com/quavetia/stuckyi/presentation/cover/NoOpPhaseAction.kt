/*
 * Callback that ignores both the Long value and the download phase.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.data.local.model.DownloadPhase

internal object NoOpPhaseAction : (Long, DownloadPhase) -> Unit {
    override fun invoke(value: Long, phase: DownloadPhase) {}
}
