/*
 * Reports a notch when the package manager lists the vendor's screen feature flag.
 */
package com.quavetia.stuckyi.common.view.cutout

import com.quavetia.stuckyi.StuckyiApplication

class OppoNotchChecker {

    fun hasNotch() = StuckyiApplication.getAppContext().packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
}
