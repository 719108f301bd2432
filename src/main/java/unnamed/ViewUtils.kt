/*
 * Gives the geometric center of a view and renders a DecorationItemView into a bitmap. Capture
 * temporarily shows a hidden view container, draws, then hides it again. Output larger than the
 * device texture limit divided by 1.5 is scaled down.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView

object ViewUtils {

    fun getCenterX(view: View): Float {
        // width / 2 is integer division, so a width of 101 adds 50 to x.
        return view.x + view.width / 2
    }

    fun getCenterY(view: View): Float {
        return view.y + view.height / 2
    }

    fun captureBitmap(view: DecorationItemView): Bitmap? {
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight
        // A view that has not been measured returns null, and nothing is shown or drawn.
        if (measuredWidth == 0 || measuredHeight == 0) {
            return null
        }
        val viewContainerView = view.findChildView(ViewIds.viewContainer) as FrameLayout
        // Records the visibility so a hidden container is hidden again after drawing.
        val isViewVisible = viewContainerView.visibility == View.VISIBLE

        if (!isViewVisible) {
            view.showViewContainer()
        }

        val bitmap: Bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bitmaps larger than this limit are scaled down after drawing
        val maxTextureSize: Float = DeviceInfo.getMaxTextureSize() / 1.5f
        val exceedMaxTextureSize =
            bitmap.width > maxTextureSize || bitmap.height > maxTextureSize
        if (exceedMaxTextureSize) {
            view.draw(canvas)
            // If the limit is 2730.7 and the bitmap is 4000x2000, the ratio is min(0.683, 1.365) =
            // 0.683, giving 2730x1365.
            val ratio = Math.min(
                maxTextureSize / bitmap.width, maxTextureSize / bitmap.height
            )
            return Bitmap.createScaledBitmap(
                bitmap,
                (view.measuredWidth * ratio).toInt(),
                (view.measuredHeight * ratio).toInt(), true
            ).also {
                // The full-size bitmap is recycled once the scaled copy exists; only the copy is
                // returned.
                bitmap.recycle()
                if (!isViewVisible) {
                    view.hideViewContainer()
                }
            }
        }
        view.draw(canvas)

        if (!isViewVisible) {
            view.hideViewContainer()
        }

        return bitmap
    }
}
