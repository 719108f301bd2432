/*
 * Builds the body of a feedback mail with a device-info footer, and logs an analytics event when
 * feedback is sent. setPageStack must be called before sendFeedback, because the stored page stack
 * decides which event is logged and which origin goes with it.
 */
package com.quavetia.stuckyi.presentation.setting

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker.EventType
import unnamed.UserAgentBuilder

class FeedbackViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    private var pageStack: FeedbackPageStack? = null

    /**
     * The prefix is followed by four newlines and then a dashed block holding the OS release, the
     * device model, a hard-coded app version and the deviceInfo value from the injected
     * UserAgentBuilder.
     */
    fun buildBodyWithDeviceInfo(bodyPrefix: String): String {
        return bodyPrefix + "\n\n\n\n------------------------\n" +
            "*OS Version: " + Build.VERSION.RELEASE + "\n" +
            "*Device: " + Build.MODEL + "\n" +
            "*App Version: " + "233.3.0" + "\n" +
            "*DUID: " + stuckyiDeviceInfo.deviceInfo +
            "\n------------------------\n"
    }

    fun sendFeedback(type: FeedbackType) {
        // If no stack was ever set, pageStack is null, so the else branch runs and logs the
        // setting event with a null origin.
        if(pageStack is FeedbackPageStack.HelpScheme) {
            analyticsExecutor.logEvent(EventType.SCHEME_HELP_FAQ_MAIL, AnalyticsParam(type = type.key))
        } else {
            analyticsExecutor.logEvent(
                EventType.SETTING_FEEDBACK_MAIL,
                AnalyticsParam(
                    from = pageStack?.pageKey,
                    type = type.key
                )
            )
        }
    }

    fun setPageStack(stack: FeedbackPageStack) {
        this.pageStack = stack
    }

}
