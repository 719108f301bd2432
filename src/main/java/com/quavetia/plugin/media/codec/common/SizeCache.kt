package com.quavetia.plugin.media.codec.common

import android.util.LruCache
import com.quavetia.plugin.media.compat.SizeCompat

/**
 * 媒体的尺寸缓存
 */

object SizeCache {

	/**
	 * Two independent LRU caches of 100 entries each; the flag picks one, so the same key may hold
	 * different sizes in each.
	 */
	private val primarySizeCache = LruCache<String, SizeCompat>(100)
	private val secondarySizeCache = LruCache<String, SizeCompat>(100)

	private fun selectCache(
		useSecondaryCache: Boolean,
	): LruCache<String, SizeCompat> {
		return if (useSecondaryCache) {
			secondarySizeCache
		} else {
			primarySizeCache
		}
	}

	fun getSize(
		useSecondaryCache: Boolean,
		cacheKey: String,
	): SizeCompat? {
		val cache = selectCache(useSecondaryCache)
		return cache[cacheKey]
	}

	fun putSize(
		useSecondaryCache: Boolean,
		cacheKey: String,
		size: SizeCompat,
	) {
		val cache = selectCache(useSecondaryCache)
		cache.put(cacheKey, size)
	}

}
