/*
 * Downloads a file for a numeric id into its own directory under the background storage path and
 * emits the file's absolute path. prepareTargetFile wipes and recreates that directory with an
 * empty target file. FileDownloader then writes into it on the io scheduler, retrying once. On
 * failure the partial file is deleted and an empty string is emitted instead of an error.
 * DownloadPaths builds the directory and file names that are also used to find the result later.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.data.local.ApiPrefs
import java.io.File
import javax.inject.Inject
import unnamed.StoragePaths
import unnamed.UserAgentBuilder
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

class ZipDownloadLoader @Inject constructor() {

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    @Inject
    lateinit var localStore: ApiPrefs

    @Inject
    lateinit var zipDownloader: FileDownloader

    fun download(id: Int, ext: String, sourceUri: String): Maybe<String> {
        // prepareTargetFile runs on the subscribing thread, since subscribeOn applies only to the
        // inner download.
        return Maybe
            .fromCallable { prepareTargetFile(id, ext) }
            .flatMap { downloadZip(sourceUri, it) }
    }

    private fun prepareTargetFile(id: Int, ext: String): Pair<String, File> {
        val userAgent = stuckyiDeviceInfo.getUserAgent()

        val targetDir = DownloadPaths.getDirectory(id)
        val fileName = DownloadPaths.getFileName(id, ext)

        val dir = File(targetDir)
        // Deleting the whole directory first leaves only the new file in it, which
        // findExistingFile relies on when it takes the first entry.
        if (dir.exists()) {
            dir.deleteRecursively()
        }
        dir.mkdirs()

        val targetPath: File = File(dir, fileName)

        if (targetPath.exists()) {
            targetPath.delete()
        }
        if (targetPath.parentFile?.exists() != true) {
            targetPath.parentFile?.mkdirs()
        }
        targetPath.createNewFile()

        return Pair(userAgent, targetPath)
    }

    /**
     * retry(1) resubscribes once, so the download can be tried twice before the error path deletes
     * the file.
     */
    private fun downloadZip(sourceUri: String, pair: Pair<String, File>) = zipDownloader
        .download(pair.first, sourceUri, pair.second)
        .retry(1)
        .subscribeOn(Schedulers.io())
        .map { _ -> pair.second.absolutePath }
        .doOnError { deleteOnError(pair.second, it) }
        .onErrorResumeNext { e: Throwable -> emptyOnError(e) }

    private fun deleteOnError(targetPath: File, throwable: Throwable?) {
        if (targetPath.exists()) {
            targetPath.delete()
        }
    }

    private fun emptyOnError(throwable: Throwable?): Maybe<String> {
        return Maybe.just("")
    }

    companion object DownloadPaths {

        fun getFullPath(id: Int, ext: String): String {
            return "${getDirectory(id)}/${getFileName(id, ext)}"
        }

        /**
         * No separator is inserted: id 7 gives backgroundPath followed directly by 7.
         */
        fun getDirectory(id: Int): String {
            return "${StoragePaths.backgroundPath}$id"
        }

        fun getFileName(id: Int, ext: String): String {
            return "$id.$ext"
        }

        fun findExistingFile(id: Int): String {
            val dirPath = getDirectory(id)
            val dir = File(dirPath)
            return if (dir.exists() && dir.isDirectory) {
                // An empty string is returned when the directory is missing or has no files.
                dir.listFiles().firstOrNull()?.absolutePath ?: ""
            } else {
                ""
            }
        }
    }
}
