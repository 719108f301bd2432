/*
 * Loads a downloaded GIF thumbnail into a ThumbnailViewHolder's image view once the download
 * callback fires, from the item's local thumbnail path.
 */
package unnamed

import com.bumptech.glide.load.resource.gif.GifDrawable
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.ViewIds

class ThumbnailLoader(
    private val requestManager: RequestManager,
    private val item: ExpressionItem.TextExpressionItem,
    private val holder: ThumbnailViewHolder,
) : (GifDrawable, String) -> Unit {

    override fun invoke(buffer: GifDrawable, path: String) {
        // The holder may have been rebound to another item meanwhile; then the result is dropped.
        if (holder.thumbnailItem?.expressionId != item.expressionId) return
        requestManager.asGif().load(FileUri.getOrCreate(item.localThumbnailPath!!).uri).into(holder.itemView.findViewById<ImageView>(ViewIds.iv_thumbnail))
    }
}
