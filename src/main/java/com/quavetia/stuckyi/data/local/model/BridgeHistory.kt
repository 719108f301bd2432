package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

/**
 * A row of the bridgeHistory table: the bridge used and when. mId is stored in the id column.
 */
@Keep
data class BridgeHistory(
    val mId: Long,
    val timeStamp: Long
)
