/*
 * Builds up to two Retrofit instances and hands out service proxies from them. Each instance has
 * its own OkHttpClient with 30-second timeouts, Gson conversion and RxJava 2 call adapters. Both
 * base URLs are read from ApiSettings.baseUrl when the provider is constructed. initRetrofit runs
 * through injection after construction and builds a Retrofit only for a non-empty URL; until then
 * createApi and createSecondaryApi return null.
 */
package com.quavetia.stuckyi.network

import android.annotation.SuppressLint
import java.util.concurrent.TimeUnit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import javax.inject.Inject

class ApiClientProvider @Inject constructor() {
    private var primaryRetrofit: Retrofit? = null
    private var secondaryRetrofit: Retrofit? = null

    private val primaryUrl = ApiSettings.baseUrl
    private val secondaryUrl = ApiSettings.baseUrl

    private fun buildRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .client(
                createHttpClientBuilder().build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }

    @SuppressLint("CheckResult")
    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        // 30 * 1000 ms = 30 s, applied to the read, write, connect and whole-call timeouts.
        val timeoutVal = 30 * 1000L

        return OkHttpClient.Builder().apply {
            readTimeout(timeoutVal, TimeUnit.MILLISECONDS)
            writeTimeout(timeoutVal, TimeUnit.MILLISECONDS)
            connectTimeout(timeoutVal, TimeUnit.MILLISECONDS)
            callTimeout(timeoutVal, TimeUnit.MILLISECONDS)
        }
    }

    fun <T> createApi(api: Class<T>): T? {
        // Null when initRetrofit has not run or primaryUrl was empty.
        return primaryRetrofit?.create(api)
    }

    fun <T> createSecondaryApi(api: Class<T>): T? {
        return secondaryRetrofit?.create(api)
    }

    @Inject
    fun initRetrofit() {
        primaryUrl.takeIf { it.isNotEmpty() }?.let {
            primaryRetrofit = buildRetrofit(it)
        }

        secondaryUrl.takeIf { it.isNotEmpty() }?.let {
            secondaryRetrofit = buildRetrofit(it)
        }
    }
}
