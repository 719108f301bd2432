/*
 * Builds OkHttp clients derived from one shared base client for sending requests to a given host.
 * Each client gets three additions. An interceptor adds sanitized headers and extra query
 * parameters. A retry interceptor re-sends requests whose response is not successful. A cookie jar
 * ignores incoming cookies and attaches a single secure DUID cookie holding the device's Android
 * ID. The decorating interceptor is registered first, so the retry interceptor always re-sends the
 * already decorated request.
 */
package com.quavetia.stuckyi.statistics

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.quavetia.stuckyi.StuckyiApplication
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject

internal class EventReporter @Inject constructor() {
    private var client = OkHttpClient()
    private val retryCount = 3
    /**
     * Returns the Android ID, or an empty string when the lookup throws or yields null, so the
     * cookie value is never null.
     */
    private fun androidId(ctx: Context): String {
        val id: String?

        id = try {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Throwable) {
            Log.d("Stat", "failed to get androidId : $e")
            ""
        }

        return id ?: ""
    }

    /**
     * Builds a host-only cookie named DUID on path / for the given host; because it is marked
     * secure, OkHttp only attaches it to HTTPS requests.
     */
    private fun createDuidCookie(domain: String): Cookie {
        val builder = Cookie.Builder()
        builder.domain(domain)
        builder.path("/")
        builder.name("DUID")
        builder.value(androidId(StuckyiApplication.context))
        builder.hostOnlyDomain(domain)
        builder.secure()
        return builder.build()
    }

    /**
     * Replaces every control character below 0x20 except tab, and every character at 0x7F or
     * above, with an underscore, because OkHttp's addHeader throws on such characters; for example
     * "a\né" becomes "a__".
     */
    private fun sanitize(str: String): String {
        val safeBuilder = StringBuilder()

        for (i in 0 until str.length) {
            val ch = str[i]

            if ((ch.toInt() <= 0x1F && ch.toInt() != 0x09) || ch.toInt() >= 0x7F) {
                safeBuilder.append("_")
            } else {
                safeBuilder.append(ch)
            }
        }
        return safeBuilder.toString()
    }

    /**
     * Each call derives a new client from the shared base client. A null or empty header or params
     * map leaves the request unchanged apart from the cookie.
     */
    fun createClient(host: String, header: HashMap<String, String>?, params: HashMap<String, String>?): OkHttpClient {
        val builder = client.newBuilder()

        builder.addInterceptor { chain ->
            val reqBuilder = chain.request().newBuilder()
            header?.let { header ->
                if (header.isNotEmpty()) {
                    for (entry in header) {// sanitize for header value
                        reqBuilder.addHeader(entry.key, sanitize(entry.value))
                    }
                }
            }

            // Parameters are appended, not replaced, so a key already present in the URL ends up
            // repeated.
            val urlBuilder = chain.request().url.newBuilder()
            params?.let { params ->
                if (params.isNotEmpty()) {
                    for (entry in params) {
                        urlBuilder.addQueryParameter(entry.key, entry.value)
                    }
                }

            }
            reqBuilder.url(urlBuilder.build())

            chain.proceed(reqBuilder.build())
        }

        //  Retry
        builder.addInterceptor { chain ->
            val req = chain.request()
            var resp = chain.proceed(req)
            var tryCount = 0
            // Each failed response is closed before the request is re-sent, which releases its
            // connection. With retryCount 3 a request goes out at most four times, and the last
            // response is returned even if it still failed. Exceptions thrown by proceed are not
            // retried.
            while (!resp.isSuccessful && tryCount < retryCount) {
                resp.close()
                resp = chain.proceed(req)
                tryCount++
                Log.d("Stat", "retry[$tryCount] request : ${req.url}")
            }

            resp
        }

        // Cookies from responses are dropped, so every request carries only a freshly built DUID
        // cookie for host.
        builder.cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {

            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                val cookies = ArrayList<Cookie>()
                cookies.add(createDuidCookie(host))
                return cookies
            }

        })
        return builder.build()
    }
}
