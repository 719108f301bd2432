package com.quavetia.stuckyi.common.view.cutout

class XiaomiNotchChecker {

    /**
     * True only for the exact string "1" of the system property. An unset property gives "", so the result is false.
     */
    fun hasNotch() = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, "ro.miui.notch") == "1"
}
