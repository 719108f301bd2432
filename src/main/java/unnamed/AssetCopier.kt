package unnamed

import android.content.Context
import java.io.File

/**
 * Copies files bundled in the app's assets to storage (the sample projects' videos and thumbnails).
 */
object AssetCopier {
    /**
     * Copies the asset `assetDir/fileName` to `destDir/fileName`, replacing a file already there.
     */
    fun copyAsset(context: Context, destDir: String, assetDir: String, fileName: String) {
        val target = File(destDir, fileName)
        target.parentFile?.mkdirs()
        context.assets.open("$assetDir/$fileName").use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        }
    }
}
