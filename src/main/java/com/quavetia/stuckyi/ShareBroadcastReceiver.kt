/*
 * Posts a ShareEvent when the share chooser reports that a component of this app's own package was
 * picked; intents without a chosen component are ignored.
 */
package com.quavetia.stuckyi

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import unnamed.EventBus
import unnamed.ShareEvent

class ShareBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val clickedComponent: ComponentName = intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT) ?: return

        if (clickedComponent.packageName == StuckyiApplication.instance().packageName) {
            EventBus.post(ShareEvent())
        }
    }
}
