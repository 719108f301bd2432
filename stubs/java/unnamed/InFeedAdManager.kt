// Stand-in for the in-feed ad SDK of the template list, which no registry serves: in-feed ads are
// never enabled here, so nothing is loaded and no callback is ever called.
package unnamed

import android.app.Activity

class InFeedAdManager private constructor() {

    /** What an ad load reports back; every report is optional. */
    interface Callback

    fun loadAd(activity: Activity, categoryId: Int, callback: Callback) {
    }

    companion object {
        val instance: InFeedAdManager = InFeedAdManager()

        fun isEnabled(): Boolean = false
    }
}
