package com.quavetia.plugin.media.model.component

import androidx.annotation.Keep

/**
 * Where a trim is expressed: drawn into the video by a drawer, shown as a view over it, or not at
 * all.
 */
@Keep
enum class TrimExpressionType {
    NONE,
    DRAWER,
    VIEW,
}
