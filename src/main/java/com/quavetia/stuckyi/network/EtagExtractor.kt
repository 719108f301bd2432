/*
 * Reads the etag response header, returning an empty string when it is absent.
 */
package com.quavetia.stuckyi.network

import retrofit2.Response

object EtagExtractor {
    fun <T> getEtag(response: Response<T>): String {
        return response.headers().get("etag") ?: ""
    }
}
