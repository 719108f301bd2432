/*
 * A timeline trim clip for mosaic sources. It shows a mosaic icon as its thumbnail and uses a
 * fixed green color. When highlighted, it hands key-frame drawing to a KeyFrameRenderer built with
 * the same adapter. It also snaps a timeline time to a key frame whose absolute time falls within
 * a window derived from the renderer's spacing. Both drawing and snapping read the key-frame list
 * from the source, and only when the source is a MosaicTrim.Source.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.fendezo.vitacn.R

class MosaicTrimView(
    context: Context,
    style: Int,
    type: TrimType,
    source: TrimSource,
    adapter: EditorMenuState
) : TrimClipRenderer(context, style, type, source, adapter), MosaicTrimOverlay {

    private val renderer = KeyFrameRenderer(context, adapter)

    override val thumbnail: Bitmap
        get() = mosaicIcon

    /**
     * Decoded on first access and reused for every later thumbnail read.
     */
    private val mosaicIcon by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_object_mosaic)
    }

    init {
        color = Color.parseColor("#6dd400")
    }

    override fun drawContent(
        canvas: Canvas,
        rectF: RectF
    ) {
        // Non-mosaic sources and clips that are not highlighted draw no key frames.
        val mosaicTrimSource = source as? MosaicTrim.Source ?: return
        if (!highlighted) {
            return
        }

        val currentAlpha = if (alpha != 255) alpha else 255

        // The shift offset is passed only while the clip is shifted, otherwise 0.
        renderer.draw(
            canvas,
            rectF,
            mosaicTrimSource.keyFrameModel,
            currentAlpha,
            startTime,
            if (shifted)
                shiftOffset
            else
                0f
        )
    }

    /**
     * Trim changes leave this view's state untouched.
     */
    override fun onTrimChanged(trimStart: Int, trimEnd: Int, trimMode: TimelineNavigator3.DragMode) {
    }

    override fun findNearestKeyFrameTime(time: Long): Long? {
        val mosaicTrimSource = source as? MosaicTrim.Source ?: return null
        // The renderer's spacing converted to a time gives the snap window on each side of a key
        // frame.
        val snapThreshold = adapter.getTimeAt(KeyFrameRenderer.getSpacing())
        // Key-frame times are relative to the clip, so startTime is added. With startTime 1000, a
        // key frame at 200 and a threshold of 50, times 1150..1250 match. indexOfLast prefers the
        // later frame where windows overlap.
        val index =
            mosaicTrimSource.keyFrameModel?.keyFrameList?.indexOfLast {
                val start = it.startPresentationTime + startTime - snapThreshold
                val end = it.startPresentationTime + startTime + snapThreshold
                time in start..end
            }

        val keyFrameTime = if (index != null && index != -1) {
            val keyFrameModel = mosaicTrimSource.keyFrameModel!!
            keyFrameModel.keyFrameList!!.getOrNull(index)!!.startPresentationTime
        } else {
            return null
        }
        // Returns an absolute time, for example 1000 + 200 = 1200. It returns null when there is
        // no mosaic source, no list or no match.
        return startTime + keyFrameTime
    }

}
