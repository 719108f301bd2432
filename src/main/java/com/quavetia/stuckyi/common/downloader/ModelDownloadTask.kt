/*
 * Downloads one file over HTTP into a freshly emptied directory, as a Runnable. run deletes
 * modelDir and everything under it, recreates it, then download fetches url with a new
 * OkHttpClient and streams the body into modelDir/fileName. A non-OK status raises CodedException.
 * run catches every exception and only prints it, so a caller can tell success only by checking
 * the file.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.network.httpOk
import okio.BufferedSink
import org.apache.commons.io.IOUtils
import unnamed.CodedException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink
import java.io.File

class ModelDownloadTask(
    private val url: String,
    private val modelDir: File,
    private val fileName: String
) : Runnable {

    private val modelFile = File(modelDir.absolutePath + "/$fileName")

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
                bufferedSink = modelFile.sink().buffer()
                bufferedSink.writeAll(response.body!!.source())
                response.body!!.close()
            } else {
                throw CodedException("failed to download", response.code)
            }
        } finally {
            // Both closes run on success and on failure; a file left partly written by a failed
            // writeAll stays in place.
            IOUtils.closeQuietly(bufferedSink)
            IOUtils.closeQuietly(response)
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
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
