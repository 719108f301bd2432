/*
 * Opens another app through a view intent whose URI is picked from the from key; only "zaizai" has
 * a mapping, and when no app can handle the intent the exception is caught and its stack trace
 * printed.
 */
package com.quavetia.stuckyi.data.scheme

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object ZepetoLauncher {
    fun openZepetoScheme(from: String, context: Context) {
        try {
            val scheme = when (from) {
                "zaizai" -> "zepeto-cn://zaizai"
                else -> ""
            }
            val uri = Uri.parse(scheme)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // 해당 scheme 을 처리할 수 있는 앱이 없는 경우 예외처리
        }
    }
}
