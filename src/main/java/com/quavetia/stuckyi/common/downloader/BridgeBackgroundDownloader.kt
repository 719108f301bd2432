/*
 * Runs background downloads for bridge views and publishes each one's state to a shared list of
 * results held in a BehaviorSubject. enqueue starts a download through the ContentDownloader on
 * the io scheduler and moves the bridge's entry to NONE when subscribed, then to SUCCESS, FAIL or
 * CANCEL. The synchronized mark and update methods either append an entry or change the existing
 * one in place, then re-emit the list. downloadAll watches that same list, reports progress and
 * completes once every requested id has left NONE, and dispose cancels all pending downloads.
 */
package com.quavetia.stuckyi.common.downloader

import javax.inject.Inject
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import unnamed.DownloadFailedException
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class BridgeBackgroundDownloader @Inject constructor(private val stickerDownloader: ContentDownloader) {

    /**
     * Holds every enqueue subscription so dispose can cancel them together; after dispose,
     * anything added is disposed at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Starts as an empty list so downloadAll subscribers get an emission immediately; entries stay
     * unique by id because every writer looks the id up before appending.
     */
    private val downloadResults: BehaviorSubject<List<DownloadResult>> = BehaviorSubject.createDefault(emptyList<DownloadResult>())

    fun dispose() {
        this.disposables.dispose()
    }

    fun downloadAll(ids: List<Long>, onProgress: (value: Float) -> Unit): Maybe<List<DownloadResult>> {

        // Returning early keeps reportProgress from dividing 0 by 0 and reporting NaN.
        if (ids.isEmpty()) {
            return Maybe.just(emptyList())
        }

        // For ids 1,2,3,4 with entries 1 SUCCESS, 2 FAIL, 3 NONE, this reports 0.5 and keeps
        // waiting; the first emission where all four ids have a non-NONE entry ends the Maybe, so
        // a FAIL does not block completion.
        return getDownloadResults()
            .map { results -> collectResults(ids, results) }
            .doOnNext { result -> reportProgress(onProgress, ids, result) }
            .filter { downloaded -> allDownloaded(ids, downloaded) }
            .firstElement()
            .flatMap { result -> finishResults(result) }
    }

    /**
     * Keeps the requested ids in order and takes the first non-NONE entry for each; ids with no
     * entry or only a NONE entry are dropped, so the size is the count of finished ids.
     */
    private fun collectResults(idList: List<Long>, results: List<DownloadResult>): List<DownloadResult> {
        return idList.mapNotNull { id ->
            results.firstOrNull { result -> id == result.id && !result.isNone }
        }
    }

    private fun reportProgress(progress: (value: Float) -> Unit, idList: List<Long>, result: List<DownloadResult>) {
        progress.invoke(result.size / idList.size.toFloat())
    }

    private fun allDownloaded(idList: List<Long>, downloaded: List<DownloadResult>): Boolean {
        return downloaded.size == idList.size
    }

    /**
     * One CANCEL entry turns the whole batch into an empty Maybe, so the caller gets completion
     * without a value; FAIL entries are passed on inside the list.
     */
    private fun finishResults(result: List<DownloadResult>): Maybe<List<DownloadResult>> {
        val cancelled = result.any { item -> item.isCanceled }
        val results = if (cancelled) {
            Maybe.empty()
        } else {
            Maybe.just(result)
        }
        return results
    }

    /**
     * doOnSubscribe records NONE before the download starts. Success goes to updateResult, errors
     * go to markFailed, and disposing the subscription before it ends records CANCEL.
     */
    fun enqueue(bridge: BridgeView) {
        val disposable = Maybe
            .just(bridge)
            .flatMap { view -> downloadBridgeView(bridge, view) }
            .doOnSubscribe { disposable -> markNone(bridge, disposable) }
            .doOnDispose { markCanceled(bridge) }
            .subscribe(
                { result -> updateResult(bridge, result) },
                { error -> markFailed(bridge, error) }
            )
        disposable.addTo(disposables)
    }

    private fun downloadBridgeView(bridgeView: BridgeView, bridge: BridgeView) =
        fetchDownloadInfo(bridge)
            .map { it -> toResult(bridgeView, it) }

    private fun fetchDownloadInfo(bridgeView: BridgeView): Maybe<Pair<Long, Boolean>> {
        // observeOn moves the flatMap, and with it the ContentDownloader call, onto the io
        // scheduler.
        return Maybe.just(bridgeView)
            .observeOn(Schedulers.io())
            .flatMap { startDownload(bridgeView, it) }
    }

    private fun toResult(bridgeView: BridgeView, pair: Pair<Long, Boolean>): DownloadResult {
        val status = if (pair.first == -1L) {
            DownloadStatus.FAIL
        } else {
            DownloadStatus.SUCCESS
        }
        return DownloadResult(bridgeView.id, pair.second, status)
    }

    /**
     * version and video must be non-null; a null throws inside the flatMap of fetchDownloadInfo
     * and reaches markFailed as FAIL.
     */
    private fun startDownload(bridge: BridgeView, bridgeView: BridgeView) = stickerDownloader
        .downloadBridge(bridge.id, bridge.version!!, bridge.video!!, null, null, null)
        .flatMap { pair -> checkDownloadResult(pair) }

    /**
     * A first value of -1 becomes DownloadFailedException, so it takes the error path instead of
     * emitting a result.
     */
    private fun checkDownloadResult(pair: Pair<Long, Boolean>): MaybeSource<Pair<Long, Boolean>> {
        return if (pair.first == -1L) {
            Maybe.error(DownloadFailedException())
        } else {
            Maybe.just(Pair(pair.first, pair.second))
        }
    }

    @Synchronized
    private fun markFailed(bridgeView: BridgeView, error: Throwable) {
        error.printStackTrace()
        val item = downloadResults.value.firstOrNull { it.id == bridgeView.id }
        if (item == null) {
            downloadResults.onNext(downloadResults.value + listOf(DownloadResult(bridgeView.id, false, DownloadStatus.FAIL)))
        } else {
            item.hasDownloaded = false
            item.status = DownloadStatus.FAIL
            // The same list instance is re-emitted after its entry changed in place; downloadAll's
            // map builds a fresh list on each emission, so it still sees the change.
            downloadResults.onNext(downloadResults.value)
        }
    }

    @Synchronized
    private fun updateResult(bridgeView: BridgeView, result: DownloadResult) {
        val item = downloadResults.value.firstOrNull { it.id == bridgeView.id }
        if (item == null) {
            downloadResults.onNext(downloadResults.value + listOf(result))
        } else {
            item.hasDownloaded = result.hasDownloaded
            item.status = result.status
            downloadResults.onNext(downloadResults.value)
        }
    }

    @Synchronized
    private fun markNone(bridgeView: BridgeView, disposable: Disposable?) {
        val item = downloadResults.value.firstOrNull { it.id == bridgeView.id }
        if (item == null) {
            downloadResults.onNext(downloadResults.value + listOf(DownloadResult(bridgeView.id, false, DownloadStatus.NONE)))
        } else {
            // A bridge already at SUCCESS keeps that status while it downloads again, so observers
            // never see it drop back to NONE.
            if (item.status != DownloadStatus.SUCCESS) {
                item.status = DownloadStatus.NONE
                downloadResults.onNext(downloadResults.value)
            }
        }
    }

    @Synchronized
    private fun markCanceled(bridgeView: BridgeView) {
        val item = downloadResults.value.firstOrNull { it.id == bridgeView.id }
        if (item == null) {
            downloadResults.onNext(downloadResults.value + listOf(DownloadResult(bridgeView.id, false, DownloadStatus.CANCEL)))
        } else {
            // A finished SUCCESS is not overwritten by a later cancel.
            if (item.status != DownloadStatus.SUCCESS) {
                item.status = DownloadStatus.CANCEL
                downloadResults.onNext(downloadResults.value)
            }
        }
    }

    fun getDownloadResults(): Flowable<List<DownloadResult>> {
        // LATEST drops intermediate lists for a slow consumer and keeps only the newest, which is
        // enough because each emission carries every entry.
        return downloadResults.toFlowable(BackpressureStrategy.LATEST)
    }

    fun isAvailable(id: Long): Boolean {
        // True for any entry other than CANCEL, including NONE and FAIL.
        return downloadResults.value.any { it.id == id && !it.isCanceled }
    }

    /**
     * hasDownloaded and status are var so the mark methods can update an entry inside the emitted
     * list; equals and hashCode include them, so an entry compares differently after an update.
     */
    data class DownloadResult(
        val id: Long,
        var hasDownloaded: Boolean,
        var status: DownloadStatus
    ) {
        val isNone: Boolean
            get() = status == DownloadStatus.NONE

        val isCanceled: Boolean
            get() = status == DownloadStatus.CANCEL

        val isSuccess: Boolean
            get() = status == DownloadStatus.SUCCESS
    }

    enum class DownloadStatus {
        NONE,
        SUCCESS,
        FAIL,
        CANCEL
    }
}
