/*
 * Turns media shared into the app through a send intent into a Project. Subscribing to
 * createProject runs the work. queryMediaItems reads each shared Uri through the ContentResolver
 * into a MediaRecord. When the cursor gives no usable id and path, it copies the content into the
 * share cache instead. buildProject then validates each record, fills in a missing size or
 * duration by probing the file, and wraps the records as VideoItems. Any record that fails in
 * buildProject aborts the whole import: the optional importError callback names the ImportError
 * and the Maybe ends in error.
 */
package com.quavetia.stuckyi.presentation.splash

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.local.model.Project
import com.fendezo.vitacn.R
import java.io.File
import java.io.IOException
import unnamed.FFprobeKitHelper
import okio.BufferedSink
import io.reactivex.Maybe
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import javax.inject.Inject

class ShareProjectImporter @Inject constructor() {

    companion object {
        private const val TAG = "j0"
    }

    /**
     * Deferred so the content queries, file copies and probes run when something subscribes rather
     * than at call time. A null callback only suppresses error reports.
     */
    fun createProject(contentResolver: ContentResolver, intent: Intent, importError: ((ImportError) -> Unit)?): Maybe<Project> {
        return Maybe.defer { createProjectFromIntent(contentResolver, intent, importError) }
    }

    /**
     * Raw values read for one shared Uri. Width, height and duration are var because buildProject
     * fills them in when the query returned nothing usable. A record that fails isValid sends
     * queryMediaItems down the copy-to-cache route.
     */
    private data class MediaRecord(val id: Long?, val path: String, val mimeType: String, var width: Int, var height: Int, var duration: Long, val uri2: Uri?) {
        val isValid: Boolean
            get() = id != null && path.isNotEmpty()

        override fun toString(): String {
            return "Item(id=$id, path=$path, mimeType=$mimeType, width=$width, height=$height, duration=$duration, uri=$uri2)"
        }
    }

    private fun createProjectFromIntent(contentResolver: ContentResolver, intent: Intent, importError: ((ImportError) -> Unit)?): Maybe<Project> {
        // The elvis operator covers a null query result. A null buildProject result falls out of
        // the let and reaches the second error below.
        queryMediaItems(contentResolver, intent, importError)?.let { mediaItems ->
            buildProject(mediaItems, importError)?.let { project ->
                return Maybe.just(project)
            }
        } ?: return Maybe.error(Throwable("create project failed."))

        return Maybe.error(Throwable("create project failed."))
    }

    /**
     * Validates records in order and stops at the first bad one, returning null so no partial
     * project is built. Each failure reports the matching ImportError, except when ffprobe cannot
     * read a video's size or duration, which returns null with no report.
     */
    private fun buildProject(mediaItems: List<MediaRecord>, importError: ((ImportError) -> Unit)?): Project? {
        val components = arrayListOf<VideoItem>()
        for (item in mediaItems) {
            if (item.id == null) {
                importError?.invoke(ImportError.FILE)
                return null
            }

            if (item.mimeType.isEmpty()) {
                importError?.invoke(ImportError.MEDIA)
                return null
            }

            val mediaType = when {
                item.mimeType.startsWith("image/", ignoreCase = true) -> MediaItemType.IMAGE
                item.mimeType.startsWith("video/", ignoreCase = true) -> MediaItemType.VIDEO
                else -> {
                    importError?.invoke(ImportError.MEDIA)
                    return null
                }
            }

            when (mediaType) {
                MediaItemType.VIDEO -> {
                    if (item.width <= 0 || item.height <= 0) {
                        // query 에서 width, height 가 0으로 나오는 경우가 있어서 ffprobe로 조회
                        Log.d(TAG, "media has no width, height column info. try ffprobe")
                        val size = FFprobeKitHelper.getVideoSize(FileUri.getOrCreate(item.path).uri)
                        if (size != null) {
                            item.width = size.width
                            item.height = size.height
                        } else {
                            return null
                        }
                    }
                    if (item.duration <= 0) {
                        // query 에서 duration 가 0으로 나오는 경우가 있어서 ffprobe로 조회
                        Log.d(TAG, "media has no duration column info. try ffprobe")
                        val durationUs = FFprobeKitHelper.getDurationUs(FileUri.getOrCreate(item.path).uri)
                        if (durationUs != null) {
                            // ffprobe gives microseconds while durations here are milliseconds, so
                            // 2,500,000 us becomes 2500.
                            item.duration = durationUs / 1000
                        } else {
                            return null
                        }
                    }
                }
                MediaItemType.IMAGE -> {
                    if (item.width <= 0 || item.height <= 0) {
                        Log.d(TAG, "media has no width, height column info. try MediaInfoUtil")
                        // Unlike the video branch, the returned size is taken as is. If it is
                        // still non-positive, the size check below rejects the item.
                        val mediaInfo = MediaCodecHelper.getImageSize(PluginConfig.appContext, FileUri.getOrCreate(item.path).uri)
                        item.width = mediaInfo.width
                        item.height = mediaInfo.height
                    }
                }
                else -> {
                }
            }

            // Both values are in milliseconds, so a video shorter than mediaMinDurationMs is
            // rejected.
            if (mediaType == MediaItemType.VIDEO && item.duration < MediaItemType.mediaMinDurationMs) {
                Log.e(TAG, "invalid duration")
                importError?.invoke(ImportError.DURATION)
                return null
            }

            // The IMAGE branch never checks duration, so a .gif path is probed here. If ffprobe
            // returns no duration, the GIF is accepted.
            if (item.path.endsWith(".gif", ignoreCase = true)) {
                val durationUs = FFprobeKitHelper.getDurationUs(FileUri.getOrCreate(item.path).uri)
                if (durationUs != null && durationUs / 1000 < MediaItemType.mediaMinDurationMs) {
                    importError?.invoke(ImportError.DURATION)
                    return null
                }
            }

            if (item.width <= 0 || item.height <= 0) {
                Log.e(TAG, "invalid size")
                importError?.invoke(ImportError.MEDIA)
                return null
            }

            // Checked last, so a path that no longer exists on disk still fails as FILE even if
            // its metadata was read.
            if (File(item.path).exists().not()) {
                Log.e(TAG, "invalid file")
                importError?.invoke(ImportError.FILE)
                return null
            }

            // Images keep whatever duration the record carried, which is 0 from both query routes.
            // The source Uri is stored alongside the path.
            components += VideoItem(item.path, item.duration, item.width, item.height, item.id ?: item.path.hashCode().toLong(), mediaType, uri = item.uri2)
        }

        // Reached when the input list is empty, for example when every shared Uri was dropped
        // during the query.
        if (components.isEmpty()) {
            return null
        }

        return Project.create(components)
    }

