package unnamed

import javax.inject.Inject
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Flowable
import io.reactivex.Maybe
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.stuckyi.common.downloader.FileDownloader
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.NoticeOverview
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.NoticePrefs
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.SplashDao
import com.quavetia.stuckyi.data.local.model.PopupType
import com.quavetia.stuckyi.data.local.model.Splash
import com.quavetia.stuckyi.data.local.model.SplashInfo
import com.quavetia.stuckyi.data.local.model.SplashResult
import com.quavetia.stuckyi.network.EtagExtractor
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 팝업/스플래시 리소스 관리 및 API 조회 매니저.
 *
 * - 서버에서 공지 개요를 가져와 로컬 DB와 파일(비디오/이미지)을 동기화
 * - ETag 기반 캐시 활용
 * - 팝업 노출 여부/타입별 필터링 및 노출 이력 관리
 */
class NoticeSplashManager @Inject constructor() {
    @Inject
    lateinit var noticePrefs: NoticePrefs
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var splashDao: SplashDao
    @Inject
    lateinit var stuckyiApi: StuckyiApi
    @Inject
    lateinit var internalFileProvider: FileCachePaths
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var zipDownloader: FileDownloader

    private val disposables = CompositeDisposable()
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * 공지 개요 동기화 완료시 true 방출.
     */
    val completionRelay: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * 공지 개요 조회 결과 relay.
     * - Boolean(first): 조회 완료 여부
     * - Int(second): 풀 스플래시 + 스플래시 개수(개요가 없거나 실패시 -1)
     */
    val splashCountRelay: BehaviorSubject<Pair<Boolean, Int>> = BehaviorSubject.createDefault(false to -1)

    val inProgress: AtomicBoolean = AtomicBoolean(false)

    /**
     * 누적 스플래시 표시 횟수.
     */
    val splashShownCount: Int
        get() = noticePrefs.splashShownCount.get()

    /**
     * 템플릿 좋아요 온보딩 툴팁 노출 여부.
     */
    var needToShowTemplateLikeTooltip: Boolean
        get() = noticePrefs.needToShowOnboardingTemplateLikeTooltip.get()
        set(value) = noticePrefs.needToShowOnboardingTemplateLikeTooltip.set(value)

    /**
     * 온보딩 FAQ 안내 툴팁 노출 여부.
     */
    var needToShowOnboardingFAQTooltip: Boolean
        get() = noticePrefs.needToShowOnboardingFAQTooltip.get()
        set(value) = noticePrefs.needToShowOnboardingFAQTooltip.set(value)

    /**
     * 온보딩 스토어 안내 툴팁 노출 여부.
     */
    var needToShowStoreTooltip: Boolean
        get() = noticePrefs.needToShowOnboardingStoreTooltip.get()
        set(value) = noticePrefs.needToShowOnboardingStoreTooltip.set(value)

    /**
     * 온보딩 템플릿 안내 툴팁 노출 여부.
     */
    var needToShowTemplateTooltip: Boolean
        get() = noticePrefs.needToShowOnboardingTemplateTooltip.get()
        set(value) = noticePrefs.needToShowOnboardingTemplateTooltip.set(value)

