/*
 * Wraps the local identifier string of a captured asset.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CaptureDataDetailParamsIOS(
    val assetLocalIdentifier: String
)
