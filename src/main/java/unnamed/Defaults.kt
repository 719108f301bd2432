package unnamed

abstract class Defaults {
  interface Listener : AdBannerManager.Listener {
  }

  interface Callback {
  }

  companion object {
    /**
     * This is always false.
     */
    val isEnabled: Boolean get() = false

    /**
     * No ad is ever shown, so no screen needs to refresh one.
     */
    fun shouldRefreshAd(): Boolean = false

    /**
     * JvmField exposes this as a plain static field to Java callers.
     */
    @JvmField
    val sharedInstance = NoOpAdHandler()

    /**
     * In-feed ad views kept by ad position; no ad is ever loaded, so it stays empty.
     */
    val cache: MutableMap<Int, android.view.View> = mutableMapOf()
  }
}
