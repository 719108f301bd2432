/*
 * Two-valued outcome that EpidemicLicenseResultItem reports for each channel.
 */
package com.quavetia.stuckyi.data.api.model.epidemic

import androidx.annotation.Keep

@Keep
enum class Status {
    SUCCESS, ERROR
}
