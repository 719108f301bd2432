/*
 * Unpacks a zip file into a directory while enforcing limits: at most 8192 entries, a byte limit
 * per entry, and every entry path inside the target directory. When isUgcWindow is set, the
 * archive must exist and be encrypted, and its password is built from the provider prefix and the
 * two offsets. Entries are streamed through Okio in chunks, and the cancel checker runs before
 * each entry. The source zip is deleted when extraction ends, whether it succeeded or threw.
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import java.io.File
import org.apache.commons.io.IOUtils
import unnamed.ZipPasswordProvider
import okio.BufferedSink
import net.lingala.zip4j.model.FileHeader
import okio.source
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.unzip.UnzipUtil
import okio.Sink
import okio.Source
import okio.sink
import okio.buffer

class ZipExtractor {

    companion object ZipExtractionHelper {

        /**
         * Throws only once the running byte count of one entry goes past the limit; a count equal
         * to the limit passes.
         */
        private fun checkTotalLength(totalLength: Long) {
            if (totalLength > 520093696) {
                throw IllegalStateException("Zip Security Violation (invalid total length) $totalLength")
            }
        }

        private fun checkPathInside(entry: File, dir: File) {
            // Canonical paths resolve .. and links, so an entry such as ../x is caught. The
            // separator suffix also rejects a sibling such as /out/dir2 when dir is /out/dir.
            val entryPath = entry.canonicalPath
            val dirPath = dir.canonicalPath
            // the entry has to resolve to the directory itself or to a path below it
            if (entryPath != dirPath && !entryPath.startsWith(dirPath + File.separator)) {
                throw IllegalStateException("Zip Security Violation (path invalid)")
            }
        }

        private fun checkEntryCount(fileHeaderList: List<FileHeader>) {
            Log.d(ZipExtractor::class.java.simpleName, "fileHeaderList size ${fileHeaderList.size}")
            if (fileHeaderList.size > 8192) {
                throw IllegalStateException("Zip Security Violation (invalid entry size) " + fileHeaderList.size)
            }
        }

        /**
         * The sink is closed first so its buffered bytes are flushed to the file before the input
         * is closed.
         */
        private fun closeStreams(source: Source?, sink: Sink?) {
            IOUtils.closeQuietly(sink)
            IOUtils.closeQuietly(source)
        }

        fun extract(isUgcWindow: Boolean, startOffset: Long, endOffset: Long, tempDir: File, tempFile: File, cancelChecker: Runnable) {
            var input: Source? = null
            var output: BufferedSink? = null
            try {
                val zipFile = ZipFile(tempFile)
                if (isUgcWindow) {
                    if (!zipFile.file.exists() || !zipFile.isEncrypted) {
                        throw IllegalStateException("invalid zip file")
                    }
                    // For example, prefix P with offsets 10 and 20 gives P10_20.
                    val ugcPass = ZipPasswordProvider.getPrefix() + startOffset + "_" + endOffset
                    zipFile.setPassword(ugcPass)
                }
                val entryList = zipFile.fileHeaders as List<FileHeader>
                checkEntryCount(entryList)
                for (entry in entryList) {
                    // A checker that throws stops extraction; the outer finally still closes the
                    // streams and deletes tempFile.
                    cancelChecker.run()
                    // Entry names come from the archive, which is why the path check runs before
                    // any file or directory is created.
                    val dest = File(tempDir, entry.fileName)
                    checkPathInside(dest, tempDir)
                    if (entry.isDirectory) {
                        dest.mkdirs()
                    } else {
                        if (!dest.parentFile.exists()) {
                            dest.parentFile.mkdirs()
                        }
                        try {
                            input = zipFile.getInputStream(entry).source()
                            output = dest.sink().buffer()
                            // The count restarts for each entry, so the limit applies per file,
                            // not to the whole archive.
                            var totalLength = 0L
                            // The size check runs on every chunk before it is written to dest.
                            while (true) {
                                // Reads at most 8192 bytes directly into the sink's buffer; -1
                                // means the entry's data is exhausted.
                                val read = input.read(output.buffer, 8192L)
                                if (read == -1L) break
                                totalLength += read
                                try {
                                    checkTotalLength(totalLength)
                                } catch (e: IllegalStateException) {
                                    // Clearing the buffer keeps the chunk that broke the limit
                                    // from being written when the sink is closed.
                                    output.buffer.clear()
                                    dest.delete()
                                    throw e
                                }
                                // Writes only full segments to disk, which keeps memory bounded;
                                // the remainder waits for the next read or the close.
                                output.emitCompleteSegments()
                            }
                        } finally {
                            closeStreams(input, output)
                            // Skipped for a dest the size check deleted: zip4j throws for a
                            // missing file, which would hide the size error.
                            if (dest.exists()) UnzipUtil.applyFileAttributes(entry, dest)
                        }
                    }
                }
            } finally {
                // Covers failures raised outside the inner try, such as a missing or unencrypted
                // archive or a rejected path.
                closeStreams(input, output)
                tempFile.delete()
            }
        }
    }
}
