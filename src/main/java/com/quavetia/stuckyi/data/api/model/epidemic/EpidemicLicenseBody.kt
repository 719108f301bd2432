/*
 * Groups a non-null list of channels with a non-null list of recording id strings.
 */
package com.quavetia.stuckyi.data.api.model.epidemic

import androidx.annotation.Keep

@Keep
data class EpidemicLicenseBody(
    val channels: List<EpidemicChannel>,
    val recordingIds: List<String>
)
