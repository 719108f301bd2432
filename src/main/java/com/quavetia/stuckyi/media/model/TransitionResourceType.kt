package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

/**
 * Where a transition's resources come from: shipped with the app or downloaded.
 */
@Keep
enum class TransitionResourceType {
    LOCAL,
    REMOTE,
}
