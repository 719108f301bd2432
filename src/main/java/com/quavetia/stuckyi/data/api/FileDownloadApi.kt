package com.quavetia.stuckyi.data.api

import unnamed.ApiResponse
import unnamed.Call
import unnamed.Flowable2
import unnamed.GET
import unnamed.Header
import unnamed.ResponseBody
import unnamed.Url

interface FileDownloadApi {

    @GET
    fun downloadFile(@Header("User-Agent") userAgent: String, @Url url: String): Flowable2<ApiResponse<ResponseBody>>

    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
