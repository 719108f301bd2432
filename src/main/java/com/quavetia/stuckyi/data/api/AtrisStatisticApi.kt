/*
 * Posts a BaiduMusicLogRequestModel to v1/sound/baidu_log; the Void call type parses no response
 * body.
 */
package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.BaiduMusicLogRequestModel
import retrofit2.http.Body
import retrofit2.Call
import retrofit2.http.POST

interface AtrisStatisticApi {
    @POST("v1/sound/baidu_log")
    fun sendBaiduMusicLog(
        @Body body: BaiduMusicLogRequestModel
    ): Call<Void>
}
