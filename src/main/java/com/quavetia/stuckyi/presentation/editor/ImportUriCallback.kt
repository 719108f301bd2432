/*
 * Saves the given uri to the gallery through DeviceDetector, using the application context rather
 * than a caller's context.
 */
package com.quavetia.stuckyi.presentation.editor

import android.net.Uri
import com.quavetia.stuckyi.StuckyiApplication
import unnamed.DeviceDetector

object ImportUriCallback : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        DeviceDetector.saveToGallery(StuckyiApplication.appContext(), uri)
    }
}
