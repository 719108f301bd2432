/*
 * Retrofit endpoint that posts a multipart part named file to /upload and emits the raw response
 * body once.
 */
package com.quavetia.stuckyi.feature.cartoon

import okhttp3.ResponseBody
import io.reactivex.Single
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CartoonApi {
    @Multipart
    @POST("/upload")
    fun process(@Part("file") filePath: String): Single<ResponseBody>
}
