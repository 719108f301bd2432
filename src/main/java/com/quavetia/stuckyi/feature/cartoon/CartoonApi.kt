package com.quavetia.stuckyi.feature.cartoon

import unnamed.CartoonResponse
import unnamed.Flowable2
import unnamed.Multipart
import unnamed.POST
import unnamed.Part

/**
 * The multipart part named "file" carries the String passed as filePath.
 */
interface CartoonApi {
    @Multipart
    @POST("/upload")
    fun process(@Part("file") filePath: String): Flowable2<CartoonResponse>
}
