/*
 * Draws an audio track band for a timeline on a Canvas: a grey strip, coloured audio trim blocks
 * with waveforms and beat marks, a music or add-music label, a volume toggle, and, in SUB mode,
 * thin per-trim lines under the media strip. TimelineAdapter turns microsecond times into x
 * positions and reports the visible window, while MediaPlayerNavigator gives preview state and the
 * editor menu. layoutElements must run first, since it sets the vertical bounds of the shared
 * rects that the draw methods then fill in horizontally. drawType decides whether draw or
 * drawTrimLines produces output.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.audio.WaveMath
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.fendezo.vitacn.R

class AudioTrackRenderer(private val context: Context, private val infoAdapter: MediaPlayerNavigator, private val adapter: TimelineAdapter, private var drawType: DrawType2) {

    /**
     * Callbacks that the renderer relies on for every coordinate; it never computes time-to-pixel
     * mapping itself.
     */
    interface TimelineAdapter {
        fun timeToX(timeUs: Long): Double

        fun timeToXOffset(timeUs: Long): Double

        fun requestRedraw()

        fun dpToPx(delta: Float): Float

        fun getAudioTrims(): List<AudioTrim>?

        fun getCurrentTimeUs(): Long

        /**
         * Half-width of the visible window in microseconds; callers test trims against current
         * time minus and plus this value.
         */
        fun getVisibleRangeUs(): Long

        fun getEndTimeUs(): Long

        fun getViewStartX(): Int
    }

    enum class DrawType2 {
        MAIN, SUB, MUTE;

        /**
         * draw only paints when this is true for the current type; drawTrimLines instead requires
         * isSubType.
         */
        fun isSubType(): Boolean {
            return this == SUB
        }

        fun isMainType(): Boolean {
            return this == MAIN
        }

        /**
         * Covers all three values, so drawToggle is suppressed only by its hidden flag.
         */
        fun canToggle(): Boolean {
            return this == MAIN || this == SUB || this == MUTE
        }
    }

    /**
     * Shared by every renderer instance; trimLinePaint's colour is overwritten per trim, so the
     * last drawn trim's colour stays on it.
     */
    companion object {
        private val trimLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 1f.dpToPx(StuckyiApplication.instance)
            strokeCap = Paint.Cap.ROUND
        }

        /**
         * 3dp wide versus the 1dp trimLinePaint, so drawing this first leaves a dark outline
         * around the coloured line drawn over it.
         */
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 3f.dpToPx(StuckyiApplication.instance)
            strokeCap = Paint.Cap.ROUND
            color = Color.parseColor("#111111")
        }

        /**
         * Trim block height when the audio label is shown; collapsedHeight applies otherwise (see
         * layoutElements).
         */
        private val expandedHeight = 32f.dpToPx(StuckyiApplication.instance)
        val collapsedHeight = 24f.dpToPx(StuckyiApplication.instance)

        private val volumeOnLabel: String = StuckyiApplication.instance.getString(R.string.volume_on_btn)
        private val volumeOffLabel: String = StuckyiApplication.instance.getString(R.string.volume_off_btn)
    }

    /**
     * Recoloured on each drawAudioTrim call, so its colour always matches the trim being drawn.
     */
    private val audioPaint = Paint()
    private val notSelectedPaint = Paint()
    /**
     * Reused for the background strip and every trim: layoutElements sets top and bottom, and draw
     * and drawAudioTrim overwrite left and right each time.
     */
    private val trimRect = RectF()

    /**
     * Paints one trim block, then its waveform, or asks the cache for one, then its beat marks;
     * all of these share trimRect's vertical bounds.
     */
    private fun drawAudioTrim(
        canvas: Canvas,
        trim: AudioTrim,
        audioSamplingProvider: WaveformCache
    ) {
        when (trim.source.audioType) {
            AudioTrim.AudioType.EFFECT -> {
                audioPaint.color = ColorConstant.AUDIO_EFFECT_COLOR
            }
            AudioTrim.AudioType.RECORD -> {
                audioPaint.color = ColorConstant.AUDIO_RECORD_COLOR
            }
            else -> {
                audioPaint.color = ColorConstant.AUDIO_COLOR
            }
        }
        // The block spans world start to end time, so its width scales with the adapter's zoom.
        trimRect.left = adapter.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat()
        trimRect.right = adapter.timeToX(trim.anchor.endPresentationTimeUs).toFloat()
        canvas.drawRoundRect(trimRect, cornerRadius, cornerRadius, audioPaint)

        // Moves the waveform and mark origin 10px right of the block's drawn edge; the next trim
        // resets left anyway.
        trimRect.left += 10f
        val waveformDataInRange = audioSamplingProvider.getWaveformData(trim.source.filePath)
        if (waveformDataInRange == null) {
            // With no cached data yet, the block is drawn without a waveform, and the callback's
            // redraw paints it once data arrives.
            audioSamplingProvider.requestWaveformData(
                trim.source.filePath,
                trim.source.totalDuration
            ) { _, _ -> adapter.requestRedraw() }
        } else {
            waveformRenderer.drawWave(
                canvas,
                waveformDataInRange,
                trimRect,
                trim.source.startPresentation,
                trim.source.startPresentation + trim.source.duration,
                76,
                scaleFactor = trim.source.speed,
                sendCrashLog = WaveformErrorLogger
            )
        }

        // 비트 타겟이 있을경우 점을 찍어준다.
        trim.source._markList?.forEach {
            // Dividing and multiplying by totalDuration cancel, so this is the mark scaled by
            // speed: a mark at 2,000,000 with speed 2 lands at 1,000,000.
            val markTimeUs =
                ((it.toLong().toDouble() / trim.source.totalDuration * trim.source.totalDuration) / trim.source.speed).toLong()

            // Only marks inside the trim's source window are drawn, from startPresentation through
            // startPresentation plus the anchor duration.
            if (markTimeUs >= trim.source.startPresentation &&
                markTimeUs <= trim.source.startPresentation + trim.anchor.duration
            ) {
                markPaint.color = Color.parseColor("#ffff00")
                markPaint.alpha = 255
                // x is the mark's proportional offset across the block width, measured from the
                // shifted left edge.
                canvas.drawCircle(
                    trimRect.left +
                            WaveMath.scaledDelta(
                                markTimeUs,
                                trim.source.startPresentation + trim.anchor.duration,
                                trim.source.startPresentation,
                                trimRect.width()
                            ),
                    trimRect.centerY(),
                    4f,
                    markPaint
                )
            }
        }
    }

    /**
     * The first argument is the label's right end. Past the end-time x, alpha falls linearly: with
     * fadeStartX 250, label end 300, audioTrackEndX 135 and fadeWidth 35, ratio is 50/100 = 0.5,
     * giving alpha 127; ratios above 1 give 0.
     */
    private fun calcFadeAlpha(labelStartX: Float, audioTrackEndX: Float): Int {
        val fadeStartX = adapter.timeToX(adapter.getEndTimeUs())
        val alpha = if (labelStartX <= fadeStartX) {
            255
        } else {
            val ratio = (labelStartX - fadeStartX) / (audioTrackEndX - fadeWidth)

            if (ratio > 1.0) {
                0
            } else {
                (255 * (1 - ratio)).toInt()
            }
        }
        return alpha
    }

    /**
     * Returns false when nothing applies (not SUB, or no trims) and true otherwise, even if every
     * trim lies outside the visible window.
     */
    fun drawTrimLines(canvas: Canvas, mediaRectF: RectF, lineStartY: Float): Boolean {
        if (!drawType.isSubType()) {
            return false
        }
        if (adapter.getAudioTrims().isNullOrEmpty()) {
            return false
        }

        val leftEdgeTimeUs = adapter.getCurrentTimeUs() - adapter.getVisibleRangeUs()
        val rightEdgeTimeUs = adapter.getCurrentTimeUs() + adapter.getVisibleRangeUs()

        adapter.getAudioTrims()!!.forEach { trim ->
            if (trim.anchor.endPresentationTimeUs >= leftEdgeTimeUs && trim.anchor.startPresentationTimeUsInWorld <= rightEdgeTimeUs) {
                trimLinePaint.color = trim.color
                // All lines and marks share one row, lineStartY below the media strip's bottom.
                val pivotY = mediaRectF.bottom + lineStartY
                canvas.drawLine(
                    adapter.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat(), pivotY,
                    adapter.timeToX(trim.anchor.endPresentationTimeUs).toFloat(), pivotY,
                    borderPaint
                )

                canvas.drawLine(
                    adapter.timeToX(trim.anchor.startPresentationTimeUsInWorld).toFloat(), pivotY,
                    adapter.timeToX(trim.anchor.endPresentationTimeUs).toFloat(), pivotY,
                    trimLinePaint
                )
                // 비트 타겟이 있을경우 점을 찍어준다.
                trim.source._markList?.forEach {
                    val markTimeUs =
                        ((it.toLong().toDouble() / trim.source.totalDuration * trim.source.totalDuration) / trim.source.speed).toLong()

                    if (markTimeUs >= trim.source.startPresentation &&
                        markTimeUs <= trim.source.startPresentation + trim.anchor.duration
                    ) {
                        // Converts source time to world time: source start 1,000,000, world start
                        // 5,000,000 and mark 1,500,000 give 5,500,000.
                        val timeUs =
                            markTimeUs - trim.source.startPresentation + trim.anchor.startPresentationTimeUsInWorld
                        markPaint.color = Color.parseColor("#ffff00")
                        markPaint.alpha = 255
                        canvas.drawCircle(
                            adapter.timeToX(timeUs).toFloat(),
                            pivotY,
                            markRadius,
                            markPaint
                        )
                    }
                }
            }
        }
        return true
    }

    private val musicLabel: String = context.getString(R.string.music_btn)
    private val addMusicLabel: String = context.getString(R.string.add_music_btn)
    /**
     * These fields run in declaration order after the companion, so adapter.dpToPx is already
     * usable here.
     */
    private val turnOnBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.btn_timeline_turnon)
    private val turnOffBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.btn_timeline_turnoff)
    /**
     * Also used as the toggle's height in layoutElements, so the toggle is square.
     */
    private val toggleWidth = adapter.dpToPx(28f)
    private val toggleRect = RectF()


    private val textPaint = Paint()
    private val toggleTextPaint = Paint()
    private val buttonRect = RectF()
    private val paint = Paint()
    private val togglePaint = Paint()

    private val smallPadding = adapter.dpToPx(4f)
    private val cornerRadius = adapter.dpToPx(2f)
    private val textGap = adapter.dpToPx(0.5f)
    private val toggleMarginRight = adapter.dpToPx(19f)
    private val fadeWidth = adapter.dpToPx(35f)
    private val markPaint = Paint()
    private val markRadius = adapter.dpToPx(1.5f)
    /**
     * Waveform drawing is delegated here; 16dp is passed as an integer pixel value.
     */
    private val waveformRenderer = AudioWaveRenderer(context, adapter.dpToPx(16f).toInt())
    private val addMusicIcon: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.icon_common_timeline_addmusic
    )
    private val musicOnIcon: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.drawable.icon_common_timeline_musicon
    )

    /**
     * Runs after every property above it, so all paints exist by this point.
     */
    init {
        audioPaint.color = ColorConstant.AUDIO_COLOR
        notSelectedPaint.color = ColorConstant.NOT_SELECTED_COLOR
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textSize = adapter.dpToPx(9f)
        textPaint.textAlign = Paint.Align.LEFT
        toggleTextPaint.color = Color.parseColor("#e6e6e6")
        // The toggle label is drawn at half opacity regardless of toggle state.
        toggleTextPaint.alpha = 127
        toggleTextPaint.textSize = adapter.dpToPx(9f)
        toggleTextPaint.isAntiAlias = true
    }


    /**
     * Ignores x and compares only y: returns true for any point at or above the button's bottom
     * edge.
     */
    fun isBelowMusicButton(x: Float, y: Float): Boolean {
        return y <= buttonRect.bottom
    }


    /**
     * Inclusive bounds; left and right come from the last drawToggle call, so this tests the most
     * recently drawn position.
     */
    fun isInsideToggle(x: Float, y: Float): Boolean {
        return x >= toggleRect.left
                && x <= toggleRect.right
                && y >= toggleRect.top
                && y <= toggleRect.bottom
    }

    /**
     * Icon and label follow infoAdapter.isPreviewReady. The icon sits toggleMarginRight in from
     * previewAreaRight, and the label is centred under it with its baseline one text size below.
     */
    fun drawToggle(canvas: Canvas, previewAreaRight: Float, hidden: Boolean = false) {
        if (drawType.canToggle() && !hidden) {
            val isAudioActive = infoAdapter.isPreviewReady()
            val label = if (isAudioActive) volumeOnLabel else volumeOffLabel
            val iconBitmap = if (isAudioActive) turnOnBitmap else turnOffBitmap

            toggleRect.right = previewAreaRight - toggleMarginRight
            toggleRect.left = toggleRect.right - toggleWidth

            canvas.drawBitmap(iconBitmap, null, toggleRect, togglePaint)

            val textWidth = toggleTextPaint.measureText(label)
            val textX = toggleRect.left + (toggleRect.width() - textWidth) / 2f
            val textBaseline = toggleRect.bottom + toggleTextPaint.textSize

            canvas.drawText(label, textX, textBaseline, toggleTextPaint)
        }
    }

    fun setDrawType(drawType: DrawType2) {
        this.drawType = drawType
    }

    /**
     * Sets only vertical bounds plus the button's x; left and right of trimRect and toggleRect are
     * filled in by the draw calls.
     */
    fun layoutElements(mediaRectF: RectF, lineStartY: Int, canShowAudioLabel: Boolean = true) {
        this.trimRect.top = lineStartY + adapter.dpToPx(2F)
        this.trimRect.bottom = trimRect.top + if (canShowAudioLabel) {
            expandedHeight
        } else {
            collapsedHeight
        }

        // The button's offset from the top shrinks from 10dp to 6dp when the band collapses,
        // keeping it inside the shorter block.
        val offsetY = adapter.dpToPx(if (canShowAudioLabel) 10F else 6F)
        buttonRect.top = trimRect.top + offsetY
        buttonRect.bottom = buttonRect.top + adapter.dpToPx(12F)
        buttonRect.left = adapter.getViewStartX() + adapter.dpToPx(8F)
        buttonRect.right = buttonRect.left + adapter.dpToPx(12F)
        toggleRect.top = mediaRectF.top + adapter.dpToPx(6F)
        toggleRect.bottom = toggleRect.top + toggleWidth
    }

    /**
     * Paints nothing unless drawType is MAIN. Otherwise it draws the full-width grey strip first,
     * then either the add-music prompt or the trims with the music label.
     */
    fun draw(canvas: Canvas, audioSamplingProvider: WaveformCache) {
        if(!drawType.isMainType()){
            return
        }
        // The strip starts left of the view by the current time's offset, so it scrolls with the
        // playhead, and it ends at the timeline end.
        trimRect.left = adapter.getViewStartX().toFloat() - adapter.timeToXOffset(adapter.getCurrentTimeUs()).toFloat()
        trimRect.right = adapter.timeToX(adapter.getEndTimeUs()).toFloat()

        canvas.drawRoundRect(trimRect, cornerRadius, cornerRadius, notSelectedPaint)

        if (adapter.getAudioTrims() == null || adapter.getAudioTrims()!!.isEmpty()) {
            // In the media-trim menu an empty track shows just the grey strip.
            if (infoAdapter.getEditorMenuType() == EditorMenuType.MEDIA_TRIM) {
                return
            }
            val addMusicLabelWidth = textPaint.measureText(addMusicLabel)
            val addMusicLabelX = buttonRect.right + smallPadding
            // The second argument is the label's end relative to the view start, used as
            // calcFadeAlpha's span.
            val addMusicLabelAlpha = calcFadeAlpha(
                addMusicLabelX + addMusicLabelWidth,
                buttonRect.right - adapter.getViewStartX() + smallPadding + addMusicLabelWidth
            )
            paint.alpha = addMusicLabelAlpha
            textPaint.alpha = addMusicLabelAlpha
            canvas.drawBitmap(addMusicIcon, null, buttonRect, paint)
            canvas.drawText(
                addMusicLabel,
                addMusicLabelX,
                buttonRect.top + textPaint.textSize + textGap,
                textPaint
            )
        } else {
            val leftEdgeTimeUs = adapter.getCurrentTimeUs() - adapter.getVisibleRangeUs()
            val rightEdgeTimeUs = adapter.getCurrentTimeUs() + adapter.getVisibleRangeUs()

            // Non-effect trims are drawn first, and effect trims in the second pass, so effect
            // blocks are painted over the others.
            for (trim in adapter.getAudioTrims()!!) {
                if (trim.source.audioType == AudioTrim.AudioType.EFFECT) {
                    continue
                }
                // 화면에 보이는 범위를 벗어난 트림은 그리지 않는다.
                if (trim.anchor.endPresentationTimeUs < leftEdgeTimeUs || trim.anchor.startPresentationTimeUsInWorld > rightEdgeTimeUs) {
                    continue
                }
                // Stops the pass at the first trim starting at or after the end time; every later
                // trim in the list is skipped.
                if (trim.anchor.startPresentationTimeUsInWorld >= adapter.getEndTimeUs()) {
                    break
                }
                drawAudioTrim(canvas, trim, audioSamplingProvider)
            }

            for (trim in adapter.getAudioTrims()!!) {
                if (trim.source.audioType != AudioTrim.AudioType.EFFECT) {
                    continue
                }
                // 화면에 보이는 범위를 벗어난 트림은 그리지 않는다.
                if (trim.anchor.endPresentationTimeUs < leftEdgeTimeUs || trim.anchor.startPresentationTimeUsInWorld > rightEdgeTimeUs) {
                    continue
                }
                if (trim.anchor.startPresentationTimeUsInWorld >= adapter.getEndTimeUs()) {
                    break
                }
                drawAudioTrim(canvas, trim, audioSamplingProvider)
            }

            val musicLabelWidth = textPaint.measureText(musicLabel)
            val labelX = buttonRect.right + smallPadding
            val labelAlpha = calcFadeAlpha(
                labelX + musicLabelWidth,
                buttonRect.right - adapter.getViewStartX() + smallPadding + musicLabelWidth
            )

            // A fully faded label skips both icon and text.
            if (labelAlpha == 0) {
                return
            }

            if (infoAdapter.getEditorMenuType() != EditorMenuType.MEDIA_TRIM) {
                paint.alpha = labelAlpha
                textPaint.alpha = labelAlpha
                canvas.drawBitmap(musicOnIcon, null, buttonRect, paint)
                // Unlike the add-music label, no textGap is added to this baseline.
                canvas.drawText(
                    musicLabel,
                    labelX,
                    buttonRect.top + textPaint.textSize,
                    textPaint
                )
            }
        }
    }
}
