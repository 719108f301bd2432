/*
 * Reports the start of the "Main" page to TalkingData, throwing IllegalArgumentException when the
 * param has no context.
 */
package unnamed

import com.tendcloud.tenddata.TalkingDataSDK

object MainResumeHandler {
    fun trackPageBegin(it: AnalyticsParam) {
        val context = it.context ?: throw IllegalArgumentException("context required")
        TalkingDataSDK.onPageBegin(context, "Main")
    }
}
