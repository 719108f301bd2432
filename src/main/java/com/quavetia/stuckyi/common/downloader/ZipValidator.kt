/*
 * Limits zip extraction by throwing ViewBindingException when an archive breaks a rule: the total
 * length is too large, there are too many entries, or an entry resolves outside the extraction
 * directory. closeQuietly closes okio streams through commons-io, which suppresses close errors.
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import java.io.File
import java.io.IOException
import org.apache.commons.io.IOUtils
import unnamed.ViewBindingException
import net.lingala.zip4j.model.FileHeader
import okio.Sink
import okio.Source

object ZipValidator {
    private val maxEntryCount = 8192
    private val maxTotalLength = 520093696

    fun checkTotalLength(totalLength: Long) {
        // The comparison is strictly greater, so a length equal to the limit passes.
        if (totalLength > maxTotalLength) {
            throw ViewBindingException("Zip Security Violation (invalid total length) $totalLength")
        }
    }

    @Throws(IOException::class)
    fun checkEntryPath(file: File, tempZipDir: File) {
        // Canonical paths resolve ".." and symlinks. With tempZipDir /a/tmp, an entry /a/tmp/../x
        // becomes /a/x and is rejected.
        val zipFilePath = file.canonicalPath
        val expectedPath = tempZipDir.canonicalPath
        // The separator suffix stops a sibling such as /a/tmp2 from passing as a child of /a/tmp;
        // the directory itself is accepted.
        if (zipFilePath != expectedPath && !zipFilePath.startsWith(expectedPath + File.separator)) {
            throw ViewBindingException("Zip Security Violation (path invalid)")
        }
    }

    fun checkEntryCount(fileHeaderList: List<FileHeader>) {
        Log.d("StickerDownloaderTask", "fileHeaderList size ${fileHeaderList.size}")

        // A list of 8192 entries passes, and 8193 throws.
        if (fileHeaderList.size > maxEntryCount) {
            throw ViewBindingException("Zip Security Violation (invalid entry size) ${fileHeaderList.size}")
        }
    }

    fun closeQuietly(
        input: Source?,
        output: Sink?
    ) {
        // The output is closed before the input, and null arguments are skipped.
        if (output != null) IOUtils.closeQuietly(output)
        if (input != null) IOUtils.closeQuietly(input)
    }
}
