/*
 * Refreshes the sticker overview of every category in parallel and publishes per-category progress
 * through behavior subjects. load sets the repository's overview state to false, runs one chain
 * per category on the io scheduler, and sets the state back to true once all chains finish. Each
 * chain fetches the overview, records whether it has stickers, saves the category pack and
 * new-content dates, starts downloads, and pushes a status string and a loading flag. An empty
 * fetch instead marks the status noChanges and keeps a live subscription that downloads stickers
 * as the category's ids change. Each category turns its errors into a normal completion, so one
 * failure does not stop the others.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import io.reactivex.Flowable
import io.reactivex.Maybe
import android.annotation.SuppressLint
import android.util.Log
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.StickerV2Overview
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object StickerOverviewLoader {
    /**
     * Lookups into these maps use ?., so a category without an entry is skipped without any
     * update.
     */
    private val loadingSubjects: HashMap<StickerCategory, BehaviorSubject<Boolean>> = hashMapOf(
        StickerCategory.STICKER to BehaviorSubject.create(),
        StickerCategory.TEXT to BehaviorSubject.create(),
        StickerCategory.TEXT_PRESET to BehaviorSubject.create(),
        StickerCategory.EFFECT to BehaviorSubject.create(),
        StickerCategory.TRANSITION to BehaviorSubject.create(),
        StickerCategory.MOTION to BehaviorSubject.create()
    )
    private val hasStickersSubjects: HashMap<StickerCategory, BehaviorSubject<Boolean>> = hashMapOf(
        StickerCategory.STICKER to BehaviorSubject.create(),
        StickerCategory.TEXT to BehaviorSubject.create(),
        StickerCategory.TEXT_PRESET to BehaviorSubject.create(),
        StickerCategory.EFFECT to BehaviorSubject.create(),
        StickerCategory.TRANSITION to BehaviorSubject.create(),
        StickerCategory.MOTION to BehaviorSubject.create()
    )

    /**
     * Each status starts as an empty string. It later holds the stored etag after a success,
     * noChanges after an empty fetch, or error.
     */
    private val statusSubjects: Map<StickerCategory, BehaviorSubject<String>> = mapOf(
        StickerCategory.STICKER to BehaviorSubject.createDefault(""),
        StickerCategory.TEXT to BehaviorSubject.createDefault(""),
        StickerCategory.TEXT_PRESET to BehaviorSubject.createDefault(""),
        StickerCategory.EFFECT to BehaviorSubject.createDefault(""),
        StickerCategory.TRANSITION to BehaviorSubject.createDefault(""),
        StickerCategory.MOTION to BehaviorSubject.createDefault("")
    )

    /**
     * This is a concurrent map because completions for several categories run on io threads at
     * once. It keeps at most one ids subscription per category.
     */
    private val stickerIdsDisposables: ConcurrentHashMap<StickerCategory, Disposable> = ConcurrentHashMap()

    fun getStatusSubjects(): Map<StickerCategory, BehaviorSubject<String>> {
        return statusSubjects
    }

    fun getHasStickersSubjects(): HashMap<StickerCategory, BehaviorSubject<Boolean>> {
        return hasStickersSubjects
    }


    /**
     * The error path still sets the overview state to true, so observers are not left waiting on
     * false.
     */
    private fun onLoadOverviewError(stickerRepository: StickerRepository, throwable: Throwable) {
        Log.d("Overview", "loadStickerOverview finished on error. ${throwable.message}")
        stickerRepository.overviewState.onNext(true)
        throwable.printStackTrace()
    }

    private fun loadOverviewChain(
        stickerRepository: StickerRepository,
        stickerOverviewRepository: NewContentBadgeHelper,
        stickerDownloader: ContentDownloader,
        type: StickerCategory
    ) = stickerRepository.fetchStickerOverview(type)
        .subscribeOn(Schedulers.io())
        .flatMap { overview ->
            overview.stickers?.let {
                // This is set only when the overview has a sticker list. A null list leaves the
                // previous value, and errors set it to false.
                hasStickersSubjects[type]?.onNext(it.isNotEmpty())

            }
            Maybe.just(overview)
        }
        .flatMap { overview ->
            if (overview.stickers != null) {
                // Null index or category lists are saved as empty lists. Saving happens only when
                // stickers is non-null; otherwise the overview passes through unsaved.
                val categoryIndex = overview.categoryIndices ?: listOf()
                val categories = overview.categories ?: listOf()
                val stickers = overview.stickers ?: listOf()
                stickerOverviewRepository.updateLatestStickerDate(
                    type,
                    categoryIndices = categoryIndex,
                    categories = categories,
                    stickers = stickers
                )
                stickerRepository.saveCategoryPack(
                    categoryIndices = categoryIndex,
                    categories = categories,
                    stickers = stickers,
                    bannedStickers = overview.bannedStickers,
                    stickerCategory = type
                ).map { passOverview(overview, it) }

            } else {
                Maybe.just(overview)
            }
        }
        .doOnSuccess { overview ->
            Log.d("Overview", "overview iterable subscribe : ${type.name}")
            // This blocks the current io thread until the first etag value arrives, falling back
            // to an empty string if the source completes without one.
            val status = stickerRepository.apiPrefs.getEtagObservable(type.eTagType).blockingFirst("")
            // The downloads are started fire-and-forget, and their errors are only printed.
            overview.stickers?.map { it._id }?.let { _stickers ->
                stickerDownloader.downloadNeededStickers(
                    needToFilter = true to _stickers
                ).subscribe({}, { it.printStackTrace() })
            }
            statusSubjects[type]?.onNext(status)
            loadingSubjects[type]?.onNext(true)
        }
        .map { Unit }
        .doOnComplete {
            Log.d("Overview", "overview iterable doOnComplete : ${type.name}")
            statusSubjects[type]?.onNext("noChanges")
            loadingSubjects[type]?.onNext(false)
            val stickerIdsDisposable = stickerRepository.observeCategoryStickerIds(type.indexType).subscribe { stickerIds ->
                stickerDownloader.downloadNeededStickers(needToFilter = true to stickerIds).subscribe({}, { it.printStackTrace() })
            }
            // put returns this category's earlier subscription, which is disposed here so that
            // repeated loads keep only one live ids watcher.
            stickerIdsDisposables.put(type, stickerIdsDisposable)?.dispose()
        }
        .doOnError { e ->
            Log.d("Overview", "overview iterable doOnError : ${type.name}, ${e.message}")
            statusSubjects[type]?.onNext("error")
            hasStickersSubjects[type]?.onNext(false)
            loadingSubjects[type]?.onNext(false)
            e.printStackTrace()
            // Only an unknown host counts as a network error. Any other error removes the
            // category's own etag key.
            val networkError = e is UnknownHostException
            if (!networkError) {
                stickerRepository.apiPrefs.resetEtag(type.eTagType)
            }
            // Timeouts and unknown hosts both set the overview state to true right away, without
            // waiting for the other categories.
            if (networkError || e is SocketTimeoutException) {
                stickerRepository.overviewState.onNext(true)
            }
        }
        .onErrorReturnItem(Unit)
        .toFlowable()

    private fun onLoadOverviewFinished(stickerRepository: StickerRepository, it: List<Unit>) {
        stickerRepository.overviewState.onNext(true)
        Log.d("Overview", "loadStickerOverview finished")
    }

    @SuppressLint("CheckResult")
    fun load(
        stickerRepository: StickerRepository,
        stickerDownloader: ContentDownloader,
        stickerOverviewRepository: NewContentBadgeHelper
    ) {
        stickerRepository.overviewState.onNext(false)
        // flatMap merges the category chains with no ordering guarantee, and toList waits until
        // every chain has ended before the final handler runs.
        Flowable.fromIterable(StickerCategory.values().toMutableList())
            .flatMap { category ->
                loadOverviewChain(stickerRepository, stickerOverviewRepository, stickerDownloader, category)
            }
            .toList()
            .subscribe(
                { onLoadOverviewFinished(stickerRepository, it) },
                { onLoadOverviewError(stickerRepository, it) }
            )
    }

    private fun passOverview(
        stickerOverview: StickerV2Overview,
        @Suppress("UNUSED_PARAMETER") unit: Unit
    ): StickerV2Overview {
        return stickerOverview
    }
}
