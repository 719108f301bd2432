/*
 * Runs audio extraction for video items on one background thread and tracks the queued work so it
 * can be cancelled. submit queues a batch. The worker decodes each video's audio and stores it in
 * FileCache. cancelAll stops pending and later batches through a shared flag.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.codec.decoder.AudioExtractor
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import unnamed.FileCache
import unnamed.WaveformCache

/**
 * 管理任务
 */
class TaskRunner {
	private val executor: ExecutorService = Executors.newSingleThreadExecutor()
	private val futures = Collections.synchronizedList(mutableListOf<Future<*>>())
	/**
	 * Once set, the flag is never reset, so after cancelAll every batch stops before its first
	 * item.
	 */
	@Volatile
	private var cancelled = false
	fun shutdownAndWait() {
		cancelAll()
		executor.shutdown()
		// Waits at most 400 ms; running work is not forced to stop.
		executor.awaitTermination(400, TimeUnit.MILLISECONDS)
	}

	fun cancelAll() {
		if (cancelled) return
		cancelled = true
		// Indexed with getOrNull because the worker thread may clear the list at the same time.
		for (i in 0 until futures.size) {
			val ft = futures.getOrNull(i) ?: continue
			ft.cancel(true)
		}
		futures.clear()
	}

	/**
	 * 提交需要额外处理的情况
	 */
	fun submit(
		mediaItemList: List<MediaPlayInfo>,
		skipAudioProcess: Boolean,
		waveformCache: WaveformCache?,
		fileCachePaths: FileCachePaths?,
	) {
		if (skipAudioProcess) return
		val future = executor.submit(Runnable {
			processAll(
				mediaItemList,
				this,
				waveformCache,
				fileCachePaths
			)
		})
		futures.add(future)
	}

	companion object {
		private fun processItem(
			waveformCache: WaveformCache?,
			fileCachePaths: FileCachePaths?,
			mediaItem: MediaPlayInfo
		) {
			// Only VIDEO items are processed, and only when both caches are present; a failing
			// item is logged and the batch continues.
			if (mediaItem.videoResolution.mediaType == MediaItemType.VIDEO && waveformCache != null && fileCachePaths != null) {
				var audioExtractor: AudioExtractor? = null
				try {
					audioExtractor =
						AudioExtractor(mediaItem.originalfilepath, waveformCache, fileCachePaths)
					val decodeAudio = audioExtractor.decodeAudio()
					FileCache.putFile(mediaItem.originalfilepath, decodeAudio)
					audioExtractor.progressCallback
				} catch (e: Exception) {
					e.printStackTrace()
				} finally {
					audioExtractor?.progressCallback = null
				}
			}
		}

		private fun processAll(
			mediaItem: List<MediaPlayInfo>,
			taskRunner: TaskRunner,
			waveformCache: WaveformCache?,
			fileCachePaths: FileCachePaths?,
		) {
			try {
				for (i in mediaItem.indices) {
					if (taskRunner.cancelled) break
					processItem(
						waveformCache,
						fileCachePaths,
						mediaItem[i]
					)
				}
			} catch (e: IllegalStateException) {
				e.printStackTrace()
			} catch (e: Exception) {
				e.printStackTrace()
			}
			// Clears the whole list, including futures of batches still queued behind this one.
			taskRunner.futures.clear()
		}
	}

}
