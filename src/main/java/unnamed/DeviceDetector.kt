package unnamed

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri

/**
 * Makes an exported file known to the device's media store, so the gallery lists it.
 */
object DeviceDetector {

    /**
     * Asks the media scanner to scan the file at [uri].
     */
    fun scanMedia(context: Context, uri: Uri) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }

    /**
     * Enters the file at [uri] into the media store: a file uri is scanned by its path, a content
     * uri is announced as changed to its observers.
     */
    fun saveToGallery(context: Context, uri: Uri) {
        val path = uri.path
        if (uri.scheme == "file" && path != null) {
            MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
        } else {
            context.contentResolver.notifyChange(uri, null)
        }
    }
}
