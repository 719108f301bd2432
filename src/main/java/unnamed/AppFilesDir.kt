package unnamed

import com.quavetia.plugin.media.config.PluginConfig
import java.io.File

/** The app's private files folder on internal storage. */
object AppFilesDir {
    fun get(): File = PluginConfig.appContext.filesDir
}
