package unnamed

import java.io.File
import java.io.IOException

/**
 * File helpers over java.io.File: copies, recursive deletes and whole-file text writes. Paths
 * given as strings may be null or name nothing; those calls do nothing (exists answers false).
 */
object FileUtils2 {
    @JvmStatic
    fun exists(path: String?): Boolean = path != null && File(path).exists()

    /** Makes the directory and its missing parents. */
    @JvmStatic
    fun makeDirs(path: String?): Boolean {
        if (path == null) return false
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Copies one file to destPath, replacing what is there; throws IOException on failure. */
    @JvmStatic
    fun copyFile(src: File, destPath: String) {
        src.copyTo(File(destPath), overwrite = true)
    }

    /** Copies a file or a whole directory tree; throws IOException on failure. */
    @JvmStatic
    fun copyRecursive(src: File, dest: File, overwrite: Boolean = false) {
        if (!src.copyRecursively(dest, overwrite)) {
            throw IOException("copy failed: $src -> $dest")
        }
    }

    /** Deletes a file or a directory with all it holds. */
    @JvmStatic
    fun deleteRecursive(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()

    /** Deletes what path names, a directory with its contents. */
    @JvmStatic
    fun delete(path: String?): Boolean = path != null && File(path).deleteRecursively()

    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()

    /** Writes text as the whole content of file (UTF-8). */
    @JvmStatic
    fun write(file: File, text: String) {
        file.writeText(text)
    }

    @JvmStatic
    fun writeText(file: File, text: String) {
        file.writeText(text)
    }

    @JvmStatic
    fun writeStringToFile(file: File, text: String) {
        file.writeText(text)
    }
}
