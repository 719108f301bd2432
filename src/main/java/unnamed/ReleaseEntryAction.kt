/*
 * Eviction callback that frees an entry's texture when the cache drops it.
 */
package unnamed

object ReleaseEntryAction : (TextureCache4.TextureEntry) -> Unit {
    override fun invoke(entry: TextureCache4.TextureEntry) {
        entry.release()
    }
}
