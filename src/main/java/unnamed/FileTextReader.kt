/*
 * Reads a whole file as UTF-8 text line by line and appends \n after every line, so CRLF endings
 * come back as \n and the last line always ends with one.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.Scanner

internal object FileTextReader : (File) -> String {
    override fun invoke(file: File): String {
        val sb = StringBuilder()
        val scanner = Scanner(file, "UTF-8")
        return try {
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine())
                sb.append("\n")
            }
            sb.toString()
        } catch (exception: IOException) {
            exception.printStackTrace()
            sb.toString()
        } finally {
            scanner.close()
        }
    }
}
