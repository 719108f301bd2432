/*
 * Gives the UI access to AudioRepository's epidemic account and license operations and sends
 * analytics events through AnalyticsDispatcher. Both dependencies are field-injected after
 * construction, so no method may run before injection has finished. Account reads and writes are
 * passed per platform straight to the repository, and requestLicenses returns the repository's
 * Flowable unchanged. logAddAccount reads every platform's saved accounts at call time, so it
 * reports the state after any earlier saveAccounts call.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel.Platform
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicLicenseResult
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.AudioRepository
import unnamed.EventTracker
import io.reactivex.Flowable
import javax.inject.Inject

class EpidemicViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    /**
     * A lateinit field read before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var audioRepository: AudioRepository
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Returns the repository's epidemic account state as an Int; it is not the size of any single
     * platform's account set.
     */
    fun getCount(): Int = audioRepository.getEpidemicAccountState()

    fun getAccounts(platform: Platform): Set<String> = audioRepository.getEpidemicAccounts(platform)

    fun requestLicenses(channels: List<EpidemicChannel>, recordingIds: List<String>): Flowable<EpidemicLicenseResult> {
        return audioRepository.fetchEpidemicLicense(channels, recordingIds)
    }

    /**
     * Builds a parameter such as "a(2),b(0)" from each platform's stat and its saved-account
     * count, in Platform.values() order.
     */
    fun logAddAccount() {
        analyticsExecutor.logEvent(
            eventType = EventTracker.EventType.EPIDEMIC_ADD_ACCOUNT,
            param = AnalyticsParam(
                epidemicPlatformAndCount = Platform.values().foldIndexed(StringBuilder()) { index, builder, platform ->
                    builder
                        .append(platform.stat)
                        .append("(").append(
                            audioRepository.getEpidemicAccounts(platform).size
                        ).append(")")
                    // A comma is added only between entries; the entry at index size - 1 gets
                    // none, so there is no trailing comma.
                    if (index != Platform.values().size - 1) builder.append(",")
                    // The same builder is returned on each step, so the fold accumulates into one
                    // StringBuilder.
                    builder
                }.toString()
            )
        )
    }

    fun logExportVideo() {
        analyticsExecutor.logEvent(EventTracker.EventType.EPIDEMIC_EXPORT_VIDEO)
    }

    fun saveAccounts(accounts: Set<String>, platform: Platform) {
        return audioRepository.setEpidemicAccounts(accounts, platform)
    }

    /**
     * The model belongs to the activity (EpidemicAccountModule); the account screen runs its
     * clean-up when it goes away.
     */
    fun clear() = onCleared()
}
