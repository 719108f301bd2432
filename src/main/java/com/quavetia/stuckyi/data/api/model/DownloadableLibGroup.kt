/*
 * Serializable holder for a CDN prefix and an optional string-to-string map under the key libs.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DownloadableLibGroup constructor(
    val cdnPrefix: String,
    val libs: HashMap<String, String>? = null
) : Serializable {
    companion object {
        /**
         * Placeholder with a blank prefix and a null map.
         */
        val EMPTY = DownloadableLibGroup("", null)
    }
}
