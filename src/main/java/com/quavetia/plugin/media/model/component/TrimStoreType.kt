package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep

/**
 * How a trim is placed on the timeline: at a time of its own, or following a media clip.
 */
@Keep
enum class TrimStoreType {
    TIME_BASE,
    MEDIA_BASE,
}
