/*
 * Downloads a zip archive and extracts it into a freshly emptied directory, as a Runnable. run
 * empties and recreates modelDir, download streams the body of url into zipFile, and unzip
 * extracts the archive with zip4j. The zip is deleted after extraction whether it succeeds or not,
 * and again in run's catch. Failures are printed and swallowed, so callers judge the outcome by
 * inspecting modelDir, as ResourceModelDownloader does.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.network.httpOk
import okio.BufferedSink
import org.apache.commons.io.IOUtils
import unnamed.CodedException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import unnamed.ViewBindingException
import net.lingala.zip4j.core.ZipFile
import okio.buffer
import okio.sink
import java.io.File

class ModelUnzipTask(
    private val url: String,
    private val modelDir: File,
    private val zipFile: File
) : Runnable {

    private fun download() {
        val request = Request.Builder()
            .url(url)
            .build()

        val httpClient = OkHttpClient()

        var response: Response? = null
        var bufferedSink: BufferedSink? = null
        try {
            response = httpClient.newCall(request).execute()
            if (response.code == httpOk) {
                bufferedSink = zipFile.sink().buffer()
                bufferedSink.writeAll(response.body!!.source())
                response.body!!.close()
            } else {
                throw CodedException("failed to download", response.code)
            }
        } finally {
            IOUtils.closeQuietly(bufferedSink)
            IOUtils.closeQuietly(response)
        }
    }

    /**
     * Because run creates modelDir before this, the existence check fails only if the directory
     * has vanished; an archive with no entries still passes. If extractAll throws and this check
     * also throws, the ViewBindingException replaces the original error.
     */
    private fun unzip() {
        try {
            ZipFile(zipFile.path).extractAll(modelDir.absolutePath)
        } finally {
            zipFile.delete()
            if (!modelDir.exists()) { throw ViewBindingException("model file not found") }
        }
    }

    override fun run() {
        try {
            // Start from an empty model directory
            if (modelDir.exists()) {
                modelDir.deleteRecursively()
            }
            modelDir.mkdirs()
            download()
            unzip()
        } catch (e: Exception) {
            zipFile.delete()
            e.printStackTrace()
        }
    }
}
