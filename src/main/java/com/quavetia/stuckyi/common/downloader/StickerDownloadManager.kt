/*
 * Queues sticker download requests onto a dedicated HandlerThread and republishes their results.
 * request records the request and drops quick repeats. It then posts a StickerDownloadTask as
 * message 100 to a TaskHandler, first removing any message 100 still waiting. The handler runs
 * tasks one at a time on its looper, and each task pushes its outcome into the results subject.
 * startLoaderThread is an injected method, so injection calls it. Before it has run, handler is
 * null and requests are silently dropped.
 */
package com.quavetia.stuckyi.common.downloader

import android.os.HandlerThread
import android.os.Message
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.sticker.Sticker
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class StickerDownloadManager @Inject constructor() {
    data class DownloadResult(
        val stickerResult: Pair<String, Sticker>,
        val initTransform: Boolean,
        val categoryId: Long?
    )

    enum class RequestSource {
        NONE,
        STORE
    }

    data class RequestInfo(val stickerId: Long, val from: RequestSource)

    @Inject
    lateinit var stickerDownloader: ContentDownloader
    private var handlerThread: HandlerThread? = null
    private var handler: TaskHandler? = null
    /**
     * The throttle state is updated only for accepted requests, so the 200 ms window counts from
     * the last request that was queued.
     */
    private var lastRequestTime = 0L
    private var lastRequest: RequestInfo? = null
    var giphyStickerId = 0L
        private set
    /**
     * Starts at -1, so the first request is never throttled.
     */
    private var lastStickerId = -1L

    val results: PublishSubject<DownloadResult> = PublishSubject.create()

    /**
     * Disposes every task the handler has run so far and forgets them; messages still queued are
     * not touched.
     */
    fun clearTasks() {
        handler?.disposeAll()
    }

    @Inject
    fun startLoaderThread() {
        handlerThread = HandlerThread("StickerDownloadTaskLoaderThread").also { it.start() }
        handler = TaskHandler(handlerThread!!.looper)
    }

    /**
     * Returns the source only when the most recent request, even a throttled one, was for this id;
     * otherwise returns null.
     */
    fun getRequestFrom(stickerId: Long) = lastRequest?.takeIf { it.stickerId == stickerId }?.from

    fun request(
        stickerView: StickerV2View,
        initTransform: Boolean,
        forceLoad: Boolean = true,
        categoryId: Long?,
        skipThrottling: Boolean = false,
        requestFrom: RequestSource = RequestSource.NONE
    ) {
        // Recorded before the throttle check, so getRequestFrom reflects even a dropped request.
        lastRequest = RequestInfo(stickerView.stickerId ?: -1L, requestFrom)
        // For example, if a non-Giphy sticker is accepted at t=1000, a repeat at t=1150 is dropped
        // and a repeat at t=1250 is queued. Giphy stickers and skipThrottling bypass this check. A
        // null stickerId never equals lastStickerId, so it is never throttled.
        if (lastStickerId == stickerView.stickerId &&
            System.currentTimeMillis() - lastRequestTime < 200 &&
            !stickerView.isGiphy &&
            !skipThrottling
        )
            return

        lastStickerId = stickerView.stickerId ?: -1L
        lastRequestTime = System.currentTimeMillis()

        if (stickerView.isGiphy) {
            giphyStickerId = stickerView.stickerId ?: 0
        }

        handler?.removeMessages(100)

        StickerDownloadTask(
            stickerView,
            initTransform,
            stickerDownloader,
            results,
            forceLoad,
            categoryId
        ).let {
            val msg = Message()
            msg.obj = it
            msg.what = 100
            // Queued on the loader thread, which runs the task (its database writes stay off the
            // main thread); removeMessages above drops a request still waiting there.
            handler?.sendMessage(msg)
        }
    }
}
