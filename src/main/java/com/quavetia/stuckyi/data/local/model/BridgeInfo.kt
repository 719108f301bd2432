package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

/**
 * A row of the BridgeInfo table: the version of a bridge's content that is downloaded.
 */
@Keep
data class BridgeInfo(
    val bridgeId: Long,
    var downloadedVersion: Long = 0
)
