package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * What a clip on a track shows: a plain media, a still image made into a segment, or a cut-out.
 */
@Keep
enum class TrackContentTargetType {
    NORMAL,
    IMAGE_SEG,
    CUTOFF,
}
