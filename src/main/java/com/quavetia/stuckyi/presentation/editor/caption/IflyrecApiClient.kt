/*
 * Declares two Retrofit calls, an upload and a result fetch. The caller supplies the query map and
 * the signature header for each. Both return a Single of the full Response, so callers can check
 * the HTTP status before reading the body.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.Response
import retrofit2.http.POST
import io.reactivex.Single
import retrofit2.http.QueryMap

interface IflyrecApiClient {
    @POST("/v2/upload")
    fun upload(
        @QueryMap queryMap: Map<String, String>,
        @Header("signature") signature: String,
        @Body requestBody: RequestBody,
    ): Single<Response<IflyrecResult<UploadContent>>>

    // 获取听写结果
    @GET("/v2/getResult")
    fun getResult(
        @QueryMap queryMap: Map<String, String>,
        @Header("signature") signature: String
    ): Single<Response<IflyrecResult<ResultContent>>>
}
