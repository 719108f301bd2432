package unnamed

import com.quavetia.plugin.media.common.ExternalStorageDirs
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File

/**
 * The roots StoragePaths builds on: root holds the app's downloaded content (fonts, stickers,
 * filters, templates ...) in its own folder of external storage, or of internal storage while
 * external storage is not mounted; externalRoot is the app's files folder by its full external
 * path.
 */
object StorageRoots {
    val root: File
        get() = PluginConfig.appContext.getExternalFilesDir(null) ?: PluginConfig.appContext.filesDir

    val externalRoot: File
        get() = ExternalStorageDirs.getFilesDir()
}
