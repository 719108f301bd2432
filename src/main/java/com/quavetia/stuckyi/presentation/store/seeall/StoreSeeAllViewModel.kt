/*
 * Gives a store "see all" screen an ordered list of packages and, in group mode, a title,
 * publishing both through BehaviorSubjects so a late subscriber still gets the latest value. It
 * also copies the favorites "new" flag into LiveData and downloads a file only when it is not
 * already on disk, then runs a conversion on it. Every subscription it opens goes into one
 * CompositeDisposable, which onCleared disposes.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.app.Application
import io.reactivex.rxkotlin.addTo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.common.downloader.FileDownloader
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.store.LocalStoreGroupOverview
import com.quavetia.stuckyi.data.api.model.store.StoreGroupView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import java.io.File
import javax.inject.Inject
import unnamed.ProjectNoticeManager
import unnamed.StoragePaths
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import unnamed.UserAgentBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class StoreSeeAllViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var projectNoticeManager: ProjectNoticeManager

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var stickerDownloader: ContentDownloader

    @Inject
    lateinit var zipDownloader: FileDownloader

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    /**
     * loadPackages pushes each new list here, and the BehaviorSubject replays the most recent one
     * to new subscribers.
     */
    val packagesSubject: Subject<List<StoreViewItem.Package>> =
        BehaviorSubject.create()

    /**
     * Only the group branch of loadPackages emits a title; the category branch leaves this subject
     * empty.
     */
    val titleSubject: Subject<String> =
        BehaviorSubject.create()

    /**
     * Written with postValue, so the repository stream may emit on any thread.
     */
    val favoriteNewBadge = MutableLiveData<Boolean>()

    private val disposables = CompositeDisposable()

    /**
     * Keeps only the text after the last "/" and appends it to the group cache directory, e.g.
     * "a/b/c.png" gives groupCachePath + "c.png". A path without "/" is used whole, and one ending
     * in "/" adds nothing.
     */
    fun buildThumbnailPath(thumbnalPath: String): String {
        val cachePath = StoragePaths.groupCachePath + thumbnalPath.split("/").last()

        return cachePath
    }

    /**
     * Dagger calls injected methods after it sets injected fields, so storeFavoriteRepository is
     * ready when this subscribes.
     */
    @Inject
    fun observeFavoriteNewBadge() {
        val d = storeFavoriteRepository.observeNewFavorites().subscribe {
            favoriteNewBadge.postValue(it)
        }
        d.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the favorites subscription and every subscription started by loadPackages.
        disposables.dispose()
    }

    fun clearFavorites() {
        storeFavoriteRepository.clearNewFavorites()
    }

    /**
     * Emits savePath right away if a file already exists there. Otherwise it downloads on the io
     * scheduler, runs the conversion, then emits savePath. If the conversion completes without a
     * value, the result completes empty.
     */
    fun downloadSticker(url: String, savePath: String): Maybe<String> {
        val userAgent = stuckyiDeviceInfo.getUserAgent()
        val videoFile = File(savePath)
        return if (videoFile.exists()) {
            Maybe.just<String>(savePath)
        } else {
            zipDownloader.download(userAgent, url, videoFile)
                .subscribeOn(Schedulers.io())
                .flatMap { writeToDisk: Unit -> this.downloadVideoFile(videoFile, writeToDisk) }
                .map {
                    savePath
                }
        }
    }

    /**
     * @param byCategory with a non-null [category], loads all packages of that type ordered by the store groups;
     * otherwise loads the packages and title of the group [groupId]
     */
    fun loadPackages(byCategory: Boolean, groupId: Long, category: StoreItemType?) {
        // Category mode needs both the flag and a non-null category; every other case looks up the
        // group by groupId.
        if (byCategory && category != null) {
            val storeViewItemsFlowable = storeRepository.loadPackagesForType(category, null)

            // LATEST keeps only the newest overview when the subscriber falls behind.
            // combineLatest waits until both sources have emitted, then re-emits whenever either
            // one changes.
            val storeGroupView = storeRepository.getOverview().toFlowable(BackpressureStrategy.LATEST)

            val disposable = Flowable.combineLatest(storeViewItemsFlowable, storeGroupView)
            { storeViewItems: List<StoreViewItem.Package>, overview: LocalStoreGroupOverview ->
                return@combineLatest Pair(storeViewItems, overview.groups)
            }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { it: Pair<List<StoreViewItem.Package>, List<StoreGroupView>> ->
                        val packages = it.first
                        // Joins the packIds of all groups in group order, so an id listed in
                        // several groups appears more than once here.
                        val order = ArrayList<Long>()
                        for (group in it.second) {
                            order.addAll(group.packIds)
                        }
                        // Distinct()로 첫등장 순서보존, Map으로 O(1) 인덱스 조회
                        val orderIndex = order.distinct().withIndex().associate { (idx, id) -> id to idx }
                        // With that index, packages [5,7,3] become [3,5]: 7 is in no group and 3
                        // comes before 5.
                        val sortedByOrder = packages.filter { orderIndex.containsKey(it.id) } // 그룹에 없는 패키지 제거
                            .sortedBy { orderIndex[it.id] } // orderIndex 순으로 정렬

                        packagesSubject.onNext(sortedByOrder)
                    }, { throwable -> throwable.printStackTrace() }
                )
            disposable.addTo(disposables)
        } else {
            // Waits for a non-empty list and handles it on the io scheduler. Each item is cast to
            // Group, and the first one whose id equals groupId supplies both packages and title.
            // If no item matches, nothing is emitted for that list.
            val disposable = storeRepository.storeViewItems
                .filter { it.isNotEmpty() }
                .observeOn(Schedulers.io())
                .subscribe({
                    for (item in it) {
                        if ((item as StoreViewItem.Group).id == groupId) {
                            val packages: List<StoreViewItem.Package> = item.packages
                            packagesSubject.onNext(packages)
                            titleSubject.onNext(item.view.title)
                            break
                        }
                    }
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                })
            disposable.addTo(disposables)
        }
    }

    /**
     * Passes the file's absolute path as both arguments of convertVideo.
     */
    private fun downloadVideoFile(videoFile: File, writeToDisk: Unit): MaybeSource<Boolean> =
        stickerDownloader.convertVideo(videoFile.absolutePath, videoFile.absolutePath)
}