    /**
     * 스플래시 오버뷰 조회 및 전체 동기화.
     * - 저장된 ETag로 조회 후 새 ETag 저장
     * - 서버에 없는 스플래시 정리
     * - 노출 대상 스플래시 파일 다운로드, 나머지는 백그라운드 다운로드
     * - 파일 다운로드/영상 썸네일 생성
     * - 실패시(UnknownHostException 제외) ETag 리셋
     */
    fun fetchNoticeOverview(): Maybe<NoticeOverview> {
        return apiPrefs
            .getEtagObservable(OverviewEtagKey.Notice)
            .first("")
            .flatMap { stuckyiApi.noticeOverview(it, stuckyiDeviceInfo.getUserAgent()) }
            .doOnSuccess { apiPrefs.putEtag(OverviewEtagKey.Notice, EtagExtractor.getEtag(it)) }
            .doOnSuccess {
                val baseResult = it.body() ?: return@doOnSuccess
                val result = baseResult.result ?: return@doOnSuccess
                // The prefix is stored only when present, so a response without one keeps the
                // earlier prefix for the resource URLs.
                result.cdnPrefix?.let { apiPrefs.noticeCdnPrefix().set(it) }
            }
            .flatMapMaybe { it.body()?.result?.let { nn -> Maybe.just(nn) } ?: Maybe.just(NoticeOverview.EMPTY) }
            .flatMap { overview ->
                if (overview != NoticeOverview.EMPTY) {
                    // The count covers only full and regular splashes. For example, 1 full, 2
                    // regular and 3 template splashes give 3.
                    val disposablesSplash = overview.fullSplashes.orEmpty() + overview.splashes.orEmpty()
                    splashCountRelay.onNext(true to disposablesSplash.size)

                    val splashes = mutableListOf<Splash>()
                    splashes.addAll(overview.fullSplashes.orEmpty())
                    splashes.addAll(overview.splashes.orEmpty())
                    splashes.addAll(overview.editSplashes.orEmpty())
                    splashes.addAll(overview.templateSplashes.orEmpty())
                    splashes.addAll(overview.storeSplashes.orEmpty())

                    // Empty means the overview has no splash of any of the five kinds, so every
                    // stored row and its files are dropped.
                    if (splashes.isEmpty()) {
                        // The ids are read before clearSplashes, since the table holds none
                        // afterwards.
                        val removedIds = splashDao.getSplashes().map { it.id }.toList()
                        splashDao.clearSplashes()
                        removeSplashFiles(
                            removedIds = removedIds,
                        ).blockingGet()
                        Maybe.just(overview)
                    } else {
                        // The DAO is given the ids the server still lists, and the ids it returns
                        // have their image and video folders removed.
                        removeSplashFiles(splashDao.getRemovedSplashIds(splashes.map { it.id })).blockingGet()
                        val downloadTargetSplashes = when {
                            (overview.fullSplashes?.isEmpty() ?: true) && (overview.splashes?.isEmpty() ?: true) -> {
                                // 풀스크린 및 스플래시 미정의시: 템플릿/스토어까지 다운로드 대상 포함
                                overview.templateSplashes.orEmpty() + overview.storeSplashes.orEmpty()
                            }
                            else -> {
                                // 풀스크린/스플래시 하나만 다운로드 대상
                                listOf((overview.fullSplashes.orEmpty() + overview.splashes.orEmpty()).first())
                            }
                        }
                        // Every splash except the download targets goes to downloadSplashes, whose
                        // errors are only printed. The returned chain waits only for
                        // downloadTargetSplashes.
                        downloadSplashes(splashes.filter { !downloadTargetSplashes.contains(it) })
                        downloadSplashResources(downloadTargetSplashes)
                            .map { overview }
                    }
                } else {
                    splashCountRelay.onNext(true to -1)
                    Maybe.just(overview)
                }
            }
            .doOnSuccess {
                // 풀 스플래시 노출 정책 저장
                if (it != NoticeOverview.EMPTY) {
                    it.fullSplashExposureType?.let { noticePrefs.fullSplashExposureType.set(it) }
                }
            }
            .doOnSuccess {
                // 스플래시가 하나라도 있다면 DB에 저장
                if (it != NoticeOverview.EMPTY) {
                    val splashList = mutableListOf<Splash>().apply {
                        addAll(it.fullSplashes.orEmpty())
                        addAll(it.splashes.orEmpty())
                        addAll(it.editSplashes.orEmpty())
                        addAll(it.templateSplashes.orEmpty())
                        addAll(it.storeSplashes.orEmpty())
                    }
                    // An empty list skips the upsert. Stored rows are cleared above in that case.
                    if (splashList.isNotEmpty()) {
                        splashDao.insertSplashes(splashList)
                    }
                }
            }
            .doOnSuccess {
                apiPrefs.popEtag(OverviewEtagKey.Notice)
                completionRelay.onNext(true)
            }
            .doOnError {
                // UnknownHostException keeps the stored ETag, and any other error resets it. Both
                // cases publish -1 as the splash count.
                if (it !is UnknownHostException) {
                    apiPrefs.resetEtag(OverviewEtagKey.Notice)
                }
                this.splashCountRelay.onNext(true to -1)
            }
    }

