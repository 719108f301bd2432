package com.quavetia.stuckyi.network

import android.annotation.SuppressLint
import java.util.concurrent.TimeUnit
import unnamed.ad6
import unnamed.bd6
import unnamed.oc6
import unnamed.ws5
import unnamed.y56

class ApiClientProvider {
    private var primaryRetrofit: oc6? = null
    private var secondaryRetrofit: oc6? = null

    private val primaryUrl = ""
    private val secondaryUrl = ""

    /**
     * Each call gets its own builder from createHttpClientBuilder.
     */
    private fun buildRetrofit(url: String): oc6 {
        return oc6.b()
            .c(url)
            .g(
                createHttpClientBuilder().b()
            )
            .b(bd6.f())
            .a(ad6.d(ws5.c()))
            .e()
    }

    @SuppressLint("CheckResult")
    private fun createHttpClientBuilder(): y56.a {
        // 30 * 1000 ms is 30 seconds, applied to all four settings below.
        val timeoutVal = 30 * 1000L

        return y56.a().apply {
            J(timeoutVal, TimeUnit.MILLISECONDS)
            L(timeoutVal, TimeUnit.MILLISECONDS)
            d(timeoutVal, TimeUnit.MILLISECONDS)
            c(timeoutVal, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Returns null until initRetrofit has run with a non-empty primaryUrl.
     */
    fun <T> createApi(api: Class<T>): T? {
        return primaryRetrofit?.b(api)
    }

    /**
     * Returns null until initRetrofit has run with a non-empty secondaryUrl.
     */
    fun <T> createSecondaryApi(api: Class<T>): T? {
        return secondaryRetrofit?.b(api)
    }

    /**
     * An empty URL leaves its instance null. Calling this again rebuilds both instances.
     */
    fun initRetrofit() {
        primaryUrl.takeIf { it.isNotEmpty() }?.let {
            primaryRetrofit = buildRetrofit(it)
        }

        secondaryUrl.takeIf { it.isNotEmpty() }?.let {
            secondaryRetrofit = buildRetrofit(it)
        }
    }
}
