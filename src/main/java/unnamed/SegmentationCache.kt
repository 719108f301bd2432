package unnamed

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.engine.SegmentationResultInfo

/**
 * The segmentation masks made while a template loads, kept by the source file path of the media
 * they were made for.
 */
class SegmentationCache {

    data class MaskEntry(
        val maskPath: String,
        val width: Int,
        val height: Int,
        val mediaPlayInfo: MediaPlayInfo,
        val info: SegmentationResultInfo.Info
    )

    private val masks = LinkedHashMap<String, MaskEntry>()

    @Synchronized
    fun put(srcPath: String, entry: MaskEntry) {
        masks[srcPath] = entry
    }

    @Synchronized
    fun get(srcPath: String): MaskEntry? = masks[srcPath]

    @Synchronized
    fun clear() {
        masks.clear()
    }
}
