package com.quavetia.stuckyi.network

/**
 * Where the app's API requests go. A run sets the base URL with the system property
 * `stuckyi.api.baseUrl` (for example `-Dstuckyi.api.baseUrl=http://127.0.0.1:8080/`, the server
 * stand-in on this machine). With no value set the requests go to a host under the reserved
 * `.invalid` name, which never resolves, so the app behaves as it does offline.
 */
object ApiSettings {
    const val BASE_URL_PROPERTY = "stuckyi.api.baseUrl"

    private const val UNSET_BASE_URL = "http://api.invalid/"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: UNSET_BASE_URL
}
