/*
 * Downloads a URL into a file as an RxJava Maybe, with both the request and the disk write on the
 * io scheduler. The API response is handed to scheduleWrite, which defers handleResponse inside
 * Maybe.fromCallable. A non-2xx status, a null body or an IO error while copying all reach the
 * subscriber as an IllegalStateException error. Once the body is fully streamed into the file, the
 * Maybe emits Unit.
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import com.quavetia.stuckyi.data.api.FileDownloadApi
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject

class FileDownloader @Inject constructor() {
    @Inject
    lateinit var fileDownloadApi: FileDownloadApi

    fun download(
        userAgent: String,
        url: String,
        file: File
    ): Maybe<Unit> {
        // The time is captured when download() is called, not on subscription, so the logged
        // duration includes any delay before subscribing.
        val startTime = System.currentTimeMillis()
        return fileDownloadApi.downloadFile(userAgent, url)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapMaybe { response -> scheduleWrite(startTime, file, response) }
    }

    private fun scheduleWrite(
        startTime: Long,
        file: File,
        response: Response<ResponseBody>
    ): MaybeSource<Unit> {
        // fromCallable runs the write only on subscription and turns anything thrown into onError;
        // handleResponse returns Unit, which becomes the success value.
        return Maybe.fromCallable {
            handleResponse(startTime, response, file)
        }
    }

    private fun handleResponse(
        startTime: Long,
        response: Response<ResponseBody>,
        file: File
    ) {
        Log.d(
            "DownloadTime",
            "retrofit response time : ${(System.currentTimeMillis() - startTime) / 1000f}"
        )
        // A failing status errors the Maybe with the HTTP code in its message, and the file is
        // left untouched.
        if (!response.isSuccessful) {
            throw IllegalStateException("download fail code ${response.code()}")
        }
        writeBody(response.body(), file)
    }

    /**
     * Uses the same 4 KiB copy loop as AudioDownloader.writeBodyStream, but reports every failure
     * by throwing instead of returning false.
     */
    private fun writeBody(body: ResponseBody?, file: File) {
        if (body == null) throw IllegalStateException("response body is null")
        try {
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val buffer = ByteArray(4 * 1024)
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
            } catch (e: IOException) {
                inputStream?.close()
                outputStream?.close()
                throw IllegalStateException("writeResponseBodyToDisk error = $e")
            } catch (e: Throwable) {
                inputStream?.close()
                outputStream?.close()
                throw e
            }
            inputStream!!.close()
            outputStream!!.close()
        } catch (e: IOException) {
            body.close()
            throw IllegalStateException("writeResponseBodyToDisk error = $e")
        }
    }
}
