/*
 * Keeps background images and their categories in step across the remote overview, local
 * preferences, the DAO and image files on disk. getOverview fetches the overview conditionally
 * using the stored etag, then saves the new etag and the CDN prefix; downloadImage later builds
 * its URLs from that prefix. Writes are fire-and-forget subscriptions. saveBackgrounds and
 * touchBackground share one single-thread scheduler, so their read-modify-write steps on
 * categories run one after another. An image counts as downloaded only when its stored downloaded
 * version equals its version and its file exists.
 */
package unnamed

import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.stuckyi.common.downloader.ZipDownloadLoader
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.BackgroundOverview
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.BackgroundImageDao
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.model.BackgroundImage
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.data.local.model.BackgroundImportedImage
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.network.EtagExtractor
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Inject

class BackgroundRepository @Inject constructor() {

    @Inject lateinit var stuckyiApi: StuckyiApi
    @Inject lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject lateinit var apiPrefs: ApiPrefs
    @Inject lateinit var commonPrefs: CommonPrefs
    @Inject lateinit var backgroundDao: BackgroundImageDao
    @Inject lateinit var backgroundDownloader: ZipDownloadLoader

    val resultSubject = BehaviorSubject.create<Boolean>()

    companion object {
        // With one thread, jobs queued here run in submission order and never overlap.
        private val ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }

    /**
     * The request carries the stored etag, the user agent and the content A/B test group, which is
     * empty when none is stored. The new etag and, when present, the CDN prefix are saved before
     * the result is checked, so both are updated even when the body holds no result. A null body
     * or result then fails the Single with NotModifiedException.
     */
    fun getOverview(): Single<BackgroundOverview> {
        return apiPrefs.getEtagObservable(OverviewEtagKey.Background).first("") // an empty etag when none is stored
            .flatMap { etag ->
                commonPrefs.observeContentAbTestGroup().first("")
                    .map { abGroup -> etag to abGroup }
            }.flatMap { pair ->
                stuckyiApi.backgroundOverview(
                    pair.first,
                    stuckyiDeviceInfo.getUserAgent(),
                    pair.second
                )
            }.doOnSuccess { response ->
                apiPrefs.putEtag(
                    OverviewEtagKey.Background,
                    EtagExtractor.getEtag(response)
                )
            }.doOnSuccess { response ->
                response.body()?.result?.cdnPrefix?.let {
                    apiPrefs.backgroundCdnPrefix().set(it)
                }
            }.flatMap { response ->
                // toOverviewResult
                response.body()?.result?.let {
                    Single.just(it)
                } ?: Single.error(NotModifiedException())
            }
    }

    /**
     * For every background with a source, only AUTO entries whose file is missing are fetched. The
     * extension is the text after the last dot, so "img.webp" gives "webp". A successful download
     * records the version. The existence check here does not look at the version.
     */
    fun downloadMissing(cdnPrefix: String, backgrounds: List<BackgroundImage>) {
        backgrounds.forEach { background ->
            background.source?.let { source ->
                val extension = source.split(".").last()
                val isDownloaded = isFileDownloaded(background.id, extension)
                if (background.downloadType == StickerV2View.DownloadType.AUTO && !isDownloaded) {
                    downloadImage(background.id, background.version, source)
                        .doOnSuccess { savedAbsolutePath ->
                            updateDownloadedVersion(background.id, background.version)
                        }.subscribe(
                            { },
                            { }
                        )
                }
            }
        }
    }

