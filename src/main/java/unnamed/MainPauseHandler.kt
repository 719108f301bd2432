/*
 * Reports the end of the "Main" page to TalkingData, throwing IllegalArgumentException when the
 * param has no context.
 */
package unnamed

import com.tendcloud.tenddata.TalkingDataSDK

object MainPauseHandler {
    fun trackPageEnd(it: AnalyticsParam) {
        val context = it.context ?: throw IllegalArgumentException("context required")
        TalkingDataSDK.onPageEnd(context, "Main")
    }
}
