package com.quavetia.stuckyi.network

import unnamed.nc6

object EtagExtractor {
    /**
     * Returns an empty string, never null, when the "etag" lookup yields null.
     */
    fun <T> getEtag(response: nc6<T>): String {
        return response.e().a("etag") ?: ""
    }
}