    private fun downloadSplashes(splashes: List<Splash>) {
        downloadSplashResources(splashes)
            .subscribeOn(Schedulers.from(executor))
            .subscribe(
                { },
                {
                    it.printStackTrace()
                },
            )
    }

    /**
     * 각 스플래시의 비디오 + 이미지 리소스 다운로드.
     *
     * @param splashes 대상 스플래시 리스트
     * @return 완료시 Unit
     */
    private fun downloadSplashResources(splashes: List<Splash>): Maybe<Unit> {
        return Maybe.fromCallable { splashes }
            .flatMap { splashes ->
                Flowable.fromIterable(splashes)
                    .flatMapMaybe { downloadVideo(it) }
                    .flatMapMaybe { downloadImage(it) }
                    .toList()
                    .toMaybe()
            }
            .map { Unit }
    }

    /**
     * 스플래시 이미지 리소스 다운로드 및 저장.
     *
     * @param splash 대상 스플래시
     * @return 완료 또는 실패시 Unit
     */
    private fun downloadImage(splash: Splash): Maybe<Unit> {
        // A null or empty imagePath means there is nothing to fetch, and it completes at once.
        val imagePath = splash.popupResource?.getImagePath() ?: return Maybe.just(Unit)
        if (imagePath.isEmpty()) return Maybe.just(Unit)

        val filePathTarget = internalFileProvider.getPopupImageDir(splash.id)
        val filePathWithName = "$filePathTarget/$imagePath"
        val file = File(filePathWithName)

        // An existing file counts as already downloaded, and no request is made.
        if (file.exists()) return Maybe.just(Unit)

        // The splash's image folder is wiped and recreated, so each id keeps only the file for its
        // current imagePath.
        File(filePathTarget).deleteRecursively()
        File(filePathTarget).mkdirs()
        file.createNewFile()

        val userAgent = stuckyiDeviceInfo.getUserAgent()
        // The prefix and path are joined with no separator. For example, prefix "p/" and path
        // "a.png" give "p/a.png".
        val imageUrl = "${apiPrefs.noticeCdnPrefix().get()}$imagePath"

        return zipDownloader
            .download(userAgent, imageUrl, file)
            .doOnError { it.printStackTrace(); file.delete() }
            .onErrorReturnItem(Unit)
    }

    /**
     * 스플래시 비디오 리소스 다운로드 및 썸네일 생성.
     *
     * @param splash 대상 스플래시
     * @return 완료 또는 실패시 splash 반환
     */
    private fun downloadVideo(splash: Splash): Maybe<Splash> {
        // A null or empty videoPath completes at once with the same splash.
        val videoPath = splash.popupResource?.getVideoPath() ?: return Maybe.just(splash)
        if (videoPath.isEmpty()) return Maybe.just(splash)

        val filePathTarget = internalFileProvider.getPopupVideoDir(splash.id)
        val filePathWithName = "$filePathTarget/$videoPath"
        val file = File(filePathWithName)

        if (file.exists()) return Maybe.just(splash)

        // Wiping the video folder also drops the thumb.png of an earlier video.
        File(filePathTarget).deleteRecursively()
        File(filePathTarget).mkdirs()
        file.createNewFile()

        val userAgent = stuckyiDeviceInfo.getUserAgent()
        val videoUrl = "${apiPrefs.noticeCdnPrefix().get()}$videoPath"

        return zipDownloader
            .download(userAgent, videoUrl, file)
            .doOnSuccess {
                // 썸네일 생성
                val thumbFilePath = "$filePathTarget/thumb.png"
                // The thumbnail sits in the same folder as the video, so removeSplashFiles deletes
                // both together.
                createThumbnail(file.absolutePath, thumbFilePath)
            }
            .doOnError { it.printStackTrace(); file.delete() }
            .onErrorReturnItem(Unit)
            .map { splash }
    }

