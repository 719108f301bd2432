/*
 * Draws an audio waveform into a rectangle of a Canvas as one filled shape, mirrored about the
 * rectangle's center line. Each drawWave call splits startAt..endAt into as many columns as fit at
 * the stroke spacing. For each column it takes the peak of the 500 ms amplitude buckets that
 * column covers, scales it to a bar height between minHeight and maxHeight, and traces the top and
 * bottom edges as two paths. The Paint is shared state that both setColorAndAlpha and drawWave
 * change.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue

class AudioWaveRenderer(
    private val context: Context,
    maxHeight: Int = -1, // 파형의 최대 높이
    minHeight: Int = -1, // 파형의 최소 높이
) {

    private val strokeWidth = dpToPx(dpValue = 1.5f) // 파형의 그리는 점의 두께와 간격
    private val strokeWidthDp = dpToPx(dpValue = 1.5f) // 파형의 그리는 점의 두께와 간격

    private fun dpToPx(dpValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics
        )
    }

    @Suppress("JoinDeclarationAndAssignment")
    private val paint: Paint
    private val maxHeight: Int
    private val minHeight: Int

    init {
        this.paint = Paint()
        this.paint.setStrokeWidth(strokeWidth)
        this.paint.setColor(Color.WHITE)
        this.paint.setStrokeCap(Paint.Cap.ROUND)
        this.paint.setAntiAlias(true) //to make it smooth
        this.paint.setAlpha(127)
        this.paint.setStyle(Paint.Style.FILL)

        // -1 means unset and selects 30 dp and 2 dp, converted to whole pixels for the screen
        // density.
        val maxHeight = if (maxHeight == -1) dpToPx(dpValue = 30f).toInt() else maxHeight
        val minHeight = if (minHeight == -1) dpToPx(dpValue = 2f).toInt() else minHeight
        this.maxHeight = maxHeight
        this.minHeight = minHeight
    }

    // 파형을 그려주는 함수
    fun drawWave(
        canvas: Canvas,
        data: WaveSamplingData,
        rect: RectF,
        startAt: Long,
        endAt: Long,
        alpha: Int = 127,
        shouldReverse: Boolean = false,
        scaleFactor: Double = 1.0,
        sendCrashLog: (Throwable) -> Unit
    ) {
        paint.alpha = alpha
        val width = rect.width() // 캔버스의 너비를 가져옵니다.
        val height = rect.height() // 캔버스의 높이를 가져옵니다.
        // A shorter rectangle caps bars at 80% of its height: a height of 50 px with maxHeight 80
        // px gives bars of at most 40 px.
        val maxHeight = if (height < maxHeight) {
            (height * 0.8).toInt()
        } else {
            maxHeight
        }

        // floatList takes priority over samples, and both are reversed so whichever one is read
        // follows shouldReverse.
        val scriptSource = if (shouldReverse) {
            data.floatList?.reversed()
        } else {
            data.floatList
        }

        val samples = if (shouldReverse) {
            data.samples?.reversedArray()
        } else {
            data.samples
        }

        // Dividing by scaleFactor shrinks the column spacing, so at 2.0 twice as many columns fit
        // in the same width.
        val strokeWidth = (strokeWidthDp / scaleFactor).toFloat() // 파형을 그리는 선의 두께를 설병합니다.

        val samplesSize = (width / strokeWidth).toInt()  // 캔버스의 너비에 따라 그릴 샘플 개수를 계산합니다.
        if (samplesSize <= 0) return

        val durationPerDot = (endAt - startAt) / (samplesSize + 1)  // 현재 샘플에 맞게 그리기 위해 샘플 개수에 +1 해서 마지막은 비워놓습니다.

        var currentPoint: Float = rect.left // 파형을 그리기 시작하는 x 좌표
        val upperPath = Path()
        val bottomPath = Path()
        upperPath.moveTo(currentPoint, rect.centerY())
        bottomPath.moveTo(currentPoint, rect.centerY())

        for (sampleIndex in 0 until samplesSize) {
            // 500ms 단위의 샘플 인덱스
            val audibleDurationTimeStamp = ((startAt + sampleIndex * durationPerDot) / 500L).toInt()
            // Each column reads the buckets from its start time up to just before its end time,
            // and always at least one. With startAt 0 and durationPerDot 1000, column 0 reads
            // buckets 0..1. With durationPerDot 100, column 7 covers 700..800 ms and reads only
            // bucket 1.
            var audibleDurationEndTimeStamp =
                (((startAt + (sampleIndex + 1) * durationPerDot) / 500L).toInt() - 1)  // 한칸 전으로
                    .coerceAtLeast(audibleDurationTimeStamp)
            if (audibleDurationTimeStamp < 0 || audibleDurationEndTimeStamp < 0) {
                break
            }
            val maxAmplitude = if (scriptSource != null) {
                // Once the start index passes the last index, clamping the end leaves an empty
                // range and the amplitude stays 0.
                if (audibleDurationEndTimeStamp > scriptSource.lastIndex) {
                    audibleDurationEndTimeStamp = scriptSource.lastIndex
                }
                var value = 0f
                for (j in audibleDurationTimeStamp..audibleDurationEndTimeStamp) {
                    // A failing read is reported through sendCrashLog, and the column keeps the
                    // largest value found so far.
                    try {
                        val sourceLevel = scriptSource[j] ?: 0f
                        if (value < sourceLevel) value = sourceLevel
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        sendCrashLog(e)
                    }
                }
                value
            } else if (samples != null) {
                // 파형 세기 추출
                if (audibleDurationEndTimeStamp > samples.lastIndex) {
                    audibleDurationEndTimeStamp = samples.lastIndex
                }

                var value = 0f
                for (j in audibleDurationTimeStamp..audibleDurationEndTimeStamp) {
                    if (value < samples[j]) value = samples[j]
                }
                value
            } else 0f

            // Without both level and peak, raw amplitudes use a fixed divisor picked by
            // isRecordingData. Otherwise the amplitude is mapped so that level gives 0 and peak
            // gives 1.
            val current = if (data.level == 0f || data.peak == 0f) {
                if (data.isRecordingData) {
                    maxAmplitude / 8191.75f  // 레코딩할때 scale이 다름
                } else {
                    maxAmplitude / Short.MAX_VALUE // -32,768 ~ 32,767
                }
            } else {
                (maxAmplitude - data.level) / (data.peak - data.level)
            }

            // With level 0.2, peak 1.0 and amplitude 0.6, current is 0.5, so heights 4..60 give a
            // 32 px bar. Only the raw scaling is clamped to maxHeight; normalized values above
            // peak can exceed it.
            var drawingHeight = (current * (maxHeight - minHeight) + minHeight).toFloat()
            if ((data.level == 0f || data.peak == 0f) && drawingHeight > maxHeight) {
                drawingHeight = maxHeight.toFloat() // 정해놓은 파형 최대 사이즈로 제한
            }

            val startHeight = rect.top + (height - drawingHeight) / 2

            upperPath.lineTo(currentPoint, startHeight)
            bottomPath.lineTo(currentPoint, startHeight + drawingHeight)

            currentPoint += strokeWidth // 다음 파형을 그리기 위해 x 좌표를 이동시킵니다.

            if (currentPoint >= rect.right) {
                break
            }
        }
        // Both edges end on the center line, so each subpath closes along it and the fill covers
        // the upper and lower halves.
        upperPath.lineTo(currentPoint, rect.centerY())
        bottomPath.lineTo(currentPoint, rect.centerY())

        upperPath.addPath(bottomPath)
        canvas.drawPath(upperPath, paint)
    }

    /**
     * Color goes first because setColor also replaces the alpha. drawWave still resets alpha from
     * its own argument on every call.
     */
    fun setColorAndAlpha(color: Int, alpha: Int) {
        this.paint.setColor(color)
        this.paint.alpha = alpha
    }
}
