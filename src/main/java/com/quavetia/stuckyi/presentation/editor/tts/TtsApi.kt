/*
 * Declares one Retrofit multipart POST endpoint for text-to-speech requests, returning the raw
 * HTTP response.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import okhttp3.ResponseBody
import retrofit2.http.Header
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import io.reactivex.Single
import okhttp3.MultipartBody

interface TtsApi {
    @Multipart
    @POST("tts/makeTTS")
    fun makeTts(
        @Header("User-Agent") userAgent: String,
        @Header("x-duid") duid: String,
        @Part ttsParams: MultipartBody.Part,
    ): Single<Response<ResponseBody>>
}
