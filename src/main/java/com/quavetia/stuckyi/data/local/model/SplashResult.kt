/*
 * Models a splash popup and its display limits. schemeUri chooses link or scheme by linkType.
 * updateAndCheckAvailable tests seenCount against displayCount, and for a daily or weekly period
 * it first resets the counters in place once that period has passed.
 */
package com.quavetia.stuckyi.data.local.model

import android.net.Uri
import androidx.annotation.Keep
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import unnamed.DateUtil

@Keep
data class SplashResult(
    val id: Long = -1,
    val link: String?,
    val linkType: LinkType?,
    val message: String?,
    val popupResource: PopupResource?,
    val scheme: String?,
    val title: String?,
    var type: PopupType?,
    val displayCount: Int?,
    val displayDuration: Int?,
    var seenCount: Int?,
    var firstSeenTime: Long?,
    var lastSeenTime: Long?,
    val displayCountPeriod: String?
) {
    /**
     * False when scheme is null; otherwise true only if scheme contains landing= followed by
     * HostSchemeRouter.One.
     */
    val isStylePopup: Boolean get() = scheme?.contains("landing=${HostSchemeRouter.One}") ?: false

    fun schemeUri(): Uri? = linkType?.let {
        when (it) {
            // Empty link or scheme strings give null rather than an empty Uri, and any other link
            // type, or a null one, also gives null.
            LinkType.EXTERNAL -> link?.ifEmpty { null }?.let(Uri::parse)
            LinkType.IN_APP -> scheme?.ifEmpty { null }?.let(Uri::parse)
            else -> null
        }
    }

    fun updateAndCheckAvailable(): Boolean {
        // Null displayCount becomes 0 and null seenCount becomes -1, so an unseen popup passes
        // even with displayCount 0, since 0 <= -1 is false.
        val latestDisplayCount = displayCount ?: 0
        var latestSeenCount = seenCount ?: -1
        val latestFirstSeenTime = firstSeenTime ?: 0

        if (displayCountPeriod == null) {
            // A displayCount of -1 means unlimited.
            if (latestDisplayCount != -1 && latestDisplayCount <= latestSeenCount) {
                return false
            }
        } else {
            val currentTime = System.currentTimeMillis()
            val daysElapsed = DateUtil.daysSince(latestFirstSeenTime)

            when (displayCountPeriod) {
                "D" -> {
                    // 1일 초과 시 시작시간 및 seenCount 리셋
                    if (daysElapsed > 0) {
                        // Resets both the stored counters and the local copy so the check below
                        // sees 0; e.g. displayCount 1 with seenCount 1 from an earlier day passes
                        // again.
                        seenCount = 0
                        firstSeenTime = currentTime
                        lastSeenTime = currentTime
                        latestSeenCount = 0
                    }

                    if (latestDisplayCount != -1 && latestDisplayCount <= latestSeenCount) {
                        return false
                    }
                }
                "W" -> {
                    // 7일 이상 지나면 시작시간 및 seenCount 리셋
                    if (daysElapsed > 6) {
                        // Resets only once daysElapsed reaches 7; daysElapsed 6 keeps the old
                        // count.
                        seenCount = 0
                        firstSeenTime = currentTime
                        lastSeenTime = currentTime
                        latestSeenCount = 0
                    }

                    if (latestDisplayCount != -1 && latestDisplayCount <= latestSeenCount) {
                        return false
                    }
                }
                else -> {
                    // 알수없는 단위는 seenCount 리셋 없이 검사
                    if (latestDisplayCount != -1 && latestDisplayCount <= latestSeenCount) {
                        return false
                    }
                }
            }
        }

        return true
    }
}
