package com.quavetia.stuckyi.data.api

import com.quavetia.stuckyi.data.api.model.BaiduMusicLogRequestModel
import unnamed.Body
import unnamed.Call
import unnamed.POST

/**
 * Posts to the same path with the same body type as BaiduMusicLogApi.sendBaiduMusicLog.
 */
interface AtrisStatisticApi {
    @POST("v1/sound/baidu_log")
    fun sendBaiduMusicLog(
        @Body body: BaiduMusicLogRequestModel
    ): Call<Void>
}
