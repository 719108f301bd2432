package com.fendezo.common.beauty

import unnamed.BeautyHelper

/**
 * The beauty data folders of the registered BeautyHelper; each path is null until one is
 * registered.
 */
object BeautyPaths {

    @Volatile
    private var helper: BeautyHelper? = null

    @JvmStatic
    fun register(helper: BeautyHelper) {
        this.helper = helper
    }

    @JvmStatic
    fun getCachePath(): String? = helper?.getCachePath()

    @JvmStatic
    fun getAssetsCachePath(): String? = helper?.getAssetsCachePath()

    @JvmStatic
    fun getStorageCachePath(): String? = helper?.getStorageCachePath()
}
