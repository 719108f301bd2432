/*
 * Keeps a small pool of MediaMetadataRetriever instances keyed by file path or Uri string, so
 * repeated lookups on the same media reuse one opened retriever. acquire creates or reuses an
 * entry and marks it as just used. release and releaseAll release the retrievers and drop them
 * from the map. The store keeps every retriever it returns, so callers hand it back through
 * release.
 */
package com.quavetia.plugin.media.codec.common

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import com.quavetia.plugin.media.config.PluginConfig

/**
 * 媒体缓存管理
 */
object RetrieverStore {

	/**
	 * Eviction runs only when the map holds more than 4 entries, so the map can reach 5: at 5, the
	 * next acquire evicts one and then may add one.
	 */
	private const val MAX_SIZE: Int = 4
	private val TAG = "MediaRetrieverStore"
	private var retrieverMap = HashMap<String, RetrieverHolder>()

	class RetrieverHolder(
		val key: String,
		val retriever: MediaMetadataRetriever
	) : Comparable<RetrieverHolder> {
		private var lastAccessTime = System.currentTimeMillis()

		// Ascending order puts the least recently touched holder first, which evictIfFull removes.
		override fun compareTo(other: RetrieverHolder): Int {
			return (lastAccessTime - other.lastAccessTime).toInt()
		}

		fun touch() {
			lastAccessTime = System.currentTimeMillis()
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is RetrieverHolder) return false

			if (key != other.key) return false
			if (retriever != other.retriever) return false

			return true
		}

		override fun hashCode(): Int {
			var result = key.hashCode()
			result = 31 * result + retriever.hashCode()
			return result
		}

		override fun toString(): String {
			return "RetrieverHolder(key=$key, retriever=$retriever)"
		}

	}

	private fun getOrCreateByPath(filepath: String): RetrieverHolder {
		// A hit still runs evictIfFull first, so with 5 entries the requested one can be evicted
		// and then reopened.
		evictIfFull()
		return if (retrieverMap.containsKey(filepath) && retrieverMap[filepath] != null) {
			retrieverMap[filepath]!!
		} else {
			val value = createRetriever(filepath)
			retrieverMap[filepath] = value
			value
		}
	}

	private fun getOrCreateByUri(uri: Uri): RetrieverHolder {
		evictIfFull()
		val key = uri.toString()
		return if (retrieverMap.containsKey(key) && retrieverMap[key] != null) {
			retrieverMap[key]!!
		} else {
			val value = createRetrieverForUri(uri)
			retrieverMap[key] = value
			value
		}
	}

	private fun evictIfFull() {
		if (retrieverMap.size > MAX_SIZE) {
			val lruKey = retrieverMap.values.sorted().first().key
			releaseByKey(lruKey)
		}
	}

	/**
	 * If setDataSource throws, the new retriever is released and the exception propagates, so
	 * nothing enters the map.
	 */
	private fun createRetriever(filepath: String): RetrieverHolder {
		return RetrieverHolder(
			filepath,
			MediaMetadataRetriever().also { try { it.setDataSource(filepath) } catch (e: Exception) { it.release(); throw e } })
	}

	private fun createRetrieverForUri(uri: Uri): RetrieverHolder {
		return RetrieverHolder(
			uri.toString(),
			MediaMetadataRetriever().also { try { it.setDataSource(PluginConfig.appContext, uri) } catch (e: Exception) { it.release(); throw e } })
	}

	private fun releaseByKey(key: String) {
		try {
			// The entry is removed in finally, even when release throws.
			retrieverMap[key]?.retriever?.release()
		} catch (e: IllegalArgumentException) {
			Log.e(TAG, "release $key $e")
		} finally {
			retrieverMap.remove(key)
		}
	}

	fun acquire(filepath: String): MediaMetadataRetriever {
		return getOrCreateByPath(filepath)
			.also { it.touch() }
			.also { logEvent("ACQUIRE") }
			.retriever
	}

	fun acquire(uri: Uri): MediaMetadataRetriever {
		return getOrCreateByUri(uri)
			.also { it.touch() }
			.also { logEvent("ACQUIRE") }
			.retriever
	}


	fun releaseAll() {
		retrieverMap.values.forEach {
			try {
				it.retriever.release()
			} catch (e: IllegalArgumentException) {
				Log.e(TAG, "release $e")
			}
		}
		retrieverMap.clear()
	}

	fun release(
		filepath: String
	) {
		releaseByKey(filepath)
		logEvent("RELEASE")
	}

	fun release(
		uri: Uri
	) {
		releaseByKey(uri.toString())
		logEvent("RELEASE")
	}

	private fun logEvent(message: String) {}
}
