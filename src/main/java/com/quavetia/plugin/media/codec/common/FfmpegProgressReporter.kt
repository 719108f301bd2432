/*
 * Builds the same TRANSCODING_FFMPEG segments as FfmpegProgressRelay: the percentage with scale
 * one over the play-info count, e.g. 0.25 for four, sent to the callback.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.model.MediaPlayInfo

internal class FfmpegProgressReporter(
    private val callback: (ProgressSegment) -> Unit,
    private val playInfos: List<MediaPlayInfo>
) : (Float) -> Unit {
    fun reportProgress(percentage: Float) = callback(
        ProgressSegment(
            ProgressStage.TRANSCODING_FFMPEG, percentage, scale = 1F/playInfos.size
        )
    )

    override fun invoke(percentage: Float) = reportProgress(percentage)
}
