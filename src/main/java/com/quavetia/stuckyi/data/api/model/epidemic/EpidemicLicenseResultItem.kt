/*
 * Pairs a channel with its validation Status; both default to null, so either may be missing.
 */
package com.quavetia.stuckyi.data.api.model.epidemic

import androidx.annotation.Keep

@Keep
data class EpidemicLicenseResultItem(val status: com.quavetia.stuckyi.data.api.model.epidemic.Status? = null, val channel: com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel? = null)
