package com.quavetia.plugin.media.codec.common

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * True when the uri names a file in the app's own storage (files, cache or external files
 * directory), which the app may delete.
 */
fun Uri.isAppUri(context: Context): Boolean {
    val path = (if (scheme == null || scheme == "file") path else null) ?: return false
    val canonical = File(path).canonicalPath
    return listOfNotNull(context.filesDir, context.cacheDir, context.getExternalFilesDir(null))
        .any { canonical.startsWith(it.canonicalPath + File.separator) }
}
