/*
 * Stores per-splash view tracking, with -1 or null standing for each unset value.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
data class SplashInfo(
        val id: Long = -1L,
        val noShowUntil: Long = -1L,
        val seenCount: Int? = null,
        val firstSeenTime: Long? = null,
        val lastSeenTime: Long? = null
) {

}
