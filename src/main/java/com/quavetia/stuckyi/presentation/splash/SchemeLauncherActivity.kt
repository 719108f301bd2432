/*
 * Launch screen for links that carry data. A link with attribution parameters only closes this
 * screen after three seconds. Any other link goes to the router with an optional push marker. A
 * launch without data uses the normal splash timing. The timer is kept so onDestroy can cancel it.
 */
package com.quavetia.stuckyi.presentation.splash

import android.os.Bundle
import com.quavetia.stuckyi.data.scheme.SchemeHandler
import com.quavetia.stuckyi.data.scheme.SchemeRouter2
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.EventTracker.EventType as AnalyticsEventType
import unnamed.AnalyticsParam
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Maybe

class SchemeLauncherActivity : SplashActivity() {

    @Inject
    lateinit var schemeDispatcher: SchemeRouter2

    private var finishTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsExecutor.logEvent(AnalyticsEventType.DEEP_LINK, AnalyticsParam(activityRef = WeakReference(this)))
    }

    private fun onFinishTimerTick(it: Long?) {
        finish()
    }

    override fun scheduleLaunch(now: Long) {
        val uri = intent.data
        // A push id counts only if it is all digits and parses as a Long. For example, "123" logs
        // a tap with item id 123 and marks the source as "push". An id like "12a", an empty id or
        // a missing extra leaves the source null.
        val fromSource = intent.getStringExtra(KEY_PUSH_ID)
            ?.takeIf { Regex("^[0-9]*$").matchEntire(it) != null }
            ?.toLongOrNull()
            ?.also {
                analyticsExecutor.logEvent(AnalyticsEventType.SERVER_PUSH_MESSAGE_TAP, AnalyticsParam(itemId = it))
            }
            ?.run { "push" }

        if (uri != null) {
            if (schemeDispatcher.hasAppsflyerParam(uri)) {
                // Close after a short delay instead of dispatching the link here
                finishTimer = Maybe.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(::onFinishTimerTick, Throwable::printStackTrace)
            } else {
                schemeDispatcher.openHomeWithScheme(SchemeHandler(uri, fromSource))
                finish()
            }
        } else {
            super.scheduleLaunch(now)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a pending finish timer so it cannot finish a screen that is already destroyed.
        finishTimer?.dispose()
    }

    companion object {
        private const val KEY_PUSH_ID = "pushId"
    }
}
