/*
 * Carries a device token and whether push notifications are enabled.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep

@Keep
data class DeviceRequest(
    val deviceToken: String,
    val usePushNotification: Boolean
)
