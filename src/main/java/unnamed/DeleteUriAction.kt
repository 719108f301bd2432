/*
 * Deletes the file behind a file: URL Uri; Uris with any other scheme are left alone.
 */
package unnamed

import android.net.Uri
import android.webkit.URLUtil
import java.io.File

object DeleteUriAction : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        if (URLUtil.isFileUrl(uri.toString())) uri.path?.let { File(it).delete() }
    }
}
