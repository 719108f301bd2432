/*
 * Loads banners for one screen position and publishes them through Rx subjects that the UI
 * observes. loadCategory takes one of two paths. Before the repository reports its overview as
 * loaded, it waits on the repository's banner stream and keeps the banners that list the position.
 * Afterwards, it fetches the category in a coroutine on Dispatchers.IO. Both paths end in
 * applyCategoryData, which sends fixed and text banners for PROJECT, or one floating banner for
 * other positions. resetSelectedBanner stops both kinds of pending load before emitting the empty
 * banner, so a late result cannot replace the reset.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.local.model.BannerPosition
import com.quavetia.stuckyi.data.local.model.Type
import com.quavetia.stuckyi.presentation.banner.BannerCategoryViewData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import unnamed.BannerRepository
import javax.inject.Inject

class BannerViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the latest fixed-banner list paired with its CDN prefix; as a BehaviorSubject it
     * replays that pair to each new subscriber.
     */
    private val bannerListSubject = BehaviorSubject.create<Pair<List<Banner>, String>>()
    /**
     * Carries the chosen floating banner and CDN prefix; after a reset it holds Banner.EMPTY with
     * an empty prefix.
     */
    private val selectedBannerSubject = BehaviorSubject.create<Pair<Banner, String>>()
    private val projectTextBannersSubject = BehaviorSubject.create<List<Banner>>()
    private val projectTextBannersObservable: Observable<List<Banner>> = projectTextBannersSubject
    private val positionSubject = BehaviorSubject.createDefault(0)
    val positionObservable: Observable<Int> = positionSubject
    val eventSignal: PublishSubject<Unit> = PublishSubject.create()
    val secondaryEventSignal: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Id of the last floating banner shown, -1 until one is picked; used to avoid showing it twice
     * in a row.
     */
    private var lastBannerId: Long = -1
    private var loadJob: Job? = null
    /**
     * Kept apart from disposables so a reset can dispose only the waiting category loads, leaving
     * other subscriptions alive.
     */
    private val pendingCategoryLoads = CompositeDisposable()

    @Inject
    lateinit var bannerRepository: BannerRepository
    @Inject
    lateinit var bannerLocalSource: CommonPrefs
    @Inject
    lateinit var database: DebugSettings

    val selectedBanner: BehaviorSubject<Pair<Banner, String>>
        get() = selectedBannerSubject

    val projectTextBanners: Observable<List<Banner>>
        get() = projectTextBannersObservable

    val projectTextBannerList: List<Banner>?
        get() = projectTextBannersSubject.value

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun resetSelectedBanner() {
        loadJob?.takeIf { it.isActive }?.cancel()
        // clear() disposes every subscription in the container but leaves it usable for later
        // loads.
        pendingCategoryLoads.clear()
        selectedBannerSubject.onNext(Pair(Banner.EMPTY, ""))
    }

    fun requestRefresh() {
        viewModelScope.launch {
            // refreshChannel has no replay or buffer, so a refresh emitted while nothing collects
            // refreshFlow is dropped.
            refreshChannel.emit(Unit)
        }
    }

    fun selectPosition(position: Int) {
        positionSubject.onNext(position)
    }

    fun loadCategory(position: BannerPosition) {
        // Before the overview is loaded, only the first banner list emitted after the cache is
        // ready is used, and it is delivered on the Schedulers.io() scheduler.
        if (!bannerRepository.isOverviewLoaded) {
            bannerRepository
                .observeBanners()
                .filter(::isBannerCacheReady)
                .take(1)
                .map { bannerList ->
                    toCategoryViewData(position, bannerList)
                }
                .observeOn(Schedulers.io())
                .subscribe(::onCategoryLoaded, ::onLoadError)
                .addTo(disposables)
                .addTo(pendingCategoryLoads)
        } else {
            // Cancelling the earlier job keeps a slower, older fetch from applying its data after
            // a newer request.
            loadJob?.takeIf { it.isActive }?.cancel()
            loadJob = viewModelScope.launch(Dispatchers.IO) {
                // Any position other than PROJECT or MUSIC loads the template category.
                val bannerList = when (position) {
                    BannerPosition.PROJECT -> bannerRepository.getProjectCategory()
                    BannerPosition.MUSIC -> bannerRepository.getMusicCategory()
                    else -> bannerRepository.getTemplateCategory()
                }
                applyCategoryData(bannerList)
            }
        }
    }

    fun applyCategoryData(bannerCategoryViewData: BannerCategoryViewData) {
        if (bannerCategoryViewData.position == BannerPosition.PROJECT) {
            // The PROJECT list is split in two: FIXED banners go to the banner list subject and
            // TEXT banners to their own subject, both from the same input.
            val filteredBannerList = bannerCategoryViewData.banners.filter { it.type == Type.FIXED }
            val cdnPrefix = bannerCategoryViewData.cdnPrefix
            bannerListSubject.onNext(Pair(filteredBannerList, cdnPrefix))
            val filteredTextBanners = bannerCategoryViewData.banners.filter { it.type == Type.TEXT }
            projectTextBannersSubject.onNext(filteredTextBanners)
        } else {
            val filteredBannerList =
                bannerCategoryViewData.banners.filter { it.type == Type.FLOATING }
            val cdnPrefix = bannerCategoryViewData.cdnPrefix
            // With floating ids 3 and 5 and lastBannerId 3, only 5 is left, so 5 is picked. A
            // single banner is picked even if it was the last one shown, and an empty list gives
            // Banner.EMPTY.
            val selectedBanner = if (filteredBannerList.isEmpty()) {
                Banner.EMPTY
            } else if (filteredBannerList.size > 1) {
                // Avoid picking the previously shown banner again
                filteredBannerList.filter { it.id != lastBannerId }.random()
            } else {
                filteredBannerList.first()
            }
            // An empty pick leaves lastBannerId unchanged, so the previously shown banner is still
            // skipped on the next choice.
            if (selectedBanner != Banner.EMPTY) {
                lastBannerId = selectedBanner.id
            }
            selectedBannerSubject.onNext(Pair(selectedBanner, cdnPrefix))
        }
    }

    /**
     * The list argument is ignored; the repository flag is read at each emission, so banners pass
     * only once the overview is loaded.
     */
    private fun isBannerCacheReady(bannerList: List<Banner>) =
        bannerRepository.isOverviewLoaded

    /**
     * Banners whose positions are null or lack the position are dropped; the CDN prefix is read
     * from the preferences at mapping time.
     */
    private fun toCategoryViewData(
        position: BannerPosition,
        bannerList: List<Banner>
    ) = BannerCategoryViewData(
        BannerCategoryViewData.hashKey(position), position,
        banners = bannerList.filter { banner ->
            banner.positions?.contains(position) ?: false
        },
        cdnPrefix = bannerRepository.apiPrefs.bannerCdnPrefix().get())

    private fun onCategoryLoaded(bannerViewData: BannerCategoryViewData) =
        applyCategoryData(bannerViewData)

    private fun onLoadError(e: Throwable) {
        // Load errors are ignored
    }

    private val refreshChannel = MutableSharedFlow<Unit>()
    val refreshFlow: SharedFlow<Unit> = refreshChannel.asSharedFlow()
}