    /**
     * 동영상 파일에서 썸네일 추출 및 저장.
     *
     * @param videoPath 동영상 파일 경로
     * @param thumbPath 썸네일 저장 경로
     */
    private fun createThumbnail(videoPath: String, thumbPath: String) {
        if (!File(videoPath).exists()) return
        val thumbFile = File(thumbPath)
        // The old thumbnail is deleted first, so a failed extraction leaves no thumbnail from an
        // earlier video.
        if (thumbFile.exists()) thumbFile.delete()

        val miniThumb = try {
            ThumbnailUtils.createVideoThumbnail(
                videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        ImageUtils.savePng(miniThumb, thumbPath, 70)
    }

    /**
     * 삭제된 스플래시 관련 리소스 파일 제거.
     *
     * @param removedIds 삭제 대상 스플래시 id 리스트
     * @return 완료시 Unit
     */
    private fun removeSplashFiles(removedIds: List<Long>): Maybe<Unit> {
        return Maybe.fromCallable { removedIds }
            .doOnSuccess { ids ->
                ids.forEach { id ->
                    val videoFile = File(internalFileProvider.getPopupVideoDir(id))
                    if (videoFile.exists()) {
                        videoFile.deleteRecursively()
                        // If the path still exists after the recursive delete, a plain delete is
                        // tried.
                        if (videoFile.exists()) videoFile.delete()
                    }

                    val imageFile = File(internalFileProvider.getPopupImageDir(id))
                    if (imageFile.exists()) {
                        imageFile.deleteRecursively()
                        if (imageFile.exists()) imageFile.delete()
                    }
                }
            }
            .map { Unit }
    }

    /**
     * 노출 가능한 스플래시 결과를 타입으로 필터링.
     *
     * @param type 조회할 스플래시 타입
     */
    fun getSplashResults(type: PopupType): Flowable<List<SplashResult>> {
        return splashDao.getVisibleSplashResults()
            .map { splashes -> splashes.filter { it.type == type } }
            .subscribeOn(Schedulers.io())
    }

    /**
     * 노출 가능한 스플래시 결과를 여러 타입으로 필터링.
     *
     * @param types 조회할 타입 리스트
     */
    fun getSplashResultsByTypes(types: List<PopupType>): Flowable<List<SplashResult>> {
        return splashDao.getVisibleSplashResults()
            .map { splashes -> splashes.filter { types.contains(it.type) } }
            .subscribeOn(Schedulers.io())
    }

    /**
     * 누적 스플래시 표시 횟수 1 증가.
     */
    fun incrementSplashShownCount() {
        val count = noticePrefs.splashShownCount.get()
        noticePrefs.splashShownCount.set(count + 1)
    }

    /**
     * 스플래시 노출 정보를 SplashInfo로 저장.
     *
     * @param id 스플래시 id
     */
    fun recordSplashShown(id: Long, now: Long) {
        // The current time goes in the second SplashInfo field. recordSplashInfo passes -1L there
        // instead.
        val disposable = Maybe.fromCallable { splashDao.insertSplashInfo(SplashInfo(id, now)) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { },
                {
                    it.printStackTrace()
                },
            )
        disposable.addTo(disposables)
    }

    /**
     * 스플래시 노출 이력 저장 (SplashInfo 사용)
     * @param id 스플래시 id
     */
    fun recordSplashInfo(id: Long, count: Int, fsaTime: Long, lsaTime: Long) {
        val disposable = Maybe.fromCallable { splashDao.insertSplashInfo(SplashInfo(id, -1L, count, fsaTime, lsaTime)) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { },
                {
                    it.printStackTrace()
                },
            )
        disposable.addTo(disposables)
    }
}
