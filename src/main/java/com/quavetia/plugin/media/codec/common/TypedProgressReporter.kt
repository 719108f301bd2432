/*
 * Takes the stage on each call instead of fixing it: each percentage becomes a ProgressSegment for
 * the given stage with scale 1/playInfos.size, e.g. 0.5 for two infos, and goes to the callback.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo

internal class TypedProgressReporter(
    private val callback: (ProgressSegment) -> Unit,
    private val playInfos: List<MediaPlayInfo>
) : (ProgressStage, Float) -> Unit {
    fun reportProgress(type: ProgressStage, percentage: Float) =
        callback(
            ProgressSegment(
                type, percentage, scale = 1F/playInfos.size
            )
        )

    override fun invoke(type: ProgressStage, percentage: Float) = reportProgress(type, percentage)
}
