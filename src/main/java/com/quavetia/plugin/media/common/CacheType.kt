/*
 * Two cache kinds; the companion factories simply return PERMANENT or DISK_CACHE.
 */
package com.quavetia.plugin.media.common

enum class CacheType {
    DISK_CACHE,
    PERMANENT;

    companion object {
        fun permanent(): CacheType {
            return PERMANENT
        }

        fun diskCache(): CacheType {
            return DISK_CACHE
        }
    }
}