    /**
     * Supplies the cache path that shared Uris are copied into when they cannot be read directly.
     * It is field-injected, so it must be set before queryMediaItems runs.
     */
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    /**
     * Returns null, with no callback, for actions other than the two send actions, and returns
     * null with UNKNOWN when no Uri was extracted. Otherwise each Uri yields at most one record.
     * Uris that give nothing are dropped, so the list may be shorter than the input or even empty.
     */
    private fun queryMediaItems(contentResolver: ContentResolver, intent: Intent, importError: ((ImportError) -> Unit)?): List<MediaRecord>? {
        val shareUris = arrayListOf<Uri>()
        when (intent.action) {
            Intent.ACTION_SEND -> {
                (intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
                    shareUris.add(it)
                }
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.let { parcelables ->
                    shareUris.addAll(parcelables.mapNotNull { it as? Uri })
                }
            }
            else -> {
                return null
            }
        }

        if (shareUris.isEmpty()) {
            importError?.invoke(ImportError.UNKNOWN)
            return null
        }

        val items = arrayListOf<MediaRecord>()
        for (uri in shareUris) {
            var item: MediaRecord? = null
            var emptyCursor = false

            try {
                // A null projection asks for all columns, but any column read below may be absent.
                // getColumnIndex then gives -1, the read throws, and each small try swallows the
                // error, leaving the default value.
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.count == 0 || cursor.moveToFirst().not()) {
                        emptyCursor = true
                        return@use
                    }
                    var path = ""
                    var width = -1
                    var height = -1
                    try {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    } catch (e: Exception) {
                    }
                    // Paths inside the app's own data directory are blanked. This makes the record
                    // invalid and forces a copy from the Uri instead of using that file directly.
                    if (path.isNotEmpty() && isInsideAppDataDir(path)) {
                        path = ""
                    }
                    try {
                        width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH))
                    } catch (e: Exception) {
                    }
                    try {
                        height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT))
                    } catch (e: Exception) {
                    }
                    var mimeType: String? = ""
                    try {
                        mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
                    } catch (e: Exception) {
                    }
                    var id: Long? = null
                    try {
                        id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    } catch (e: Exception) {
                    }

                    // The mime type falls back from the cursor to the resolver's type for the Uri,
                    // then to path's extension. If all of these are empty, the !! throws and the
                    // catch yields a null item.
                    item = try {
                        // 어떤 경우는 mimeType 이 null로 빠진다...
                        if (mimeType.isNullOrEmpty()) {
                            mimeType = contentResolver.getType(uri)
                        }

                        if (mimeType.isNullOrEmpty()) {
                            mimeType = getMimeType(path)
                        }

                        var duration: Long = 0
                        // Duration is read only for video types, so images keep 0.
                        if (mimeType!!.startsWith("video", ignoreCase = true)) {
                            try {
                                duration = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION))
                            } catch (e: Exception) {
                            }
                        }
                        MediaRecord(id, path, mimeType, width, height, duration, uri)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: Exception) {
                // A failed query is only logged; the copy fallback below still runs for this Uri.
                Log.e(TAG, e.message.toString())
            }

            if (item?.isValid != true) {
                // The cache file name comes from the hash of the Uri string, so sharing the same
                // Uri again reuses the copy already on disk.
                var path = internalFileProvider.getShareCopyFilePath(uri.toString().hashCode().toString())
                if (File(path).exists().not()) {
                    path = try {
                        copyUriToFile(path, uri, contentResolver) ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                }

                // 어떤 경우는 mimeType 이 null로 빠진다...
                val mimeType = contentResolver.getType(uri) ?: getMimeType(path).takeIf { it.isNullOrEmpty().not() } ?: uri.path?.let { getMimeType(it) } ?: ""
                // Width, height and duration are left unknown (-1, -1, 0) so that buildProject
                // probes the copied file. The id is the path's hash, which makes the record valid.
                item = if (path.isEmpty()) {
                    null
                } else {
                    MediaRecord(path.hashCode().toLong(), path, mimeType, -1, -1, 0, FileUri.getOrCreate(path).uri)
                }
            }

            // FILE is reported only when the provider returned an empty cursor and the copy also
            // failed. The loop still goes on with the remaining Uris.
            if (item == null && emptyCursor) {
                importError?.invoke(ImportError.FILE)
            }

            item?.let { items.add(it) }
        }

        return items
    }

    private fun isInsideAppDataDir(path: String): Boolean {
        return try {
            val dataDir = File(PluginConfig.appContext.applicationInfo.dataDir).canonicalPath
            val filePath = File(path).canonicalPath
            // The separator check stops a sibling directory whose name merely begins with the data
            // directory's name from counting as inside.
            filePath == dataDir || filePath.startsWith(dataDir + File.separator)
        } catch (e: Exception) {
            // If the canonical paths cannot be resolved, the path counts as inside, so the caller
            // discards it and copies from the Uri.
            true
        }
    }

    private fun getMimeType(url: String): String? {
        val filename = url
        // The extension is taken from the URL-style suffix of the string. getMimeTypeFromExtension
        // returns null when the extension is empty or unknown.
        val extension = MimeTypeMap.getFileExtensionFromUrl(filename)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())
    }

    /**
     * uri 의 내용을 path 위치의 파일로 복사하고 그 절대 경로를 돌려준다.
     * 스트림을 열 수 없으면 null, 복사 중 오류가 나면 빈 문자열을 돌려준다.
     */
    private fun copyUriToFile(path: String, uri: Uri?, contentResolver: ContentResolver): String? {
        return uri?.let {
            var newFilePath: String? = ""
            try {
                val inputStream = contentResolver.openInputStream(it)
                if (inputStream != null) {
                    val destinationFile = File(path)
                    val source: Source = inputStream.source()
                    // Both source and sink are closed by use even if writeAll throws.
                    source.use {
                        val sink: BufferedSink = destinationFile.sink().buffer()
                        sink.use {
                            sink.writeAll(source)
                            sink.flush()
                        }
                    }
                    newFilePath = destinationFile.absolutePath
                } else {
                    newFilePath = null
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            // An empty result means the copy threw partway through, so any partial file is
            // removed. Exceptions other than IOException and SecurityException are not caught here
            // and go to the caller.
            if (newFilePath == "") {
                File(path).delete()
            }
            newFilePath
        }
    }

    enum class ImportError {
        MEDIA,
        FILE,
        DURATION,
        UNKNOWN;

        /**
         * MEDIA and FILE show the same text.
         */
        fun getErrorMessage(): String {
            return when (this) {
                MEDIA -> {
                    StuckyiApplication.getContext().getString(R.string.media_spec_error_desc)
                }
                FILE -> {
                    StuckyiApplication.getContext().getString(R.string.media_spec_error_desc)
                }
                DURATION -> {
                    StuckyiApplication.getContext().getString(R.string.error_device_share01_desc)
                }
                UNKNOWN -> {
                    StuckyiApplication.getContext().getString(R.string.unknown_error_pop_up_title)
                }
            }
        }
    }
}
