/*
 * Converts sound items to 48 kHz stereo AAC on one dedicated priority thread, either from a
 * background queue or one item on demand. enqueue adds an item to a blocking queue and, if no
 * worker handle exists, submits a worker that loops while stopped is false. convertImmediately
 * sets stopped and clears the queue so that loop exits. It then submits its own job to the same
 * single-thread executor, so that job runs only after the worker task returns. When a conversion
 * produces its output file, the path is stored on the item, and later requests for that item
 * return early.
 */
package com.quavetia.stuckyi.common.downloader

import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.common.PriorityThread
import com.quavetia.plugin.media.common.ThreadPriority
import unnamed.SoundTimelineItem
import unnamed.SoundViewModel
import unnamed.TimedSelectableItem
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import javax.inject.Inject

class AudioConvertManager @Inject constructor() {
    @Inject
    lateinit var fileProvider: FileCachePaths
    @Inject
    lateinit var audioDownloader: AudioDownloader

    /**
     * Written by caller threads and read by the worker loop; once true, processQueue exits after
     * the item it is converting.
     */
    private var stopped = false
    private val viewDataQueue = LinkedBlockingQueue<TimedSelectableItem>()
    private var convertTask: Future<*>? = null
    /**
     * There is a single thread, so the queue worker and immediate jobs run one after another and
     * never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor { newConvertThread(it) }

    fun enqueue(data: TimedSelectableItem) {
        // The duplicate check uses the item's equals. Because the worker removes an item only
        // after converting it, an item being converted still counts as queued.
        if (viewDataQueue.contains(data)) return
        viewDataQueue.add(data)
        // A non-null handle means a worker was already submitted, so only the first enqueue after
        // clearQueue or convertAndFinish resets stopped and starts one.
        if (convertTask == null) {
            stopped = false
            startWorker()
        }
    }

    fun stop() {
        stopped = true
        AudioDecoder.cancelConversions()
        clearQueue()
    }

    fun convertImmediately(
        viewData: TimedSelectableItem,
        onProgress: ((Float) -> Unit)?,
        onComplete: ((Unit) -> Unit)?,
    ) {
        // convertTask is left set here, so enqueue calls made during the immediate job only add
        // items until convertAndFinish restarts the worker.
        stopped = true
        viewDataQueue.clear()
        AudioDecoder.cancelConversions()
        executor.submit { convertAndFinish(viewData, onProgress, onComplete) }
    }

    fun clearQueue() {
        viewDataQueue.clear()
        // cancel(true) interrupts a running worker, but the loop condition itself reads only
        // stopped.
        convertTask?.cancel(true)
        convertTask = null
    }

    /**
     * Overwrites convertTask without checking it; both internal callers reach this only when the
     * handle is null.
     */
    fun startWorker() {
        convertTask = executor.submit {
            processQueue()
        }
    }

    // Polls the queue until stopped, converting one item at a time
    private fun processQueue() {
        while (!stopped) {
            if (viewDataQueue.isNotEmpty()) {
                // The item is peeked rather than taken, so it keeps blocking duplicate enqueues
                // while it converts. remove does nothing if clearQueue emptied the queue in the
                // meantime.
                val viewData = viewDataQueue.peek()
                convertItem(viewData)
                viewDataQueue.remove(viewData)
            }
        }
    }

    private fun convertAndFinish(
        viewData: TimedSelectableItem,
        onProgress: ((Float) -> Unit)?,
        onComplete: ((Unit) -> Unit)?,
    ) {
        convertItem(viewData, onProgress)
        // Called on the executor thread after convertItem returns, whether or not an output file
        // was produced.
        onComplete?.invoke(Unit)
        // Dropping the worker handle lets the next enqueue reset stopped and start a new worker.
        // Items enqueued during the immediate conversion get a new worker here.
        convertTask?.cancel(true)
        convertTask = null
        if (viewDataQueue.isNotEmpty()) {
            stopped = false
            startWorker()
        }
    }

    /**
     * Thread factory for the executor, giving its tasks the CONVERT_AUDIO priority.
     */
    private fun newConvertThread(runnable: Runnable): Thread {
        return PriorityThread(
            target = runnable,
            threadPriority = ThreadPriority.CONVERT_AUDIO.getPriority(),
            debugName = "audioConvertThread"
        )
    }

    private fun convertItem(item: TimedSelectableItem, onProgress: ((Float) -> Unit)? = null) {
        when (item) {
            is SoundViewModel -> {
                val soundItem = item
                // A previously recorded path whose file has since been deleted is converted again.
                if (soundItem.convertFilePath != null && File(soundItem.convertFilePath!!).exists()) return

                val fileDir = audioDownloader.getSoundDir(soundItem.soundData.id, soundItem.soundData.soundType)
                val sourceFilePath = File(fileDir, soundItem.soundData.getSourceFileName()).path
                // The output goes next to the source in the sound's directory, with a prefix; for
                // example, a source named x.mp3 gives convert_x.mp3.
                val outputFile = File(fileDir, "convert_${soundItem.soundData.getSourceFileName()}")
                 AudioDecoder.convertToAac(
                    filePath = sourceFilePath,
                    outPath = outputFile.path,
                    sampleRate = 48000,
                    channelCount = 2,
                    durationMsArg = soundItem.soundData.totalDuration,
                    onProgress = onProgress
                )
                // The path is recorded only if the file exists, so a conversion that left no file
                // is tried again next time.
                if (File(outputFile.path).exists()) soundItem.convertFilePath = outputFile.path
            }

            is SoundTimelineItem -> {
                val timelineItem = item
                // For timeline items, label holds the converted file path, and an existing file at
                // that path skips conversion.
                if (timelineItem.label != null && File(timelineItem.label!!).exists()) return

                val tempFilePath = AudioDecoder.getCachedFilePath(
                    fileProvider = fileProvider,
                    filePath = timelineItem.item.path,
                    type = CacheType.DISK_CACHE
                )
                AudioDecoder.convertToAac(
                    filePath = timelineItem.item.path,
                    outPath = tempFilePath,
                    sampleRate = 48000,
                    channelCount = 2,
                    durationMsArg = timelineItem.item.duration,
                    onProgress = onProgress
                )
                if (File(tempFilePath).exists()) timelineItem.label = tempFilePath
            }
        }
    }
}
