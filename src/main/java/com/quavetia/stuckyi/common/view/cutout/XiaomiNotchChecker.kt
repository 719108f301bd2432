package com.quavetia.stuckyi.common.view.cutout

class XiaomiNotchChecker {

    /**
     * True only for the exact string "1". An unset property gives null, so the result is false.
     */
    fun hasNotch() = System.getProperty("ro.miui.notch") == "1"
}
