package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

/**
 * How the engine applies a beauty item.
 */
@Keep
enum class RenderType {
    DISTORTION,
}
