/*
 * Downloads files from absolute URLs passed per call through @Url, so the Retrofit base URL is
 * bypassed.
 */
package com.quavetia.stuckyi.data.api

import retrofit2.Response
import retrofit2.Call
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import okhttp3.ResponseBody
import retrofit2.http.Url

interface FileDownloadApi {

    /**
     * Rx form with a caller-chosen User-Agent; the Response wrapper lets callers read status and
     * headers.
     */
    @GET
    fun downloadFile(@Header("User-Agent") userAgent: String, @Url url: String): Single<Response<ResponseBody>>

    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
