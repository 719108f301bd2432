package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * What a clip on a track shows: a plain media, a still image made into a segment, or a cut-out.
 * iosValue is the code a template stores for it.
 */
@Keep
enum class TrackContentTargetType(val iosValue: Int) {
    NORMAL(0),
    IMAGE_SEG(1),
    CUTOFF(2),
}
