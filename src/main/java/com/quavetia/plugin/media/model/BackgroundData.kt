package com.quavetia.plugin.media.model

import androidx.annotation.Keep

/**
 * A background drawn behind a clip that does not fill the frame.
 */
@Keep
interface BackgroundData {
    val type: BackgroundType
    val id: Int
    fun copy(): BackgroundData
}
