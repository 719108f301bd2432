package unnamed

/**
 * The app coming to the foreground (its first activity started) and going to the background (its
 * last activity stopped). Callers know the two events under either pair of names.
 */
interface ActivityLifecycleCallbacks {
    fun onStarted() {}

    fun onStopped() {}

    fun onForeground() {}

    fun onBackground() {}
}
