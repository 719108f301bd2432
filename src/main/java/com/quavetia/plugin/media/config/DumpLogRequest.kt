/*
 * Bundles a log text with an optional exception category and cause, and builds a throwable from
 * them: the category's own exception if a type is set, else a plain Throwable.
 */
package com.quavetia.plugin.media.config

import androidx.annotation.Keep

@Keep
data class DumpLogRequest(
    val log: String,
    val type: MediaExceptionType? = null,
    val cause: Throwable? = null,
    val excludeProjectDump: Boolean = false,
) {
    fun createThrowable(message: String?): Throwable {
        type?.let {
            val throwable = it.createThrowable(message, cause)
            if (null != throwable) {
                return throwable
            }
        }
        return Throwable(message, cause)
    }
}
