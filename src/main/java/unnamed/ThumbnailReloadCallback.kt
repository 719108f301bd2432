/*
 * A function object taking a GifDrawable and a String that ignores both arguments and has Glide
 * load the GIF at the fixed save path into the image view.
 */
package unnamed

import com.bumptech.glide.load.resource.gif.GifDrawable
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri

internal class ThumbnailReloadCallback(
    private val requestManager: RequestManager,
    private val savePath: String,
    private val imageView: ImageView
) : (GifDrawable, String) -> Unit {

    override fun invoke(p1: GifDrawable, p2: String) {
        requestManager.asGif()
            .load(FileUri.getOrCreate(savePath).uri)
            .into(imageView)
    }
}
