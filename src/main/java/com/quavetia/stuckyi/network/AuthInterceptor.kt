/*
 * Adds an Authorization Bearer header with authToken to each request while the token is non-null
 * and non-empty; otherwise requests pass through unchanged.
 */
package com.quavetia.stuckyi.network

import android.text.TextUtils
import java.io.IOException
import okhttp3.Response
import okhttp3.Interceptor

class AuthInterceptor : Interceptor {

    var authToken: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        authToken?.let {
            if (!TextUtils.isEmpty(it))
                builder.addHeader("Authorization", "Bearer $it")
        }
        return chain.proceed(builder.build())
    }

}
