/*
 * Declares the same POST to v1/sound/baidu_log as AtrisStatisticApi, with an identical body and
 * Void result.
 */
package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.BaiduMusicLogRequestModel
import retrofit2.http.Body
import retrofit2.Call
import retrofit2.http.POST

interface BaiduMusicLogApi {
    @POST("v1/sound/baidu_log")
    fun sendBaiduMusicLog(@Body body: BaiduMusicLogRequestModel): Call<Void>
}
