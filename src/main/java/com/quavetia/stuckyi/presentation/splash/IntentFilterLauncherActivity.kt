/*
 * Launch screen for share intents: send and send-multiple actions go straight to the home screen
 * carrying the incoming intent, and any other action falls back to the timed splash flow.
 */
package com.quavetia.stuckyi.presentation.splash

import android.content.Intent
import android.os.Bundle
import com.quavetia.stuckyi.presentation.home.HomeActivity
import unnamed.EventTracker.EventType as AnalyticsEventType

class IntentFilterLauncherActivity : SplashActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analyticsExecutor.logEvent(AnalyticsEventType.GALLERY_SHARE_LAUNCH)
    }

    override fun scheduleLaunch(now: Long) {
        when(intent?.action) {
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE ->
                HomeActivity.startWithIntent(this, intent!!)
                    .also {
                        // Closes this screen right after handing the intent over, so the splash
                        // delay never runs for shares.
                        finish()
                    }

            else -> super.scheduleLaunch(now)
        }
    }
}
