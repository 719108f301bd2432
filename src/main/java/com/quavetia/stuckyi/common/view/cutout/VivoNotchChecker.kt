package com.quavetia.stuckyi.common.view.cutout

class VivoNotchChecker {

    // Notch detection is not performed for this vendor
    fun hasNotch(): Boolean {
        // Always false, so CutoutHelper leaves notchHeight at 0 on these devices.
        var ret = false

        return ret
    }
}
