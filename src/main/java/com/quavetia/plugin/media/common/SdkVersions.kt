/*
 * Checks the API level: exactly 23, 27 or lower, or 29 and up.
 */
package com.quavetia.plugin.media.common

import android.os.Build

object SdkVersions {
    val isMarshmallow: Boolean
        get() = Build.VERSION.SDK_INT == Build.VERSION_CODES.M

    val isAndroidOreoOrEarlier: Boolean
        get() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1


    val isAndroid10OrLater: Boolean
        get() = Build.VERSION.SDK_INT > Build.VERSION_CODES.P

}
