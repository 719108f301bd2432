/*
 * Returns a fresh path for the cover image in the app's external cache, or null when that cache
 * directory is unavailable.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.StuckyiApplication
import java.io.File

object CoverImageFile : () -> File? {
    override fun invoke(): File? {
        val extDir = StuckyiApplication.getInstance().externalCacheDir ?: return null
        if (!extDir.exists()) {
            extDir.mkdirs()
        }
        val file = File(extDir, "coverImage.png")
        // An earlier image at this path is deleted so it is not left behind.
        if (file.exists()) file.delete()
        return file
    }
}
