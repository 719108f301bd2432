/*
 * One download-then-load pipeline for a single sticker, run on TaskHandler's thread. run chains
 * downloadSticker, which yields a sticker id by the Giphy or the regular path. isGiphyIdValid then
 * filters out the -1 Giphy failure value, and loadSticker loads through stickerFilterLoader. Each
 * result is published to the manager's subject along with initTransform and categoryId. Status
 * events go to the repository's event subject along the way. cancel stops only a task that hasn't
 * started; dispose also ends an active subscription.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import io.reactivex.Single
import io.reactivex.MaybeSource
import io.reactivex.Maybe
import io.reactivex.SingleSource
import java.util.concurrent.atomic.AtomicBoolean

class StickerDownloadTask(
    private val stickerView: StickerV2View,
    private val initTransform: Boolean,
    var stickerDownloader: ContentDownloader,
    private var resultSubject: Subject<StickerDownloadManager.DownloadResult>?,
    private var forceLoad: Boolean,
    private val categoryId: Long?
) : Runnable, CancellableTask {
    /**
     * Volatile because dispose may run on a different thread from run, which assigns this field.
     */
    @Volatile
    private var subscription: Disposable? = null
    private val cancelled: AtomicBoolean
    private val disposed = AtomicBoolean(false)

    init {
        cancelled = AtomicBoolean(false)
    }

    private fun downloadSticker(sticker: StickerV2View): Maybe<Long> {
        return if (sticker.isGiphy) {
            // A Giphy sticker without an id or URL emits GIPHY_ERROR with the sticker id and
            // yields -1. isGiphyIdValid later drops the -1 and emits GIPHY_ERROR a second time,
            // carrying -1 as the id.
            if (sticker.giphyData!!.giphyId.isNullOrEmpty() || sticker.giphyData!!.giphyUrl.isNullOrEmpty()) {
                stickerDownloader.stickerRepository.eventSubject.onNext(
                    Pair(
                        DownloadStatus.GIPHY_ERROR,
                        sticker.stickerId!!
                    )
                )
                return Maybe.just(-1L)
            }

            stickerDownloader.downloadGiphySticker(
                sticker.stickerId!!,
                sticker.giphyData!!.giphyId!!,
                sticker.giphyData!!.giphyUrl!!,
                sticker.giphyData!!.title ?: sticker.giphyData!!.giphyId!!,
                sticker.giphyData!!.updateDate,
                onError = {
                    stickerDownloader
                        .stickerRepository
                        .eventSubject
                        .onNext(Pair(DownloadStatus.GIPHY_ERROR, sticker.stickerId!!))
                }
            )
        } else {
            stickerDownloader.downloadSticker(
                sticker.stickerId!!,
                version = sticker.version ?: 0L,
                onStart = {
                    stickerDownloader
                        .stickerRepository
                        .eventSubject
                        .onNext(Pair(DownloadStatus.DOWNLOAD, sticker.stickerId!!))
                },
                onEnd = null,
                onError = {
                    stickerDownloader
                        .stickerRepository
                        .eventSubject
                        .onNext(Pair(DownloadStatus.ERROR, sticker.stickerId!!))
                }
            )
        }
    }

    private fun loadSticker(
        it: Long,
        forceLoad: Boolean
    ): Maybe<Pair<String, Sticker>> {
        return stickerDownloader
            .stickerFilterLoader
            .invoke(
                it,
                stickerDownloader.stickerRepository.eventSubject,
                forceLoad
            )
    }

    /**
     * -1 is treated as a failure only for Giphy stickers; every id passes for regular stickers.
     */
    private fun isGiphyIdValid(it: Long?): Boolean {
        return if (stickerView.isGiphy) {
            if (it == -1L) {
                stickerDownloader.stickerRepository.eventSubject.onNext(
                    Pair(
                        DownloadStatus.GIPHY_ERROR,
                        it
                    )
                )
                false
            } else {
                true
            }
        } else {
                true
            }
    }

    private fun loadStickerById(it: Long): MaybeSource<Pair<String, Sticker>> =
        loadSticker(it, forceLoad)

    private fun publishResult(pair: Pair<String, Sticker>) {
        resultSubject!!.onNext(
            StickerDownloadManager.DownloadResult(
                pair,
                initTransform,
                categoryId
            )
        )
    }

    private fun logError(err: Throwable) {
        err.printStackTrace()
    }

    override fun cancel() {
        cancelled.set(true)
    }

    /**
     * Setting cancelled as well means that a task disposed before it runs does nothing.
     */
    override fun dispose() {
        cancelled.set(true)
        disposed.set(true)
        val s = subscription
        if (s != null && !s.isDisposed) {
            s.dispose()
        }
    }

    override fun run() {
        try {
            // Checked only once; a cancel after this point does not stop the chain.
            if (cancelled.get()) {
                return
            }
            subscription = downloadSticker(stickerView)
                .filter { isGiphyIdValid(it) }
                .flatMap { loadStickerById(it) }
                .subscribe(
                    { publishResult(it) },
                    { logError(it) }
                )
            // Covers a dispose that ran while subscribe was still executing and so saw no
            // subscription to dispose.
            if (disposed.get()) {
                subscription?.dispose()
            }
        } catch (ignored: Exception) {
        }
    }
}
