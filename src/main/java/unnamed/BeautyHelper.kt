package unnamed

/**
 * Where the beauty data lives on this device: the downloaded overview cache, the unpacked assets
 * cache and the storage cache that loaded overviews are saved to. Registered with BeautyPaths by
 * BeautyContainerHelper.
 */
interface BeautyHelper {
    fun getCachePath(): String?
    fun getAssetsCachePath(): String?
    fun getStorageCachePath(): String?
}
