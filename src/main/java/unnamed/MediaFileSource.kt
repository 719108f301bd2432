/*
 * A sticker media item whose source is a GL texture drawn by a lazily created GlFilterRenderer.
 * The first update builds the renderer and each update draws it. prepare releases the renderer, so
 * the next update builds a fresh one.
 */
package unnamed

import com.quavetia.plugin.media.compat.SizeCompat

class MediaFileSource(
    filePath: String,
    stickerId: Long,
    mediaSize: SizeCompat
) : StickerMediaItem(
    filePath,
    stickerId,
    mediaSize
) {

    private var player: GlFilterRenderer? = null

    override fun getSource(): StickerSource =
        StickerSource.TextureSource(
            getFilePath(),
            getStickerId(),
            player?.texture?.textureId ?: -1,
            getMediaSize()
        )

    override fun prepare() {
        player?.release()
        player = null
    }

    override fun reset() {
    }

    override fun update(order: Int, surfaceSize: SizeCompat) {
        if (player == null)
            player = GlFilterRenderer(true).apply {
                val width = surfaceSize.width
                // Keeps the media aspect ratio at surface width. For example, width 1080 with a
                // 1920x1080 media gives 1080*(1080/1920)=607.5, truncated to 607.
                val height = (width * (getMediaSize().height.toFloat() / getMediaSize().width)).toInt()
                allocate(width, height)
                setClearBeforeDraw(false)
            }

        player?.apply {
            draw(order, GlUtil.Helpers.identityMatrix, GlUtil.Helpers.identityMatrix)
        }
    }
}
