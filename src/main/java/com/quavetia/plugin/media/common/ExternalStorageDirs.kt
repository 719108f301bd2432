/*
 * Builds and creates the `<external storage>/Android/data/<package>/<type>/` folder for the app
 * context held by PluginConfig; only the files folder is exposed.
 */
package com.quavetia.plugin.media.common

import android.os.Environment
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File
import java.util.Locale

object ExternalStorageDirs {

    fun getFilesDir(): File {
        return getDirectory(DirType.FILES)
    }

    private fun getDirectory(dirType: DirType): File {
        val extStorage = Environment.getExternalStorageDirectory()
        val context = PluginConfig.appContext

        val packageName = context.packageName
        val path = String.format(Locale.US, "%s/Android/data/%s/%s/", extStorage.absolutePath,
                packageName, dirType.getDirName())
        val dir = File(path)
        // The mkdirs result is not checked, so callers get the File whether or not the folder
        // could be made.
        dir.mkdirs()
        return dir
    }

    enum class DirType(private var dir: String) {
        CACHE("cache"),
        FILES("files");

        fun getDirName(): String {
            return dir
        }
    }
}
