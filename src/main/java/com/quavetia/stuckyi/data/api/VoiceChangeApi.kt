package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.voicechange.VoiceChangeResponse
import com.quavetia.stuckyi.network.BaseResult
import unnamed.ApiResponse
import unnamed.EncodedParam
import unnamed.Flowable2
import unnamed.GET
import unnamed.Header

interface VoiceChangeApi {
    /**
     * position, assetType and withAllAssets have defaults but come before userAgent and eTag, so
     * callers must name those two.
     */
    @GET("v1/sticker/asset/categories")
    fun getVoiceChangeData(
        @EncodedParam("position") position: String = "EDIT",
        @EncodedParam("assetType") assetType: String = "VOICE_EFFECT",
        @EncodedParam("withAllAssets") withAllAssets : Boolean = true,
        @Header("User-Agent") userAgent: String,
        @Header("If-None-Match") eTag: String
    ): Flowable2<ApiResponse<BaseResult<VoiceChangeResponse>>>
}
