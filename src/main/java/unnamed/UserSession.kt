package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: tells TextActionListeners each activity's lifecycle steps by its
 * simple class name, tells ActivityLifecycleCallbacks when the app comes to the foreground or goes
 * to the background, and state listeners the number of started activities. Nobody signs in here.
 */
class UserSession private constructor(application: Application) {

    private val listeners = mutableListOf<TextActionListener>()
    private val callbacks = mutableListOf<ActivityLifecycleCallbacks>()
    private val stateListeners = mutableListOf<(Int) -> Unit>()
    private var startedCount = 0

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                listeners.toList().forEach { it.onQuaternary(activity.javaClass.simpleName) }
            }

            override fun onActivityStarted(activity: Activity) {
                listeners.toList().forEach { it.onPrimary(activity.javaClass.simpleName) }
                startedCount++
                if (startedCount == 1) {
                    callbacks.toList().forEach {
                        it.onStarted()
                        it.onForeground()
                    }
                }
                stateListeners.toList().forEach { it(startedCount) }
            }

            override fun onActivityResumed(activity: Activity) {
                listeners.toList().forEach { it.onSecondary(activity.javaClass.simpleName) }
            }

            override fun onActivityPaused(activity: Activity) {
                listeners.toList().forEach { it.onTertiary(activity.javaClass.simpleName) }
            }

            override fun onActivityStopped(activity: Activity) {
                listeners.toList().forEach { it.onSenary(activity.javaClass.simpleName) }
                startedCount = (startedCount - 1).coerceAtLeast(0)
                if (startedCount == 0) {
                    callbacks.toList().forEach {
                        it.onStopped()
                        it.onBackground()
                    }
                }
                stateListeners.toList().forEach { it(startedCount) }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                listeners.toList().forEach { it.onQuinary(activity.javaClass.simpleName) }
            }
        })
    }

    fun registerListener(listener: TextActionListener) {
        listeners.add(listener)
    }

    fun registerCallbacks(callback: ActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    fun addListener(callback: ActivityLifecycleCallbacks) {
        registerCallbacks(callback)
    }

    fun addStateListener(listener: (Int) -> Unit) {
        stateListeners.add(listener)
    }

    fun isLoggedIn(): Boolean = false

    fun isNotificationSoundEnabled(): Boolean = true

    companion object {
        private var instance: UserSession? = null

        @JvmStatic
        fun init(application: Application) {
            if (instance == null) {
                instance = UserSession(application)
            }
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): UserSession = instance!!
    }

    /**
     * Asked from a fragment's onStop, which runs before its activity's stop reaches the count
     * above: one started activity left means the app itself is going to the background (another
     * activity on top would have started first, leaving two).
     */
    fun shouldStopPlayer(): Boolean = startedCount <= 1

    /**
     * True while no activity of the app is started (the app is in the background): the sound
     * lists start no preview then.
     */
    fun isPlaybackBlocked(): Boolean = startedCount == 0
}
