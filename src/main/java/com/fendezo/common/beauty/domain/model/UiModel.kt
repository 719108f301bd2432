package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

/**
 * UI-facing name and thumbnail, implemented by BeautyBase, Content and Makeup.
 */
@Keep
interface UiModel {

    var displayName: String

    var thumbnail: String
}
