/*
 * Holds a sticker's file path, id and media size, and leaves preparation, reset, time-driven
 * updates and source lookup to subclasses.
 */
package unnamed

import com.quavetia.plugin.media.compat.SizeCompat

abstract class StickerMediaItem(
    private val filePath: String,
    private val stickerId: Long,
    private val mediaSize: SizeCompat
) {
    fun getFilePath(): String {
        return filePath
    }

    fun getMediaSize(): SizeCompat {
        return mediaSize
    }

    fun getStickerId(): Long {
        return stickerId
    }

    abstract fun prepare()
    abstract fun reset()
    abstract fun update(time: Int, srcSize: SizeCompat)
    abstract fun getSource(): StickerSource
}
