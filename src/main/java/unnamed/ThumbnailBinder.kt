/*
 * Function object that shows a bitmap in the view's thumbnail ImageView; invoking it forwards to
 * setThumbnail, which ignores the image path.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.quavetia.stuckyi.ViewIds

private class ThumbnailBinder(private val view: View) : (Bitmap, String) -> Unit {
    fun setThumbnail(bitmap: Bitmap, imagePath: String) {
        view.findViewById<ImageView>(ViewIds.thumbnailView).setImageBitmap(bitmap)
    }

    override fun invoke(p1: Bitmap, p2: String) {
        setThumbnail(p1, p2)
    }
}
