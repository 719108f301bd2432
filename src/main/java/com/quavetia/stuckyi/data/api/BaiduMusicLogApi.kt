package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.BaiduMusicLogRequestModel
import unnamed.Body
import unnamed.Call
import unnamed.POST

/**
 * Same endpoint and body as AtrisStatisticApi; Call<Void> means no response body is parsed.
 */
interface BaiduMusicLogApi {
    @POST("v1/sound/baidu_log")
    fun sendBaiduMusicLog(@Body body: BaiduMusicLogRequestModel): Call<Void>
}
