/*
 * Enumerates two splash exposure modes; @Keep retains them through shrinking.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

@Keep
enum class SplashExposureType {
    IN_ORDER,
    ROLLING
}
