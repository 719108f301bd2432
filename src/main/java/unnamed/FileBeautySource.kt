/*
 * Supplies beauty and makeup configuration text from files under fileRoot. The sub-paths inherited
 * from BeautyDataSource are resolved against that root. hasFile checks existence against the same
 * root, and both config readers go through readTextFile.
 */
package unnamed

import com.fendezo.common.beauty.BeautyManager
import java.io.File
import java.io.FileInputStream

class FileBeautySource(
    private val fileRoot: File,
    inputLocale: BeautyManager.Locale,
    location: BeautyManager.Location
) : BeautyDataSource(inputLocale, location) {
    override fun hasFile(path: String): Boolean {
        return File(fileRoot, path).exists()
    }

    override fun readBeautyConfig(): String {
        return readTextFile(File(fileRoot, beautySubPath).absolutePath)
    }

    override fun readMakeupConfig(): String {
        return readTextFile(File(fileRoot, makeupSubPath).absolutePath)
    }

    // Returns an empty string when the file cannot be opened or read.
    private fun readTextFile(filePath: String): String {
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(File(filePath))
            // The buffer is sized from available(), filled by one read call and decoded with the
            // platform default charset.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)

            return String(buffer)
        } catch (e: Exception) {
            return ""
        } finally {
            // Runs on success and on failure alike. inputStream is still null only when opening
            // the file threw.
            inputStream?.close()
        }
    }
}
