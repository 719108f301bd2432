/*
 * Deletes the file at a Uri's string form only when isAppUri reports it belongs to the app
 * context; other Uris are left alone.
 */
package com.quavetia.plugin.media.codec.common

import android.net.Uri
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File

internal object TempFileDeleter : (Uri) -> Unit {
    fun deleteFile(path: Uri) = path.run {
        // The == true comparison means a null result skips deletion.
        if (isAppUri(PluginConfig.appContext) == true)
            File(toString()).delete()
    }

    override fun invoke(path: Uri) = deleteFile(path)
}
