package unnamed

/**
 * What importing gallery stickers into the sticker group gave: the gallery items built for them,
 * led by the empty gallery entry.
 */
class GalleryStickerResult(val items: List<StickerViewItem2>)