    fun deleteOlderThan(timestamp: Long) {
        Single.fromCallable {
            backgroundDao.deleteBackgroundImage(timestamp)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Only BackgroundImport values are stored. The order is one past the current count, so with
     * three imported images the new one gets 4, and it is stamped with the current time.
     */
    fun importBackground(backgroundData: BackgroundData) {
        if (backgroundData is BackgroundImport) {
            Single.fromCallable {
                val order = backgroundDao.getBackgroundImageCount().blockingGet()
                val image = BackgroundImportedImage(
                    backgroundData.id,
                    backgroundData.filePath,
                    System.currentTimeMillis(),
                    order + 1
                )
                backgroundDao.insertImportedImage(image)
            }.subscribeOn(Schedulers.io()).subscribe()
        }
    }

    fun deleteImportedImage(id: Int) {
        Single.fromCallable {
            backgroundDao.deleteBackgroundImageCategory(id)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun updateDownloadedVersion(id: Int, downloadedVersion: Int) {
        backgroundDao.updateBackgroundImageOrder(id, downloadedVersion)
    }

    fun saveBackgrounds(categories: List<BackgroundImageCategory>, backgrounds: List<BackgroundImage>) {
        Single.fromCallable {
            val existingCategories = backgroundDao.getBackgroundImageCategories().blockingGet()
            val existingBackgroundImages = backgroundDao.getBackgroundImages().blockingGet()
            // 서로 비교해서 뽑느다.
            categories.forEach { category ->
                val current = existingCategories.firstOrNull { it.id == category.id }
                // A category is new if it was not stored before, or if it brings any item the
                // stored one lacks (compared by equals), or if the stored one was still marked
                // new. A save therefore does not clear the mark; touchBackground does.
                if (current == null) {
                    category.isNew = true
                } else {
                    val hasNewItems = category.itemList.any { item -> !current.itemList.contains(item) }
                    category.isNew = hasNewItems || current.isNew
                }
            }

            // Copying downloadedVersion from the stored row keeps download state across the
            // replace. Without it, isBackgroundDownloaded would compare against whatever value the
            // incoming object holds. Entries without a source keep their incoming value.
            backgrounds.forEach { background ->
                if (background.source != null) {
                    val downloaded = existingBackgroundImages.firstOrNull { it.id == background.id }
                    if (downloaded != null) {
                        background.downloadedVersion = downloaded.downloadedVersion
                    }
                }
            }
            backgroundDao.replaceBackgroundData(categories, backgrounds)
        }.subscribeOn(ioScheduler).subscribe()
    }

    fun getCategoriesObservable(): Flowable<List<BackgroundImageCategory>> = backgroundDao.observeBackgroundImageCategories()

    fun getBackgroundsObservable(): Flowable<List<BackgroundImage>> = backgroundDao.observeBackgroundImages()

    fun getImportedImagesObservable(): Flowable<List<BackgroundImportedImage>> = backgroundDao.observeImportedImages()

    fun getBackgroundByKey(key: String): Single<BackgroundImage> = backgroundDao.getBackgroundImageByKey(key)

    fun getBackgroundById(id: Int): Single<BackgroundImage> = backgroundDao.getBackgroundImage(id)

    /**
     * A null id, a failed lookup or any error while checking gives false instead of an error.
     */
    fun isBackgroundDownloaded(backgroundId: Int?): Single<Boolean> {
        if (backgroundId == null) {
            return Single.just(false)
        }
        return getBackgroundById(backgroundId)
            .map { background ->
                isImageDownloaded(backgroundId, background)
            }.onErrorReturn {
                false
            }
    }

    private fun isImageDownloaded(backgroundId: Int, background: BackgroundImage): Boolean {
        // An older downloaded version counts as missing even if a file exists at the path.
        if (background.version != background.downloadedVersion) {
            return false
        }
        return background.source?.let { source ->
            val extension = source.split(".").last()
            File(ZipDownloadLoader.getFullPath(backgroundId, extension)).exists()
        } ?: false
    }

    /**
     * Blocks the calling thread until the DAO query answers.
     */
    fun isImported(id: Int): Boolean = backgroundDao.isBackgroundImageSaved(id).blockingGet()

    /**
     * 파일이 다운로드 되었는지 여부를 반환
     */
    fun isFileDownloaded(id: Int, extension: String): Boolean {
        return ZipDownloadLoader.getFullPath(id, extension).let {
            File(it).exists()
        }
    }

    /**
     * The URL is built from the CDN prefix saved by getOverview plus id, version and source. The
     * id and extension are the same keys the existence checks pass to
     * ZipDownloadLoader.getFullPath.
     */
    fun downloadImage(id: Int, version: Int, source: String): Maybe<String> {
        val extension = source.split(".").last() //  file extension extracted
        val prefix = apiPrefs.backgroundCdnPrefix().get()
        val path = BackgroundImport.buildVersionedUrl(prefix, id, version, source)
        return backgroundDownloader.download(id, extension, path)
    }

    /** Marks the category [categoryId] as seen: it loses its new mark. */
    fun touchBackground(categoryId: Long) {
        // Runs on the shared single-thread scheduler so it cannot interleave with saveBackgrounds.
        // Categories are written back only when a marked one matched, and errors are printed.
        Single.fromCallable {
            backgroundDao.getBackgroundImageCategories().blockingGet()
                .filter { it.id == categoryId && it.isNew }
                .onEach { it.isNew = false }
                .also { if (it.isNotEmpty()) backgroundDao.insertBackgroundImageCategories(it) }
        }.subscribeOn(ioScheduler).subscribe({}, Throwable::printStackTrace)
    }
}
