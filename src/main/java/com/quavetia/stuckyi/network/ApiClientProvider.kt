package com.quavetia.stuckyi.network

import android.annotation.SuppressLint
import java.util.concurrent.TimeUnit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient

class ApiClientProvider {
    private var primaryRetrofit: Retrofit? = null
    private var secondaryRetrofit: Retrofit? = null

    private val primaryUrl = ""
    private val secondaryUrl = ""

    /**
     * Each call gets its own builder from createHttpClientBuilder.
     */
    private fun buildRetrofit(url: String): Retrofit {
        return Retrofit.b()
            .c(url)
            .g(
                createHttpClientBuilder().b()
            )
            .b(GsonConverterFactory.f())
            .a(RxJava2CallAdapterFactory.d(Schedulers.c()))
            .e()
    }

    @SuppressLint("CheckResult")
    private fun createHttpClientBuilder(): OkHttpClient.a {
        // 30 * 1000 ms is 30 seconds, applied to all four settings below.
        val timeoutVal = 30 * 1000L

        return OkHttpClient.a().apply {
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
