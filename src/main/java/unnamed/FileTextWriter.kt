/*
 * Overwrites a file with the given text through a buffered writer in the platform default charset,
 * returning false instead of throwing when opening or writing fails.
 */
package unnamed

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

internal object FileTextWriter : (File, String) -> Boolean {
    override fun invoke(file: File, string: String): Boolean {
        var bw: BufferedWriter? = null
        return try {
            bw = BufferedWriter(FileWriter(file))
            bw.write(string)
            true
        } catch (e: IOException) {
            false
        } finally {
            bw?.close()
        }
    }
}
