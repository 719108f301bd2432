/*
 * Supplies beauty and makeup configuration text from the app's bundled assets, using sub-paths
 * held by BeautyDataSource. Both reads go through readAsset, which returns an empty string when
 * the asset can't be opened or read. hasFile checks that an asset exists by opening it and closing
 * it at once.
 */
package unnamed

import android.content.Context
import com.fendezo.common.beauty.BeautyManager
import java.io.InputStream
import java.nio.charset.StandardCharsets

class AssetBeautyDataSource(
    private val context: Context,
    inputLocale: BeautyManager.Locale,
    location: BeautyManager.Location,
) : BeautyDataSource(inputLocale, location) {

    override fun readBeautyConfig(): String {
        return readAsset(beautySubPath)
    }

    override fun readMakeupConfig(): String {
        return readAsset(makeupSubPath)
    }

    override fun hasFile(path: String): Boolean {
        return existsInAssets(path)
    }

    private fun existsInAssets(path: String): Boolean {
        val input = try {
            // Opening a missing asset throws, and any exception here is reported as the file being
            // absent.
            context.assets.open(path) ?: return false
        } catch (e: Exception) {
            return false
        }
        input.close()

        return true
    }

    private fun readAsset(path: String): String {
        var input: InputStream? = null
        return try {
            input = context.assets.open(path)
            val length = input?.available() ?: 0
            val buffer = ByteArray(length)
            input?.read(buffer)

            String(buffer, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            ""
        } finally {
            input?.close()
        }
    }
}
