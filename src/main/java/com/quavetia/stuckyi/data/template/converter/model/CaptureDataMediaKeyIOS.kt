/*
 * Wraps the detail parameters holding a captured asset's local identifier.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CaptureDataMediaKeyIOS(
    val detailParams: CaptureDataDetailParamsIOS
)
