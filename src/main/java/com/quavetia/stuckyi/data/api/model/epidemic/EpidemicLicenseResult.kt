/*
 * Wraps an optional list of per-channel validation items; null means the field was absent.
 */
package com.quavetia.stuckyi.data.api.model.epidemic

import androidx.annotation.Keep

@Keep
data class EpidemicLicenseResult(val validationResults: List<com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResultItem>? = null)
