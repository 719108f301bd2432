package com.quavetia.stuckyi.presentation.setting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.local.CommonPrefs
import javax.inject.Inject
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker.EventType

/**
 * The settings screen's state and logging: the watermark switch reads and writes the stored
 * preference, and each row's tap is logged under its own event.
 */
class SettingViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var commonPrefs: CommonPrefs

    fun logEpidemicAccountClick() {
        analyticsExecutor.logEvent(EventType.EPIDEMIC_MANAGE_ACCOUNT)
    }

    fun logHelpClick() {
        analyticsExecutor.logEvent(EventType.SETTING_HELP_CLICK)
    }

    fun logUsageClick() {
        analyticsExecutor.logEvent(EventType.SETTING_TERM_CLICK)
    }

    fun logPrivacyClick() {
        analyticsExecutor.logEvent(EventType.SETTING_PRIVACY_CLICK)
    }

    fun logOpenSourceClick() {
        analyticsExecutor.logEvent(EventType.SETTING_OPENSOURCE_CLICK)
    }

    fun isWaterMarkEnabled(): Boolean = commonPrefs.getUseWaterMark().get()

    /**
     * Each tap flips the stored watermark setting and logs the new state.
     */
    fun onWaterMarkSwitchClicked() {
        val enabled = !isWaterMarkEnabled()
        commonPrefs.getUseWaterMark().set(enabled)
        analyticsExecutor.logEvent(EventType.SETTING_WATERMARK, AnalyticsParam(enable = enabled))
    }

    fun onLocalPushSettingChanged(isOn: Boolean) {
        analyticsExecutor.logEvent(EventType.SETTING_LOCAL_PUSH, AnalyticsParam(enable = isOn))
    }
}
