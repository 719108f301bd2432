package com.quavetia.stuckyi.data.local.model

/**
 * NEW 배지 표시 여부 판단
 */
fun StorePackageInfo.shouldShowNewBadge(): Boolean = !hasSeen && (newBadgeExpiryTimeMillis > System.currentTimeMillis())
