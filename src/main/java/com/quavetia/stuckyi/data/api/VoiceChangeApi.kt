/*
 * Fetches voice effect asset categories inside BaseResult, sending an ETag so the request can be
 * conditional.
 */
package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse
import com.quavetia.stuckyi.network.BaseResult
import retrofit2.Response
import retrofit2.http.Query
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header

interface VoiceChangeApi {
    /**
     * Kotlin default arguments fill position, assetType and withAllAssets, so callers can pass
     * only userAgent and eTag, naming them because they follow the defaulted parameters.
     */
    @GET("v1/sticker/asset/categories")
    fun getVoiceChangeData(
        @Query("position") position: String = "EDIT",
        @Query("assetType") assetType: String = "VOICE_EFFECT",
        @Query("withAllAssets") withAllAssets : Boolean = true,
        @Header("User-Agent") userAgent: String,
        @Header("If-None-Match") eTag: String
    ): Single<Response<BaseResult<VoiceChangeResponse>>>
}
