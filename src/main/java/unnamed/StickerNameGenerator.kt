package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names a sticker the user brings in without one (a giphy or gallery sticker): "sticker_" and the
 * time it was made, so two such stickers do not share a name.
 */
object StickerNameGenerator {
    fun generate(): String =
        "sticker_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
