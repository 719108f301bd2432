/*
 * Computes a process-wide notch height once, on first use of the object. Below Android P it picks
 * a vendor checker by a case-insensitive manufacturer match and copies the status bar height if
 * that checker reports a notch. On P and later, or for other manufacturers, the height stays 0.
 * CutoutView adds it to its own height.
 */
package com.quavetia.stuckyi.common.view.cutout

import android.os.Build
import com.quavetia.stuckyi.common.component.util.DisplayUtil

object CutoutHelper {
    /**
     * Readable everywhere but written only in init, either as the status bar height or left at 0.
     */
    var notchHeight = 0
        private set

    init {
        // Vendor specific notch detection for devices below Android P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            when {
                Build.MANUFACTURER.equals("OPPO", true) -> {
                    if (OppoNotchChecker().hasNotch()) {
                        notchHeight = DisplayUtil.getStatusBarHeight()
                    }
                }
                Build.MANUFACTURER.equals("VIVO", true) -> {
                    if (VivoNotchChecker().hasNotch()) {
                        notchHeight = DisplayUtil.getStatusBarHeight()
                    }
                }
                Build.MANUFACTURER.equals("huawei", true) -> {
                    if (HuaweiNotchChecker().hasNotch()) {
                        notchHeight = DisplayUtil.getStatusBarHeight()
                    }
                }
                Build.MANUFACTURER.equals("Xiaomi", true) -> {
                    if (XiaomiNotchChecker().hasNotch()) {
                        notchHeight = DisplayUtil.getStatusBarHeight()
                    }
                }
            }
        }
    }
}
