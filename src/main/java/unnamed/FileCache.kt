/*
 * Process-wide map from path to a possibly null File; the first value stored for a path is kept
 * and later puts are ignored.
 */
package unnamed

import java.io.File

object FileCache {
    private var fileCache: MutableMap<String, File?> = HashMap()

    fun getFile(filePath: String): File? {
        return fileCache[filePath]
    }

    fun putFile(filePath: String, file: File?) {
        if (!fileCache.containsKey(filePath)) {
            fileCache[filePath] = file
        }
    }

    fun clear() {
        fileCache.clear()
    }
}
