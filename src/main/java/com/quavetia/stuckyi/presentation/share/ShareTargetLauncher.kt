/*
 * Sends shared content to another app through an ACTION_SEND intent. The intent carries the MIME
 * type, an optional target package and URI read/write grants, then the shareLayerType adds the
 * payload before the activity starts.
 */
package com.quavetia.stuckyi.presentation.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

/**
 * 分享行为接口
 */
interface ShareTargetLauncher {
    fun shareData(activity: Activity, shareTargetInfo: ShareTargetInfo, packageName: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
            .apply {
                type = shareTargetInfo.mimeType
                setPackage(packageName)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }

        shareTargetInfo.shareLayerType.putShareData(shareIntent, shareTargetInfo)

        try {
            activity.startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
