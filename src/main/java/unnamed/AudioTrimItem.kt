/*
 * Draws one audio clip on the editor timeline. An EMPTY clip gets only an add-music icon and
 * label, whose alpha comes from computeLabelAlpha. Any other clip gets, in this order, fade
 * overlays, a waveform from WaveformCache, its type icon with the file name, a speed badge and
 * yellow mark dots. The sizes, paints, rects, type icons and the record of requested waveforms
 * live in the companion object, so all items share them. The first draw of a file only requests
 * its waveform, and later draws read it with getWaveformData.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator3.DragMode
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.presentation.audio.WaveMath
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R

/**
 * Requires source to be an AudioTrim.Source, because init and every draw cast it, so any other
 * TrimSource throws ClassCastException.
 */
class AudioTrimItem(
    context: Context,
    dbId: Int,
    type: TrimType,
    source: TrimSource,
    adapter: EditorMenuState,
    private val waveSamplingVisualizer: AudioWaveRenderer,
    private val audioSamplingProvider: WaveformCache
) : TrimClipRenderer(context, dbId, type, source, adapter) {
    /**
     * Decoded on the first read of thumbnail and then kept per instance, unlike the per-type
     * icons, which are held once in the companion.
     */
    private val musicIconBitmap: Bitmap by lazy { BitmapFactory.decodeResource(context.resources, R.drawable.common_icon_object_music) }
    private val speedIconBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_timeline_speed)
    }

    private val drawRound = RectF()
    private val bitmapPaint = Paint()
    private val labelPaint = Paint()
    private val addMusicLabel = context.getString(R.string.add_music_btn)
    private val padding = 4f.dpToPx(context)
    private val addMusicIconBitmap: Bitmap by lazy { BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_timeline_addmusic) }

    init {
        val audioSrc = source as AudioTrim.Source
        color = audioSrc.audioType.color

        // These sizes are companion fields shared by every item, so only the first instance, while
        // textOffset is still 0, converts them from dp; later instances reuse those values.
        if (textOffset <= 0f) {
            labelTextPaint.textSize = 9.dpToPxFloat(context)
            textOffset = 4.dpToPxFloat(context)
            waveInset = 3.dpToPxFloat(context)
            waveBottomInset = 4.5f.dpToPx(context)
            14f.dpToPx(context)
            iconPadding = 3.dpToPxFloat(context)
            iconBottomOffset = 2.dpToPxFloat(context)
            3.dpToPxFloat(context)
            iconSize = 12.dpToPxFloat(context)
            speedTextBaseline = 12.dpToPxFloat(context)
        }
        // labelPaint belongs to this instance and serves only the add-music label, while titles
        // and speed text use the shared labelTextPaint.
        labelPaint.isAntiAlias = true
        labelPaint.color = Color.WHITE
        labelPaint.textSize = 9f.dpToPx(context)
        labelPaint.textAlign = Paint.Align.LEFT
    }

    override fun drawContent(canvas: Canvas, rectF: RectF) {
        val audioSrc = source as AudioTrim.Source
        // An EMPTY clip has no file to show, so it draws only the add-music prompt and skips
        // fades, waveform, icons and marks.
        if (audioSrc.audioType == AudioTrim.AudioType.EMPTY) {
            drawAddMusicLabel(canvas, rectF)
            return
        }
        // A fade is drawn only when it is switched on and its time is positive.
        if (audioSrc.useFadeIn && audioSrc.fadeInTime > 0) {
            drawFadeIn(canvas, rectF)
        }
        if (audioSrc.useFadeOut && audioSrc.fadeOutTime > 0) {
            drawFadeOut(canvas, rectF)
        }
        // Each type icon is decoded on first use and stored in the companion, so one bitmap per
        // type serves all items; any type other than EFFECT, RECORD and TTS gets the music icon.
        val icon = when (audioSrc.audioType) {
            AudioTrim.AudioType.EFFECT -> effectIcon ?: BitmapFactory
                .decodeResource(context.resources, R.drawable.effect).also { effectIcon = it }
            AudioTrim.AudioType.RECORD -> recordIcon ?: BitmapFactory
                .decodeResource(context.resources, R.drawable.common_icon_timeline_rec).also { recordIcon = it }
            AudioTrim.AudioType.TTS -> ttsIcon ?: BitmapFactory
                .decodeResource(context.resources, R.drawable.icon_text_tts).also { ttsIcon = it }
            else -> defaultMusicIcon ?: BitmapFactory
                .decodeResource(context.resources, R.drawable.icon_common_timeline_musicon).also { defaultMusicIcon = it }
        }
        // The inherited alpha is pushed into the shared paints on every draw, since another item
        // may have drawn with them in between.
        labelTextPaint.alpha = alpha
        iconPaint.alpha = alpha

        // The shared rects are rebuilt on each draw: the type icon is an iconSize square,
        // iconPadding in from the left and iconBottomOffset above the bottom.
        iconRect.left = rectF.left + iconPadding
        iconRect.right = iconRect.left + iconSize
        iconRect.bottom = rectF.bottom - iconBottomOffset
        iconRect.top = iconRect.bottom - iconSize

        // The speed badge is the same size, placed at the top-left corner.
        speedRect.left = rectF.left + iconPadding
        speedRect.right = speedRect.left + iconSize
        speedRect.top = rectF.top + iconPadding
        speedRect.bottom = speedRect.top + iconSize

        val filePath = audioSrc.filePath
        // 尚未请求过该文件的波形数据时先发起请求，否则直接绘制
        if (!waveDataCache.containsKey(filePath)) {
            // The callback ignores its arguments and only calls adapter.reset() when the provider
            // answers.
            val callback: (WaveSamplingData, Boolean) -> Unit = { _, _ ->
                adapter.reset()
            }
            audioSamplingProvider.requestWaveformData(filePath, audioSrc.totalDuration, callback)
            // The stored no-op lambda only marks the path as requested, so across all items each
            // file is requested once, and this first draw shows no waveform.
            waveDataCache[filePath] = { _, _ -> }
        } else {
            val sampleData = audioSamplingProvider.getWaveformData(filePath)
            // The waveform window starts at startPresentation and spans originTime, shifted while
            // a trim handle is dragged: with start 1000, originTime 4000 and anchorTime 500,
            // LEFT_TRIM gives 1500 and 3500, and RIGHT_TRIM keeps 1000 and gives 4500.
            var start = audioSrc.startPresentation
            var end = originTime
            if (trimMode == DragMode.LEFT_TRIM) {
                start += anchorTime
                end -= anchorTime
            } else if (trimMode == DragMode.RIGHT_TRIM) {
                end += anchorTime
            }
            if (sampleData != null) {
                // waveRect copies the clip bounds with only its left edge moved in by waveInset.
                waveRect.set(rectF)
                waveRect.left += waveInset
                // The span is scaled by speed: start 1500, end 3500 and speed 2 give a window from
                // 1500 to 8500.
                waveSamplingVisualizer.drawWave(
                    canvas,
                    sampleData,
                    waveRect,
                    start,
                    start + (end * audioSrc.speed).toLong(),
                    127,
                    scaleFactor = audioSrc.speed
                ) { ErrorLog.logError(it) }
            }
        }
        // The icon and title appear only when the whole icon fits inside the clip and the editor
        // is not in the RECORD menu; the file name is ellipsized to the width left after icon,
        // padding and textOffset.
        if (iconRect.right <= rectF.right && adapter.menuType != EditorMenuType.RECORD) {
            canvas.drawBitmap(icon, null, iconRect, iconPaint)
            val textLeft = iconRect.right + iconPadding
            var title = audioSrc.fileName
            val ellipsizeWidth = rectF.right - textLeft - textOffset
            title = ellipsizeText(title, ellipsizeWidth, labelTextPaint)
            canvas.drawText(title, textLeft, rectF.bottom - waveBottomInset, labelTextPaint)
        }
        // A non-null ttsUISpeed multiplies the clip speed, so speed 1.5 with ttsUISpeed 2 shows
        // 3.0x, and at exactly 1.0 no badge is drawn.
        val speed = audioSrc.ttsUISpeed?.let { audioSrc.speed * it } ?: audioSrc.speed
        if (speedRect.right <= rectF.right && adapter.menuType != EditorMenuType.RECORD && speed != 1.0) {
            canvas.drawBitmap(speedIconBitmap, null, speedRect, iconPaint)
            val textLeft = speedRect.right + iconPadding
            var title = speed.toString()
            val ellipsizeWidth = rectF.right - textLeft - textOffset
            title = ellipsizeText(title + "x", ellipsizeWidth, labelTextPaint)
            canvas.drawText(title, textLeft, rectF.top + speedTextBaseline, labelTextPaint)
        }
        // Marks use the visible startTime to endTime window rather than the waveform window, and
        // that window is also shifted by anchorTime during a drag.
        audioSrc._markList?.let { markList ->
            waveRect.set(rectF)
            waveRect.left += waveInset
            for (mark in markList) {
                var start = startTime
                var end = endTime
                if (trimMode == DragMode.LEFT_TRIM) {
                    start += anchorTime
                } else if (trimMode == DragMode.RIGHT_TRIM) {
                    end += anchorTime
                }
                // The result is the mark divided by speed, moved from startPresentation to
                // startTime: mark 6000, speed 2, startPresentation 1000 and startTime 500 give
                // 3000 - 1000 + 500 = 2500.
                val markOnPresentation = (mark.toDouble() / audioSrc.totalDuration * audioSrc.totalDuration / audioSrc.speed).toLong() - audioSrc.startPresentation + startTime
                // Marks outside the window are skipped, and those inside become yellow dots of
                // radius 4 pixels on the clip's vertical centre.
                if (markOnPresentation in start..end) {
                    markerPaint.color = Color.parseColor("#ffff00")
                    markerPaint.alpha = 255
                    val xPosition =
                        waveRect.left + WaveMath.scaledDelta(markOnPresentation, end, start, waveRect.width())
                    canvas.drawCircle(xPosition, rectF.centerY(), 4f, markerPaint)
                }
            }
        }
    }

    /**
     * The 12dp icon sits 10dp below the top and 8dp right of adapter.count, the label follows
     * after padding, and both share one alpha.
     */
    private fun drawAddMusicLabel(canvas: Canvas, bounds: RectF) {
        drawRound.top = bounds.top + 10f.dpToPx(context)
        drawRound.bottom = drawRound.top + 12f.dpToPx(context)
        drawRound.left = adapter.count + 8f.dpToPx(context)
        drawRound.right = drawRound.left + 12f.dpToPx(context)
        val textWidth = labelPaint.measureText(addMusicLabel)
        val textX = drawRound.right + padding
        val preRight = textX + textWidth
        // This works out to 20dp plus padding plus the text width, the size of the whole prompt
        // measured from adapter.count.
        val position = drawRound.right - adapter.count + padding + textWidth
        val alpha = computeLabelAlpha(preRight, position)
        bitmapPaint.alpha = alpha
        labelPaint.alpha = alpha
        canvas.drawBitmap(addMusicIconBitmap, null, drawRound, bitmapPaint)
        canvas.drawText(addMusicLabel, textX, drawRound.top + labelPaint.textSize + 0.5f.dpToPx(context), labelPaint)
    }

    /**
     * Full opacity while xStart is at or left of the x from adapter.getScaleAt(adapter.endTime);
     * past it, alpha falls linearly and is 0 once the ratio tops 1: an overshoot of 50 over a
     * divisor of 200 gives ratio 0.25 and alpha 191.
     */
    private fun computeLabelAlpha(xStart: Float, xEnd: Float): Int {
        val scaleAt = adapter.getScaleAt(adapter.endTime)
        if (xStart.toDouble() <= scaleAt) {
            return 255
        }
        val ratio = (xStart - scaleAt) / (xEnd - 35f.dpToPx(context))
        val clamped = ratio > 1.0
        return if (clamped) {
            0
        } else {
            (255.0 * (1.0 - ratio)).toInt()
        }
    }

    /**
     * The overlay width is the fade time, converted by TimeUnits.scaleSecondsToMillis, as a share
     * of the clip duration times the clip width. The path runs along the top, curves back to the
     * left edge at mid-height, then curves out to the right end at the bottom and closes along the
     * left edge. It is filled with translucent black.
     */
    private fun drawFadeIn(canvas: Canvas, bounds: RectF) {
        val audioSrc = source as AudioTrim.Source
        val path = Path()
        val fadeInWidth = (TimeUnits.scaleSecondsToMillis(audioSrc.fadeInTime) / audioSrc.duration
                * bounds.width())
        val left = bounds.left
        val top = bounds.top
        val right = left + fadeInWidth
        val bottom = bounds.bottom
        val centerY = (top + bottom) / 2f
        path.reset()
        path.moveTo(left, top)
        path.lineTo(right, top)
        path.cubicTo(right, top, left, top, left, centerY)
        path.cubicTo(left, centerY, left, bottom, right, bottom)
        path.lineTo(left, bottom)
        path.lineTo(left, top)
        canvas.drawPath(path, fadePaint)
    }

    /**
     * Mirror of drawFadeIn anchored to the right edge and sized from fadeOutTime.
     */
    private fun drawFadeOut(canvas: Canvas, bounds: RectF) {
        val audioSrc = source as AudioTrim.Source
        val path = Path()
        val fadeOutWidth = (TimeUnits.scaleSecondsToMillis(audioSrc.fadeOutTime) / audioSrc.duration
                * bounds.width())
        val right = bounds.right
        val left = right - fadeOutWidth
        val top = bounds.top
        val bottom = bounds.bottom
        val centerY = (top + bottom) / 2f
        path.reset()
        path.moveTo(right, top)
        path.lineTo(left, top)
        path.cubicTo(left, top, right, top, right, centerY)
        path.cubicTo(right, centerY, right, bottom, left, bottom)
        path.lineTo(right, bottom)
        path.lineTo(right, top)
        canvas.drawPath(path, fadePaint)
    }

    /**
     * Every audio type returns the same music bitmap, whatever icon the timeline draws for it.
     */
    override val thumbnail: Bitmap get() {
        return musicIconBitmap
    }

    /**
     * Everything here is shared by every AudioTrimItem: sizes are set once in init, while the
     * rects and paint alphas are overwritten on each draw, so items must be drawn one after
     * another.
     */
    companion object {
        private var waveInset = 0f
        private var textOffset = 0f
        private var waveBottomInset = 0f
        private var speedTextBaseline = 0f
        private var iconSize = 0f
        private var iconPadding = 0f
        private var iconBottomOffset = 0f
        private val iconRect = RectF()
        private val speedRect = RectF()
        private val waveRect = RectF()
        private val labelTextPaint = TextPaint().apply {
            isAntiAlias = true
            color = Color.WHITE
        }
        private val iconPaint = Paint()
        private val markerPaint = Paint()
        private var recordIcon: Bitmap? = null
        private var effectIcon: Bitmap? = null
        private var ttsIcon: Bitmap? = null
        private var defaultMusicIcon: Bitmap? = null
        private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            alpha = 76
            style = Paint.Style.FILL
        }
        /**
         * Maps a file path to a placeholder callback; only whether a key is present is ever read,
         * and entries are not removed here.
         */
        private val waveDataCache: HashMap<String, (WaveSamplingData, Boolean) -> Unit> = HashMap()
    }
}
