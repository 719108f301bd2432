/*
 * Saves a uri to the gallery with the application context, so callers need no fragment or
 * activity.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import android.net.Uri
import com.quavetia.stuckyi.StuckyiApplication
import unnamed.DeviceDetector

internal object GalleryUriSaver : ((Uri) -> Unit) {
    override fun invoke(uri: Uri) {
        saveToGallery(uri)
    }

    private fun saveToGallery(uri: Uri) {
        DeviceDetector.saveToGallery(StuckyiApplication.appContext(), uri)
    }
}
