/*
 * Downloads sound files and project audio into local directories and tracks in-progress downloads
 * per URL. downloadMusicItem empties the sound's directory, then streams the HTTP body into it
 * through downloadToFile and writeResponse, and removes the directory again on failure. Its
 * finally block always clears the URL's pending entry. Pending state is a map of BehaviorSubjects
 * keyed by URL, so every observeDownload caller for a URL shares one subject holding the current
 * (downloading, version) pair. saveAndConvert writes a supplied body into a project directory and
 * converts it to AAC under the final name.
 */
package com.quavetia.stuckyi.common.downloader

import android.util.Log
import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.stuckyi.data.api.FileDownloadApi
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.plugin.media.common.ExternalStorageDirs
import unnamed.StoragePaths
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

class AudioDownloader @Inject constructor() {
    private val soundsDir: String = StoragePaths.musicPath
    private val projectsDir: String = StoragePaths.ttsPath
    @Inject
    lateinit var fileDownloadApi: FileDownloadApi
    private val tempPrefix = "temp_"
    private val appliedPath = ExternalStorageDirs.getFilesDir().absolutePath + "/applied"
    /**
     * A URL has an entry only between markPending and completePending; each value pairs a
     * downloading flag with the item version.
     */
    private val pendingDownloads = ConcurrentHashMap<String, BehaviorSubject<Pair<Boolean, Int?>>>()


    /**
     * Synchronized with completePending so the check-then-put cannot interleave with a removal. A
     * repeat download of the same URL reuses the subject, so existing subscribers see the new
     * version.
     */
    @Synchronized
    private fun markPending(sourceUrl: String, version: Int?) {
        if (!pendingDownloads.containsKey(sourceUrl)) {
            pendingDownloads[sourceUrl] = BehaviorSubject.createDefault(true to version)
        } else {
            pendingDownloads[sourceUrl]!!.onNext(true to version)
        }
    }

    @Synchronized
    private fun completePending(url: String, version: Int?) {
        // The entry is removed before emitting, so later observeDownload calls get the static
        // pair, while existing subscribers still receive false with the version.
        pendingDownloads.remove(url)?.onNext(false to version)
    }

    /**
     * mkdirs also creates missing parents; its result is ignored, and the same File is returned
     * either way.
     */
    private fun ensureDirectory(dir: File): File =
        dir.also { if (!it.exists()) it.mkdirs() }

    private fun writeBody(body: ResponseBody?, dest: File): Boolean {
        return writeBodyStream(body, dest)
    }

    private fun writeResponse(
        response: Response<ResponseBody>?,
        dest: File
    ): Boolean {
        // A null response or a non-2xx status returns false without touching dest.
        if (response == null) return false
        return if (!response.isSuccessful) false
        else writeBodyStream(response.body(), dest)
    }

    /**
     * Returns false on a null body or an IOException and rethrows any other Throwable.
     * FileOutputStream is opened without append, so dest is overwritten from the start.
     */
    private fun writeBodyStream(body: ResponseBody?, dest: File): Boolean {
        if (body == null) return false
        try {
            if (!dest.parentFile.exists()) dest.parentFile.mkdirs()
            if (!dest.exists()) dest.createNewFile()
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                // Copies in 4 KiB chunks until read returns -1 at end of stream.
                val buffer = ByteArray(4 * 1024)
                inputStream = body.byteStream()
                outputStream = FileOutputStream(dest)
                while (true) {
                    val read = inputStream.read(buffer)
                    if (read == -1) break
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
            } catch (e: IOException) {
                Log.d("AudioDownloader", "writeResponseBodyToDisk error = $e")
                inputStream?.close()
                outputStream?.close()
                return false
            } catch (e: Throwable) {
                inputStream?.close()
                outputStream?.close()
                throw e
            }
            // Reached only after a full copy, so both streams are non-null here.
            inputStream!!.close()
            outputStream!!.close()
            return true
        } catch (e: IOException) {
            Log.d("AudioDownloader", "writeResponseBodyToDisk error = $e")
            body.close()
            return false
        }
    }

