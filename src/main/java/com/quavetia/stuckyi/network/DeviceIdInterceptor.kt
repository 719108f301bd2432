package com.quavetia.stuckyi.network

import java.io.IOException
import unnamed.UserAgentBuilder
import okhttp3.Response
import okhttp3.Interceptor

class DeviceIdInterceptor(private var deviceInfo: UserAgentBuilder) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // getUid() is read on every intercept call, not once at construction.
        builder.addHeader("x-duid", deviceInfo.getUid())
        return chain.proceed(builder.build())
    }

}
