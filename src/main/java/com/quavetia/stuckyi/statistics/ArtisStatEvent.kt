/*
 * Carries one statistics event: area, action, optional id, and creation time in milliseconds and
 * seconds.
 */
package com.quavetia.stuckyi.statistics

import androidx.annotation.Keep

@Keep
open class ArtisStatEvent(var area: String, var action: String = "", var gdid: String? = null,
                                 val timestamp: Long = System.currentTimeMillis()) {

    /**
     * Whole seconds, truncated: 1700000000999 ms gives 1700000000.
     */
    val utcTimestamp : Long = (timestamp / 1000)

}