    private fun downloadToFile(dest: File, url: String): Boolean {
        return try {
            // A blocking Retrofit call on the caller's thread; a network IOException becomes
            // false.
            val response = fileDownloadApi.downloadFile(url).execute()
            writeResponse(response, dest)
        } catch (e: IOException) {
            Log.d("tttest", "downloadFile error = $e / ${dest.absolutePath} / $url")
            false
        }
    }

    public fun deleteProject(projectId: String) {
        try {
            val dir = File(projectsDir, projectId)
            if (dir.exists()) dir.deleteRecursively()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes the whole projectsDir tree, removing every project at once; getProjectDir recreates
     * it on next use.
     */
    public fun clearCache() {
        try {
            val dir = File(projectsDir)
            if (dir.exists()) dir.deleteRecursively()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public fun downloadMusicItem(sourceUrl: String, item: CommonSoundData): Boolean {
        // Marked before the try, so the finally always pairs it with completePending, even if a
        // later step throws.
        markPending(sourceUrl, item.version)
        return try {
            Log.d("AudioRepository", "start downloadMusicItem - $item")
            getTempSoundDir(item.id, item.soundType)
            val dir = getSoundDir(item.id, item.soundType)
            // getSoundDir has just created this directory; deleting it discards any older file,
            // and writeBodyStream recreates the parent when writing.
            if (dir.exists()) dir.deleteRecursively()
            val result = downloadToFile(File(dir, item.getSourceFileName()), sourceUrl)
            // On failure the directory is removed, so no partial file remains.
            if (!result && dir.exists()) dir.deleteRecursively()
            result
        } catch (e: Exception) {
            Log.d("AudioRepository", "Downloading music data failed - musicItem=${item.id}", e)
            false
        } finally {
            completePending(sourceUrl, item.version)
        }
    }

    /**
     * The name joins type.type and the id with no separator; for example, type "m" and id 12 give
     * m12, and getTempSoundDir gives mtemp_12.
     */
    public fun getSoundDir(musicId: Long, type: SoundView.SoundType): File =
        ensureDirectory(File(soundsDir, "${type.type}$musicId"))

    public fun getTempSoundDir(musicId: Long, type: SoundView.SoundType): File =
        ensureDirectory(File(soundsDir, "${type.type}${tempPrefix}$musicId"))

    public fun getProjectDir(projectId: String): File =
        ensureDirectory(File(projectsDir, projectId))

    public fun getProjectFilePath(projectId: String, fileName: String): String =
        File(getProjectDir(projectId), fileName).absolutePath


    /**
     * 동일 URL에 대해 여러 곳에서 observeDownload를 호출해도 
     * 모두 같은 상태를 구독하도록 Map 사용
     */
    fun observeDownload(sourceUrl: String): Observable<Pair<Boolean, Int?>> {
        // With no active download, this emits a single (false, null) and completes.
        return pendingDownloads[sourceUrl] ?: Observable.just(false to null)
    }

    public fun saveAndConvert(responseBody: ResponseBody, projectId: String, fileName: String): String? {
        return try {
            val dir = getProjectDir(projectId)
            // The raw body goes to source_<name>, the converter writes temp_<name>, and a rename
            // produces <name>.
            val tempFile = File(dir, "source_$fileName")
            val finalFile = File(dir, fileName)
            val outputFile = File(dir, "temp_$fileName")

            var success = writeBody(responseBody, tempFile)
            if (success) {
                // The converter's result is not checked here; success then depends only on
                // renameTo, which fails if no output file was produced.
                AudioDecoder.convertToAac(
                    filePath = tempFile.path,
                    outPath = outputFile.path,
                    sampleRate = 48000,
                    channelCount = 2
                )
                tempFile.delete()
                success = outputFile.renameTo(finalFile)
            }

            // Removes leftover output on failure and returns the final absolute path only on
            // success.
            if (!success && outputFile.exists()) outputFile.delete()
            if (success) finalFile.absolutePath else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
