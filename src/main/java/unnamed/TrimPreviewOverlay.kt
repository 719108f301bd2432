/*
 * Trim clip renderer that only applies the given color: it returns no thumbnail and leaves
 * drawContent empty, so it paints no content of its own.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType

class TrimPreviewOverlay(
    context: Context,
    overlayId: Int,
    type: TrimType,
    source: TrimSource,
    adapter: EditorMenuState,
    color: Int
) : TrimClipRenderer(context, overlayId, type, source, adapter) {

    init {
        this.color = color
    }

    override val thumbnail: Bitmap? get() {
        return null
    }

    override fun drawContent(canvas: Canvas, rectF: RectF) {
    }

}
