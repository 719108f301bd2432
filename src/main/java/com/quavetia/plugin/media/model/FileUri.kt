/*
 * Lazily turns a file path into a Uri and remembers the result, dropping it whenever the path
 * changes. getOrCreate reuses instances from a shared LRU cache of 1000 entries, but stores only
 * those whose uri is a content URL, so other paths get a fresh instance on each call. fromUri
 * turns a Uri back into a path and then uses the same cache.
 */
package com.quavetia.plugin.media.model

import android.net.Uri
import android.util.LruCache
import android.webkit.URLUtil

import androidx.annotation.Keep

import com.quavetia.plugin.media.codec.common.ContentUriHelper
import com.quavetia.plugin.media.config.PluginConfig

/**
 * 文件链接缓冲
 */
@Keep
class FileUri {
    var filepath = ""
        set(value) {
            // Clearing the remembered Uri makes uri resolve again for the new path; assigning the
            // same path keeps it.
            if (field != value) _uri = null
            field = value
        }

    private var _uri: Uri? = null

    val uri: Uri
        get() {
            return _uri ?: ContentUriHelper.toContentUri(
                filepath,
                PluginConfig.appContext.contentResolver,
                null
            ).also { _uri = it }
        }

    fun isContentUri() = URLUtil.isContentUrl(uri.toString())

    fun isFile() = URLUtil.isFileUrl(uri.toString())


    override fun toString(): String {
        return "filepath:$filepath, uri:$_uri"
    }

    companion object {
        private val CACHE = LruCache<String, FileUri>(1000)

        fun getOrCreate(filepath: String): FileUri {
            return CACHE[filepath] ?: FileUri().apply {
                this.filepath = filepath
                // This call resolves uri through ContentUriHelper while the instance is being
                // created.
                if (isContentUri()) {
                    CACHE.put(filepath, this)
                }
            }
        }

        fun fromUri(uri: Uri) = getOrCreate(ContentUriHelper.resolvePath(uri))
    }
}
