/*
 * Draws a timeline clip for a text decoration: either its ellipsized text alone, or an auto or TTS
 * icon followed by the text, then the animation indicator and, when highlighted, the key frames.
 * Paints, paddings, icon sizes and the auto/TTS bitmaps sit in the companion object, so all
 * instances share them. onTrimChanged rescales the source's animation anchors after a left or
 * right trim. findNearestKeyFrameTime snaps a time to a key frame lying within a window derived
 * from the key frame spacing.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3.DragMode
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.fendezo.vitacn.R

class DecorationTextTrimView(
    context: Context,
    index: Int,
    type: TrimType,
    source: TrimSource,
    adapter: EditorMenuState,
    private val isAuto: Boolean,
    private val isTts: Boolean,
) :
    TrimClipRenderer(context, index, type, source, adapter), MosaicTrimOverlay {

    /**
     * Both helpers receive the same adapter as the base renderer, so their pixel/time conversions
     * match the clip's.
     */
    private val animationIndicatorDrawer = AnimationIndicatorDrawer(context, adapter)
    private val keyFrameRenderer = KeyFrameRenderer(context, adapter)

    init {
        // The companion sizes start at -1, so only the first instance converts dp to pixels; later
        // instances reuse the shared values.
        if (textPaddingX <= 0f) {
            textPaint.textSize = 9.dpToPxFloat(context)
            textPaddingX = 4.dpToPxFloat(context)
            textBottomPadding = 5.5f.dpToPx(context)

            iconMarginX = 3.dpToPxFloat(context)
            iconBottomMargin = 3.dpToPxFloat(context)
            iconSize = 12.dpToPxFloat(context)
        }

        // Sets the inherited clip color: green for auto clips, blue for all others, TTS included.
        with(if (isAuto) Color.parseColor("#05d686") else Color.parseColor("#0067fe")) {
            color = this
        }
    }

    /**
     * The generic text icon is decoded on first access of thumbnail and then kept for this
     * instance.
     */
    private val commonIconBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.icon_common_object_text
        )
    }

    /**
     * Rescales the animation anchors so they keep their relative place after a trim; it does
     * nothing without an animation model, with DragMode.NAN, or when before equals after.
     */
    override fun onTrimChanged(
        before: Int,
        after: Int,
        trimMode: DragMode
    ) {
        // The cast throws if the source is not a DecorationTrim.Source.
        if ((source as DecorationTrim.Source).animationModel != null) {
            if (trimMode != DragMode.NAN) {
                if (before != after) {
                    // All four values are read from the current visibleStart and visibleEnd
                    // scales; the two spans differ only through the before and after offsets added
                    // below.
                    val beforeStart = adapter.getScaleAt(visibleStart).toFloat()
                    val beforeEnd = adapter.getScaleAt(visibleEnd).toFloat()
                    val afterStart = adapter.getScaleAt(visibleStart).toFloat()
                    val afterEnd = adapter.getScaleAt(visibleEnd).toFloat()
                    val adjustedBeforeStart: Float
                    val adjustedBeforeEnd: Float
                    val adjustedAfterStart: Float
                    val adjustedAfterEnd: Float
                    // Example for LEFT_TRIM with start scale 100, end 300, before 10 and after 30:
                    // the previous span is 300 - 110 = 190 and the new span is 300 - 130 = 170,
                    // both converted to time below.
                    when (trimMode) {
                        DragMode.LEFT_TRIM -> {
                            adjustedBeforeStart = beforeStart + before.toFloat()
                            adjustedBeforeEnd = beforeEnd
                            adjustedAfterStart = afterStart + after.toFloat()
                            adjustedAfterEnd = afterEnd
                        }

                        DragMode.RIGHT_TRIM -> {
                            adjustedBeforeStart = beforeStart
                            adjustedBeforeEnd = beforeEnd + before.toFloat()
                            adjustedAfterStart = afterStart
                            adjustedAfterEnd = afterEnd + after.toFloat()
                        }

                        else -> {
                            adjustedBeforeStart = beforeStart
                            adjustedBeforeEnd = beforeEnd
                            adjustedAfterStart = afterStart
                            adjustedAfterEnd = afterEnd
                        }
                    }
                    val previousDuration = adapter.getTimeAt((adjustedBeforeEnd - adjustedBeforeStart).toInt())
                    // The new duration is never less than TrimConstant.MIN_DURATION, so the
                    // anchors are never adjusted toward a zero-length span.
                    val duration = adapter.getTimeAt((adjustedAfterEnd - adjustedAfterStart).toInt())
                        .coerceAtLeast(TrimConstant.MIN_DURATION)
                    // 애니메이션 스냅샷 변경
                    (source as DecorationTrim.Source).animationModel?.adjustAnchor(
                        preDuration = previousDuration,
                        newDuration = duration
                    )
                }
            }
        }
    }

    override val thumbnail: Bitmap
        get() = commonIconBitmap


    override fun drawContent(canvas: Canvas, rectF: RectF) {
        // Nothing is drawn, including the animation indicator and key frames, unless the source
        // holds a DecorationTextItem.
        if (source !is DecorationTrim.Source || (source as DecorationTrim.Source).decorationItem !is DecorationTextItem) return

        val decorationSource = source as DecorationTrim.Source
        val decorationTextItem = decorationSource.decorationItem as DecorationTextItem
        val animationModel = decorationSource.animationModel
        val keyFrameModel = decorationSource.keyFrameModel
        // The elvis operator binds tighter than &&, so this reads as (hasKeyFrame or false) and
        // highlighted. A null model counts as no key frame.
        val isSelectedKeyFrame = keyFrameModel?.hasKeyFrame() ?: false && highlighted

        // fully opaque clips are dimmed to 20% while their key frames are shown
        val alpha = if (isSelectedKeyFrame && alpha == 255) 51 else alpha
        // The possibly dimmed alpha is written to the shared paints, so it carries over to
        // whatever they draw next.
        textPaint.alpha = alpha
        iconPaint.alpha = alpha
        // Plain text clips: with rect 0..100 and padding 4, text starts at x = 4 and is ellipsized
        // to 92 pixels.
        if (!isAuto && !isTts) {
            val x = rectF.left + textPaddingX
            val text = ellipsizeText(
                decorationTextItem.text,
                rectF.right - x - textPaddingX,
                textPaint
            )
            canvas.drawText(text, x, rectF.bottom - textBottomPadding, textPaint)
        } else {
            // Icons are decoded lazily into the shared companion fields, so each one is decoded
            // once for all instances.
            if (isAuto && autoIconBitmap == null) {
                autoIconBitmap =
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.icon_text_auto
                    )
            } else if (isTts && ttsIconBitmap == null) {
                ttsIconBitmap =
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.icon_text_tts
                    )
            }
            // The icon is a square of iconSize anchored to the clip's left edge and raised
            // iconBottomMargin above its bottom.
            iconRect.left = rectF.left + iconMarginX
            iconRect.right = iconRect.left + iconSize
            iconRect.bottom = rectF.bottom - iconBottomMargin
            iconRect.top = iconRect.bottom - iconSize
            // When the clip is too narrow for the icon, neither the icon nor the text is drawn.
            if (iconRect.right < rectF.right) {
                canvas.drawBitmap(
                    (if (isAuto) autoIconBitmap else ttsIconBitmap)!!,
                    null,
                    iconRect,
                    iconPaint
                )
                val textX = iconRect.right + iconMarginX

                val text = ellipsizeText(
                    decorationTextItem.text,
                    rectF.right - textX - textPaddingX,
                    textPaint
                )
                canvas.drawText(text, textX, rectF.bottom - textBottomPadding, textPaint)
            }
        }

        // 애니메이션 그리기
        animationIndicatorDrawer.draw(
            canvas,
            rectF,
            animationModel,
            originTime,
            trimPosition,
            trimMode,
            alpha
        )

        // 키프레임 그리기
        if (this.highlighted) {
            // Key frames get this.alpha, the clip's own alpha, rather than the dimmed local value
            // used for the text and icon.
            keyFrameRenderer.draw(
                canvas,
                rectF,
                decorationSource.keyFrameModel,
                if (this.alpha == 255) 255 else this.alpha,
                startTime,
                if (this.shifted) shiftOffset else 0f
            )
        }
    }

    /**
     * Returns the absolute time of a key frame whose window around it contains time, or null if
     * none does.
     */
    override fun findNearestKeyFrameTime(time: Long): Long? {
        val decorationSource = source as? DecorationTrim.Source ?: return null
        // The window half-width is the key frame spacing in pixels converted to time through the
        // adapter.
        val rangeLimit = adapter.getTimeAt(KeyFrameRenderer.getSpacing())
        // Example: startTime 1000, key frame at 200 and rangeLimit 50 give a window of 1150..1250,
        // so time 1180 yields 1200. indexOfLast means the latest matching key frame in the list
        // wins when windows overlap.
        val indexSelect = decorationSource.keyFrameModel?.keyFrameList?.indexOfLast { keyFrame ->
            val min = startTime + keyFrame.startPresentationTime - rangeLimit
            val max = startTime + keyFrame.startPresentationTime + rangeLimit
            time in min..max
        }
        // A null index means there is no key frame model or list, and -1 means no window matched;
        // both return null.
        return if (indexSelect != null && indexSelect != -1) {
            decorationSource.keyFrameModel!!.keyFrameList!!.getOrNull(indexSelect)!!.startPresentationTime.plus(
                startTime
            )
        } else {
            null
        }
    }

    /**
     * Shared across every instance, so changes made here, such as paint alpha, affect all clips
     * drawn afterward.
     */
    companion object {
        private val textPaint = TextPaint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }
        /**
         * -1 marks the sizes as not yet converted; see the check in init.
         */
        private var textPaddingX = -1f
        private var textBottomPadding = -1f

        private var autoIconBitmap: Bitmap? = null
        private var ttsIconBitmap: Bitmap? = null

        private var iconMarginX = -1f
        private var iconSize = -1f
        private var iconBottomMargin = -1f

        private val iconRect: RectF = RectF()
        private val iconPaint: Paint = Paint()
    }
}
