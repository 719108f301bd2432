/*
 * Downloads a versioned asset package from a CDN, reads the JSON file it contains to find a
 * resource archive, then downloads that archive into the same directory. Both public download
 * methods share the two private helpers. The package must finish first, because its directory path
 * is where the JSON file is read from. The Rx variant turns any failure into -1. The Flow variant
 * emits the asset id and then deletes the JSON file. startAutoDownload runs the Flow variant for
 * each id and version pair.
 */
package com.quavetia.stuckyi.common.downloader

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import unnamed.Quadruple
import unnamed.VoiceChangerStore
import javax.inject.Inject

class VoiceChangeDownloader @Inject constructor() {

    /**
     * Injected after construction; calling any download method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var zipDownloader: FileDownloader

    /* 동작 */
    fun downloadAssetPackage(
        cdnPrefix: String, assetId: Long, version: Int, userAgent: String
    ): Maybe<Long> {

        // For assetId 42 and version 3 this gives "sticker/asset/42/42_3_plain.zip". It is
        // appended to cdnPrefix with no separator, so the prefix must end with a slash.
        val assetPackagePath = "sticker/asset/$assetId/${assetId}_${version}_plain.zip"
        val downloadUrl = cdnPrefix + assetPackagePath

        return downloadPackage(downloadUrl, userAgent, assetId, version)
            .flatMap { path ->
                // 에셋 리소스 패키지 다운로드
                val assetInfoFile = File("$path/$assetId.json")
                val reader = FileReader(assetInfoFile)

                val gson = Gson()
                val json = reader.use { gson.fromJson(it, AssetPackageJson::class.java) }
                // Only the first resource name is used, and an empty list throws
                // NoSuchElementException. Here that error, like any parse or download error,
                // becomes -1 through onErrorResumeNext.
                val actualAssetResourcePath = cdnPrefix + json.packageInfo.resourcePath.first()

                downloadResource(actualAssetResourcePath, userAgent, assetId, path)
                    .flatMap { Maybe.just(assetId) }
            }
            .onErrorResumeNext { _: Throwable -> Maybe.just(-1L) }
    }

    suspend fun downloadAssetPackageFlow(
        cdnPrefix: String, assetId: Long, version: Int, userAgent: String
    ): Flow<Long> {

        val assetPackagePath = "sticker/asset/$assetId/${assetId}_${version}_plain.zip"
        val downloadUrl = cdnPrefix + assetPackagePath

        // The flow is cold, so nothing is downloaded until a collector subscribes.
        return flow {
            // Errors from the package download, file reading or parsing are not caught in this
            // flow and reach the collector.
            downloadPackage(downloadUrl, userAgent, assetId, version).toObservable().asFlow().collect { path ->
                // 에셋 리소스 패키지 다운로드
                val assetInfoFile = File("$path/$assetId.json")
                val reader = FileReader(assetInfoFile)

                val gson = Gson()
                val json = reader.use { gson.fromJson(it, AssetPackageJson::class.java) }
                val actualAssetResourcePath = cdnPrefix + json.packageInfo.resourcePath.first()

                downloadResource(actualAssetResourcePath, userAgent, assetId, path).toObservable().asFlow()
                    .catch { }
                    .collect {
                        // This runs only after the resource download emits, so a failed resource
                        // download leaves the JSON file in place.
                        assetInfoFile.delete() // 패키지 정보 파일은 읽기 작업을 하고 나서 삭제해준다.

                        emit(assetId)
                    }
            }
        }
    }

    private fun downloadPackage(
        url: String, userAgent: String, assetId: Long, version: Int
    ): Maybe<String> {

        return Maybe
            .fromCallable {
                val storePath = VoiceChangerStore.buildPath(assetId, version)
                val assetDir = File(storePath)

                // The directory is cleared on every call, so contents from an earlier download of
                // this id and version are gone before the new package arrives.
                if (assetDir.exists()) {
                    // The old contents go too, so findDatFile finds no stale file.
                    assetDir.deleteRecursively()
                }

                assetDir.mkdirs()

                val assetFile = File(assetDir, "temp_asset_package.zip")

                if (assetFile.exists()) {
                    assetFile.delete()
                }

                assetFile.createNewFile()

                // The tuple holds the user agent, URL, target directory and zip file. The
                // downloader gets the first, second and fourth of these, and the extractor gets
                // the directory and the file.
                Quadruple(userAgent, url, assetDir, assetFile)
            }.flatMap { request ->
                zipDownloader.download(request.first, request.second, request.fourth)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess {
                        // This runs on the io thread after the download succeeds, and an exception
                        // thrown here turns the Maybe into an error. The directory path is then
                        // emitted for the caller to find "<assetId>.json".
                        ZipExtractor.extract(false, 0, assetId, request.third, request.fourth) {

                        }
                    }
                    .map { request.third.absolutePath }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
    }

    private fun downloadResource(
        url: String, userAgent: String, assetId: Long, assetDirPath: String
    ): Maybe<Unit> {

        return Maybe
            .fromCallable {
                val assetDir = File(assetDirPath)

                // This helper does not clear the directory, so the package contents and the JSON
                // file stay beside the resource archive.
                val assetFile = File(assetDirPath, "temp_asset.zip")

                if (assetFile.exists()) {
                    assetFile.delete()
                }

                assetFile.createNewFile()

                Quadruple(userAgent, url, assetDir, assetFile)
            }.flatMap { request ->
                zipDownloader.download(request.first, request.second, request.fourth)
                    .retry(1)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess {
                        ZipExtractor.extract(false, 0, assetId, request.third, request.fourth) {

                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { it.printStackTrace() }
    }

    fun startAutoDownload(
        cdnPrefix: String, userAgent: String, autoDownloadDataList: List<Pair<Long, Int>>
    ) {
        // A new scope that is tied to no lifecycle and returns no handle, so callers cannot cancel
        // or await these downloads.
        CoroutineScope(Dispatchers.IO).launch {
            autoDownloadDataList.forEach { data ->
                val assetId = data.first
                val version = data.second
                // Each collect suspends until that asset finishes, so the assets download one at a
                // time. The catch keeps one failure from stopping the rest of the list.
                downloadAssetPackageFlow(
                    cdnPrefix, assetId, version, userAgent
                ).catch { }.collect()
            }
        }
    }


    /* inner types */

    @Keep
    data class AssetPackageJson(
        @SerializedName("result")
        val packageInfo: PackageInfo
    )

    /**
     * Gson maps the JSON keys to these properties through SerializedName, and Keep preserves the
     * classes so Gson can still find them at runtime.
     */
    @Keep
    data class PackageInfo(
        @SerializedName("stickerId")
        val assetId: Long,
        @SerializedName("items")
        val assetItemInfoList: List<AssetItemInfo>,
        @SerializedName("resourceNames")
        val resourcePath: List<String>
    )

    @Keep
    data class AssetItemInfo(
        @SerializedName("drawType")
        val drawType: String,
        @SerializedName("id")
        val id: String
    )
}
