/*
 * Holds per-package store badge state: the new-badge expiry time and whether it was seen. EMPTY
 * repeats the constructor defaults.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
data class StorePackageInfo(
    val id: Long = -1,
    val newBadgeExpiryTimeMillis: Long = 0,
    val hasSeen: Boolean = false,
) {
    companion object {
        val EMPTY = StorePackageInfo(
            id = -1,
            newBadgeExpiryTimeMillis = 0,
            hasSeen = false
        )
    }
}
