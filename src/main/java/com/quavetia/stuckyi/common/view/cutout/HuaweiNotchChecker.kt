/*
 * Asks the vendor's HwNotchSizeUtil, loaded by reflection through the app's class loader, whether
 * the screen has a notch; any exception yields false.
 */
package com.quavetia.stuckyi.common.view.cutout

import com.quavetia.stuckyi.StuckyiApplication

class HuaweiNotchChecker {

    fun hasNotch(): Boolean {
        var ret = false
        try {
            val clazz = StuckyiApplication.getAppContext().classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = clazz.getMethod("hasNotchInScreen")
            // A null return fails the cast and also ends as false.
            ret = get.invoke(clazz) as Boolean
        } catch (e: Exception) {
            // Reflection failed, treat as no notch
        }

        return ret
    }

}
