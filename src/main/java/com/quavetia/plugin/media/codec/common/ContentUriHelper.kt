/*
 * Converts between file paths and Uris for media files. resolvePath turns a Uri back into a
 * filesystem path, and toContentUri turns a path into a MediaStore content Uri where one exists.
 * Each one goes to the content resolver only after cheaper checks fail. Those checks are network,
 * asset or file references, plus, for toContentUri, the app's own directories. Both share one
 * single-thread executor for resolver queries and block their caller until the result arrives.
 * Failures never propagate: they end as an empty string or a file Uri.
 */
package com.quavetia.plugin.media.codec.common

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.webkit.URLUtil
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.PluginConfig
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import io.reactivex.MaybeSource
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

internal object ContentUriHelper {
    /**
     * Shared by resolvePath and the main-thread branch of toContentUri, so queries run one at a
     * time and a slow query delays the next.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()
    private val internalFileDir by lazy { PluginConfig.appContext.filesDir }
    private val internalCacheDir by lazy { PluginConfig.appContext.cacheDir }

    /**
     * Caches only a non-null result, so a null from getExternalFilesDir is asked for again on the
     * next read.
     */
    private var externalFilesDir: File? = null
        get() {
            if (field == null) {
                field = PluginConfig.appContext.getExternalFilesDir("")
            }
            return field
        }

    private var externalCacheDir: File? = null
        get() {
            if (field == null) {
                field = PluginConfig.appContext.externalCacheDir
            }
            return field
        }

    private fun filePathToUri(filepath: String): Uri {
        return if (URLUtil.isNetworkUrl(filepath) || URLUtil.isAssetUrl(filepath)) {
            Uri.parse(filepath)
        } else {
            Uri.fromFile(File(filepath))
        }
    }

    /**
     * 查询媒体文件的路径
     */
    private fun queryDataPath(uri: Uri): String {
        val data = PluginConfig.appContext.contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            cursor.moveToFirst()
            // An empty cursor or a missing DATA column makes this read fail, and resolvePath turns
            // that failure into an empty string.
            val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            cursor.getString(columnIndex)
        }
        return data ?: ""
    }

    fun resolvePath(uri: Uri): String {
        val final = uri.path
        if (final != null && (URLUtil.isNetworkUrl(final)
                    || URLUtil.isAssetUrl(final)
                    || URLUtil.isNetworkUrl(uri.toString())
                    || URLUtil.isAssetUrl(uri.toString())
                    || URLUtil.isFileUrl(final)
                    || URLUtil.isFileUrl(uri.toString()))
        ) {
            return final
        }
        return Maybe.fromCallable { queryDataPath(uri) }
            .subscribeOn(Schedulers.from(singleThreadExecutor))
            .onErrorResumeNext { e: Throwable -> fallbackEmpty(e) }
            .blockingGet("")
    }

    private fun fallbackEmpty(e: Throwable): MaybeSource<String> = Maybe.just("")

    /**
     * 路径转Uri
     */
    fun toContentUri(filepath: String, contentResolver: ContentResolver, type: MediaItemType?): Uri {
        if (URLUtil.isNetworkUrl(filepath) || URLUtil.isAssetUrl(filepath)) {
            return Uri.parse(filepath)
        }
        // Paths under the app's own files or cache directories skip the MediaStore lookup and
        // become file Uris.
        if (filepath.startsWith(internalFileDir.path)
            || filepath.startsWith(internalCacheDir.path)
            || externalFilesDir?.let { filepath.startsWith(it.path) } == true
            || externalCacheDir?.let { filepath.startsWith(it.path) } == true
        ) {
            return Uri.fromFile(File(filepath))
        }

        // API 28 and below query the generic external volume; newer releases name the primary
        // external volume.
        val volumeName =
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) MediaStore.VOLUME_EXTERNAL else "external_primary"
        val contentUri =
            when (type) {
                MediaItemType.VIDEO -> MediaStore.Video.Media.getContentUri(volumeName)
                MediaItemType.IMAGE -> MediaStore.Images.Media.getContentUri(volumeName)
                else -> MediaStore.Files.getContentUri(volumeName)
            }

        val query = {
            var mediaId: Uri? = null
            contentResolver.query(
                contentUri,
                arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + " = ?",
                arrayOf(filepath),
                null
            )?.use { cursor ->
                cursor.moveToFirst()
                // Only the first matching row is used; with no match mediaId stays null and the
                // result falls back to a file Uri.
                if (cursor.position > -1 && cursor.count > 0) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                    if (columnIndex >= 0) {
                        val idValue = cursor.getLong(columnIndex)
                        mediaId = ContentUris.withAppendedId(contentUri, idValue)
                    }
                }
            }
            mediaId ?: filePathToUri(filepath)
        }

        try {
            // On the main thread the query runs on the shared executor with a 2000 ms limit, and
            // other threads run it inline.
            return if (Looper.getMainLooper() == Looper.myLooper()) {
                val submit = singleThreadExecutor.submit<Uri> {
                    query.invoke()
                }
                submit.get(2000, TimeUnit.MILLISECONDS)
            } else {
                query.invoke()
            }
        } catch (e: Exception) {
            Log.e("ContentUriHelper", "query error:${e.message}")
            e.printStackTrace()
        }
        // Reached only when the query threw or timed out.
        return filePathToUri(filepath)
    }
}
