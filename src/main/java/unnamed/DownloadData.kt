/*
 * Pairs a sticker to download with its category id, which may be null.
 */
package unnamed

import com.quavetia.stuckyi.data.sticker.Sticker

data class DownloadData(
    val sticker: Sticker,
    val categoryId: Long?
)
