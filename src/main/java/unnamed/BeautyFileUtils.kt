package unnamed

import java.io.File

object BeautyFileUtils {

    /**
     * The text of the file at the given absolute path; an empty string when it can't be read, which
     * the overview parser turns into its defaults.
     */
    @JvmStatic
    fun getAbsoluteFilePath(path: String): String {
        val file = File(path)
        return try {
            if (file.isFile) file.readText() else ""
        } catch (e: Exception) {
            ""
        }
    }
}
