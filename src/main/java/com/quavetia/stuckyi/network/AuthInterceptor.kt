package com.quavetia.stuckyi.network

import android.text.TextUtils
import java.io.IOException
import unnamed.c66
import unnamed.v56

/**
 * The Authorization value is set only when authToken is non-null and non-empty.
 */
class AuthInterceptor : v56 {

    private var authToken: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: v56.a): c66 {
        val builder = chain.f().h()
        authToken?.let {
            if (!TextUtils.isEmpty(it))
                builder.a("Authorization", "Bearer $it")
        }
        return chain.a(builder.b())
    }

}
