package com.quavetia.stuckyi.network

import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.UserAgentBuilder
import javax.inject.Inject

/**
 * Builds the Retrofit services of the app's APIs (ApiModule, TemplateMakerRepository,
 * ExpressionPackManager). All of them talk to the base URL of ApiSettings; file downloads name
 * their full URL in each call and get longer timeouts. Dagger sets userAgentBuilder and then
 * calls initialize() (members injection: a field, then an @Inject method).
 */
class ApiProvider @Inject constructor() {
    @Inject
    @JvmField
    var userAgentBuilder: UserAgentBuilder? = null

    private lateinit var apiRetrofit: Retrofit
    private lateinit var fileRetrofit: Retrofit

    @Inject
    fun initialize() {
        val baseUrl = ApiSettings.baseUrl
        apiRetrofit = buildRetrofit(baseUrl, API_TIMEOUT_MS)
        fileRetrofit = buildRetrofit(baseUrl, FILE_TIMEOUT_MS)
    }

    fun <T> createApi(api: Class<T>): T = apiRetrofit.create(api)

    fun <T> createFileApi(api: Class<T>): T = fileRetrofit.create(api)

    fun <T> createLegacyApi(api: Class<T>): T = apiRetrofit.create(api)

    fun <T> createVoiceApi(api: Class<T>): T = apiRetrofit.create(api)

    fun <T> create(api: Class<T>): T? = apiRetrofit.create(api)

    fun <T> get(api: Class<T>): T? = apiRetrofit.create(api)

    private fun buildRetrofit(url: String, timeoutMs: Long): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }

    private companion object {
        const val API_TIMEOUT_MS = 30 * 1000L
        const val FILE_TIMEOUT_MS = 60 * 1000L
    }
}
