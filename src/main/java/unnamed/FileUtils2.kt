package unnamed

import java.io.File

/**
 * File helpers on paths and Files: copy, delete (a file or a whole directory), make directories,
 * check and write text. A null or missing path is left alone.
 */
object FileUtils2 {

    /** Copies one file to the path, making its parent directories; an existing file is replaced. */
    fun copyFile(src: File, dstPath: String) {
        val dst = File(dstPath)
        dst.parentFile?.mkdirs()
        src.copyTo(dst, overwrite = true)
    }

    fun copyRecursive(src: File, dst: File, overwrite: Boolean = false): Boolean =
        src.copyRecursively(dst, overwrite)

    /** Deletes the file or the directory with all it holds. */
    fun delete(path: String?) {
        if (path.isNullOrEmpty()) return
        File(path).deleteRecursively()
    }

    fun deleteDirectory(dir: File) {
        dir.deleteRecursively()
    }

    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return File(path).delete()
    }

    fun deleteRecursive(file: File): Boolean = file.deleteRecursively()

    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    fun makeDirs(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return File(path).mkdirs()
    }

    fun write(file: File, text: String) = writeText(file, text)

    fun writeStringToFile(file: File, text: String) = writeText(file, text)

    /** Writes the text (UTF-8) in place of what the file held, making its parent directories. */
    fun writeText(file: File, text: String) {
        file.parentFile?.mkdirs()
        file.writeText(text)
    }
}
