/*
 * Runs each queued StickerDownloadTask on its looper's thread, first cancelling tasks it ran
 * earlier, and keeps every task until disposeAll.
 */
package com.quavetia.stuckyi.common.downloader

import android.os.Handler
import android.os.Looper
import android.os.Message

class TaskHandler(looper: Looper) : Handler(looper) {
    private var tasks = mutableListOf<CancellableTask>()

    fun cancelAll() {
        for (task in tasks) {
            task.cancel()
        }
    }

    fun disposeAll() {
        for (task in tasks) {
            task.dispose()
        }
        tasks.clear()
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        // Cancelling only sets flags, so a pipeline that is already subscribed keeps running until
        // disposeAll.
        cancelAll()
        val task = msg.obj as StickerDownloadTask
        tasks.add(task)
        task.run()
    }

}
