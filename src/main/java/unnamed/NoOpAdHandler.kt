package unnamed

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

/**
 * Shows no ads and never invokes any listener or callback, so callers waiting on one are never
 * notified. The lifecycle hooks are empty as well.
 */
class NoOpAdHandler : AdBannerManager() {
    override fun initialize(application: Application, deviceLevel: String) {
        // 아무것도 하지 않음
    }

    override fun showSplash(container: ViewGroup, activity: Activity, listener: AdBannerManager.Listener) {
        // 아무것도 하지 않음
    }

    override fun showInterstitial(container: ViewGroup, activity: Activity, listener: AdBannerManager.Listener) {
        // 아무것도 하지 않음
    }

    override fun showBanner(container: ViewGroup, activity: Activity, listener: AdBannerManager.Listener) {
        // 아무것도 하지 않음
    }

    override fun showReward(activity: Activity, type: Int, listener: AdBannerManager.Listener) {
        // 아무것도 하지 않음
    }

    override fun showOpenAd(activity: Activity, callback: AdBannerManager.Callback?) {
        // 아무것도 하지 않음
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    /**
     * Attaches the in-list banner of a picker screen to its container: no ad is shown and the
     * listener is never called.
     */
    fun attach(container: ViewGroup, activity: Activity, listener: Defaults.Listener) {
    }
}
