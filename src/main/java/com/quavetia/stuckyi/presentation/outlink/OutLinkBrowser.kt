/*
 * Defines how a channel link is opened. The default opens the link in the channel's own app when
 * that app's package is enabled, and otherwise in the in-app web view. A missing target activity
 * is logged, not thrown.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.core.content.ContextCompat
import unnamed.DeviceDetails

interface OutLinkBrowser {
    fun browseOutLinkChannel(context: Context, outLinkChannelType: OutLinkChannelType, channelUrl: String)

    object DefaultBrowser {
        fun browse(outLinkBrowser: OutLinkBrowser, context: Context, outLinkChannelType: OutLinkChannelType, channelUrl: String) {
            // For example, youtube with its app enabled gets an ACTION_VIEW intent limited to that
            // package, while a disabled or missing app falls back to the web view.
            val intent = if (DeviceDetails.isPackageEnabled(context, outLinkChannelType.packageName)) {
                outLinkChannelType.getAppLinkIntent(outLinkChannelType.packageName, channelUrl)
            } else {
                outLinkChannelType.getWebViewIntent(context, outLinkChannelType.name, channelUrl)
            }

            try {
                ContextCompat.startActivity(context, intent, null)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
