/*
 * Maps the three BeautyHelper locations to fixed folders. The overview and assets caches go under
 * filesDir/beauty, and the storage cache is cacheDir/beauty. The paths are only built here; no
 * folder is created.
 */
package unnamed

import android.content.Context
import java.io.File

/**
 * Beauty data folders under the app's own files and cache folders.
 */
class BeautyFileSource(context: Context) : BeautyHelper {

    private val filesRoot = File(context.applicationContext.filesDir, "beauty")
    private val cacheRoot = File(context.applicationContext.cacheDir, "beauty")

    override fun getCachePath(): String? = File(filesRoot, "overview").absolutePath

    override fun getAssetsCachePath(): String? = File(filesRoot, "assets").absolutePath

    override fun getStorageCachePath(): String? = cacheRoot.absolutePath
}
