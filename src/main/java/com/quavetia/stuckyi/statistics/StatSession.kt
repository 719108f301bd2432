/*
 * Captures a snapshot of device and app details once, at construction. These are the model, device
 * level code, OS version, build ID, locale, SIM country, app version and a time-based session ID.
 * The context is used only inside init and is not stored. Each lookup that can fail falls back to
 * a fixed string instead of throwing. toString renders the fields as a single-line key=value
 * summary.
 */
package com.quavetia.stuckyi.statistics

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import com.linecorp.b612.android.utils.DeviceInfo
import java.util.Locale
import unnamed.Base64Utils

@Keep
class StatSession constructor(context: Context, val appId: String, val appIdForUserAgent: String, val nstatVer: Int) {
    var deviceName: String
    var deviceLevelCode: String
    var osName: String
    var osVer: String
    var buildId: String
    var locale: Locale
    /**
     * Holds the SIM country ISO code, or the literal "NULL" when it is empty or unreadable.
     */
    val coc: String

    val appVer: String
    val sessionId: String

    override fun toString(): String {
        return StringBuilder(256)
                .append(StatSession::class.java.simpleName).append("{")
                .append("deviceName").append('=').append(deviceName).append(",")
                .append("deviceLevel").append("=").append(deviceLevelCode).append(",")
                .append("osName").append('=').append("Android").append(",")
                .append("osVer").append('=').append(osVer).append(",")
                .append("buildId").append('=').append(buildId).append(",")
                .append("locale").append('=').append(locale).append(",")
                .append("coc").append('=').append(coc).append(",")
                .append("userId").append(",")
                .append("sessionId").append('=').append(sessionId).append(",")
                .append("appId").append('=').append(appId).append(",")
                .append("appIdForUserAgent").append('=').append(appIdForUserAgent).append(",")
                .append("appVer").append('=').append(appVer).append(",")
                .append("nstatVer").append('=').append(nstatVer)
                .append('}')
                .toString()
    }

    /**
     * Falls back to "1.0" when the package lookup throws. A null versionName also lands here,
     * because assigning it to a non-null String throws a NullPointerException.
     */
    private fun getAppVersion(context: Context): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val versionName: String = packageInfo.versionName
                return versionName
            } catch (e: Exception) {

            }

            return "1.0"
        }

    /**
     * An empty ISO code, a null one (the NPE is caught), or a failed service cast all yield
     * "NULL".
     */
    private fun getCoc(context: Context): String {
            var coc = "NULL"
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                coc = tm.simCountryIso
                if (coc == "") {
                    coc = "NULL"
                }
            } catch (e: Exception) {

            }

            return coc
        }

    init {
        deviceName = Build.MODEL
        // Upper-cased with Locale.ENGLISH, so the result does not depend on the device's own
        // locale rules.
        deviceLevelCode = DeviceInfo.getDeviceLevel().code.uppercase(Locale.ENGLISH)
        osName = "Android"
        osVer = Build.VERSION.RELEASE
        buildId = Build.ID
        // Read only once, so later locale changes on the device are not reflected here.
        locale = context.resources.configuration.locale
        coc = getCoc(context)
        // The session ID depends only on the creation time in milliseconds, passed as decimal text
        // to Base64Utils.encodeBase64.
        sessionId = Base64Utils.encodeBase64(System.currentTimeMillis().toString())
        appVer = getAppVersion(context)
    }
}
