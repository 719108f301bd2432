package unnamed

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

/**
 * The ad facade the screens call. No ad SDK is part of the app: ads are never enabled, never
 * loaded and never shown, and the shared instance is NoOpAdHandler.
 */
abstract class AdBannerManager {

    interface Listener

    interface Callback

    abstract fun initialize(application: Application, deviceLevel: String)

    abstract fun showSplash(container: ViewGroup, activity: Activity, listener: Listener)

    abstract fun showInterstitial(container: ViewGroup, activity: Activity, listener: Listener)

    abstract fun showBanner(container: ViewGroup, activity: Activity, listener: Listener)

    abstract fun showReward(activity: Activity, type: Int, listener: Listener)

    abstract fun showOpenAd(activity: Activity, callback: Callback?)

    abstract fun onStart()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStop()

    abstract fun onDestroy()

    /**
     * Puts a banner into the container; without an activity nothing is shown.
     */
    fun show(container: ViewGroup, activity: Activity?, listener: Listener) {
        activity ?: return
        showBanner(container, activity, listener)
    }

    fun release() {
    }

    fun destroy() {
        onDestroy()
    }

    companion object {
        val isEnabled: Boolean
            get() = false

        @JvmField
        val sharedInstance: AdBannerManager = NoOpAdHandler()

        val bannerLoader: AdBannerManager
            get() = sharedInstance

        @JvmStatic
        fun isAdEnabled(): Boolean = isEnabled

        @JvmStatic
        fun isAdLoaded(): Boolean = false
    }
}
