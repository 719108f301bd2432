/*
 * Paints small badges in the bottom-left corner of a media rectangle on a Canvas: a mute icon, a
 * reverse icon, a speed icon with its value, or a cartoon icon with its label. draw lays the
 * badges out from left to right in reused rectangles. When a badge has a shadow, drawShadowedBox
 * sizes the shadow to cover the badge and any text, and refuses to draw past the media's right
 * edge. Any badge that does not fit ends the whole draw, so later badges are skipped.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.fendezo.vitacn.R

class ShadowBadgeView(
    private val context: Context,
    private var adapter: Adapter,
) {
    companion object {
        /**
         * Kept in the companion object, so every instance shares one translucent black paint.
         */
        private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#66000000")
        }
    }

    interface Adapter {
        fun dp(value: Float): Float
        fun sp(value: Float): Float
        fun navigator(): MediaPlayerNavigator
    }

    private val muteIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_volume_mute)
    private val speedIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_timeline_speed)
    private val reverseIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_timeline_reverse)
    private val cartoonIcon: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_common_timeline_cartoon)
    /**
     * These scratch rectangles are mutated on every draw call instead of being allocated each
     * time. Their values therefore carry over between calls.
     */
    private val iconRect = RectF()
    private val muteRect = RectF()
    private val shadowRect = RectF()
    private val textPaint = Paint()

    init {
        adapter.dp(2f)
    }

    private val cartoonLabel: String = context.getString(R.string.cartoon_btn)
    /**
     * Written by draw and read later in the same call by the cartoon label's vertical position.
     */
    private var baseY = 0f
    private val textCenterOffset = adapter.dp(9f)
    private val shadowInset = adapter.dp(1f)
    private val iconGap = adapter.dp(2f)
    private val iconStartMargin = adapter.dp(3f)
    private val iconTextGap = adapter.dp(4f)
    private val iconSize = adapter.dp(6f)

    init {
        textPaint.typeface = Typeface.SANS_SERIF
        textPaint.textSize = adapter.sp(9f)
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.letterSpacing = 0f
        textPaint.isAntiAlias = true
    }

    /**
     * Draws a rounded shadow around rect, grown by shadowInset on each side and by extraWidth on
     * the right to cover trailing text. For example, with an inset of 1 and extraWidth 30, a rect
     * spanning 10–22 gives a shadow spanning 9–53. It returns false without drawing if the shadow
     * would pass bounds.right.
     */
    private fun drawShadowedBox(
        canvas: Canvas,
        rect: RectF,
        bounds: RectF,
        extraWidth: Float,
    ): Boolean {
        shadowRect.left = rect.left - shadowInset
        shadowRect.top = rect.top - shadowInset
        shadowRect.right = rect.right + extraWidth + shadowInset
        shadowRect.bottom = rect.bottom + shadowInset
        if (shadowRect.right > bounds.right) {
            return false
        }

        canvas.drawRoundRect(shadowRect, shadowInset, shadowInset, shadowPaint)
        return true
    }

    /**
     * The mute badge is shown for non-video media, for muted media, or, when not aligned to the
     * bottom, once the navigator reports the preview is ready.
     */
    private fun shouldShowMute(alignBottom: Boolean, info: MediaPlayInfo): Boolean {
        return !info.videoResolution.isVideo || info.muteSound || (!alignBottom && adapter.navigator().isPreviewReady())
    }

    fun draw(
        canvas: Canvas,
        mediaPlayInfo: MediaPlayInfo,
        realMediaRectF: RectF,
        mediaRectF: RectF,
        showMuteIfNeeded: Boolean,
        adjustTop: Boolean,
        align: Boolean = false,
        onWidthMeasured: ((Float) -> Unit)? = null,
    ) {
        // A negative real left edge skips all badges and reports -1 as the width.
        if (realMediaRectF.left < 0) {
            onWidthMeasured?.invoke(-1f)
            return
        }

        var backgroundX = iconStartMargin
        // A gap is added only when adjustTop is true and align is false.
        val offset = if (adjustTop.not() || align) 0f else iconGap

        adapter.dp(6.25f)
        baseY = mediaRectF.bottom - adapter.dp(4f) - offset

        // Icons are 12dp tall. Their bottom sits 3dp above the media's bottom, minus the offset.
        iconRect.bottom = mediaRectF.bottom - adapter.dp(3f) - offset
        iconRect.top = iconRect.bottom - adapter.dp(12f)

        // When aligned, the mute icon sits on the bottom row with the other icons. Otherwise it
        // goes in the top-left corner.
        if (align) {
            muteRect.bottom = mediaRectF.bottom - adapter.dp(3f) - offset
            muteRect.top = iconRect.bottom - adapter.dp(12f)
        } else {
            muteRect.top = mediaRectF.top + adapter.dp(3f) + offset
            muteRect.bottom = muteRect.top + adapter.dp(12f)
        }

        // A media rect starting left of the canvas pins badges at the margin rather than following
        // it offscreen.
        if (mediaRectF.left < 0) {
            backgroundX = iconStartMargin
        } else {
            backgroundX += mediaRectF.left
        }

        val isMuteVisible = shouldShowMute(align, mediaPlayInfo)
        if (isMuteVisible) {
            muteRect.left = backgroundX
            // The mute icon is square: its width equals its 12dp height.
            muteRect.right = backgroundX + muteRect.height()

            if (showMuteIfNeeded) {
                if (drawShadowedBox(canvas, muteRect, mediaRectF, 0f).not()) {
                    return
                }
            } else if (muteRect.right > mediaRectF.right) {
                return
            }

            canvas.drawBitmap(muteIcon, null, muteRect, null)
            // Reports the mute badge's right edge so the caller can measure it. An earlier return
            // skips this callback entirely.
            onWidthMeasured?.invoke(muteRect.right)
        } else {
            onWidthMeasured?.invoke(-1f)
        }

        // With dp as identity and a media left of 100: backgroundX is 103, the mute icon spans
        // 103–115, and on a shared row the next icon starts at 103+3+12=118.
        iconRect.left = when {
            align && isMuteVisible -> backgroundX + iconStartMargin + adapter.dp(12f)
            else -> backgroundX
        }
        iconRect.right = iconRect.left + iconRect.height()

        if (iconRect.right > mediaRectF.right) {
            return
        }

        if (mediaPlayInfo.videoResolution.reverse) {
            if (showMuteIfNeeded) {
                if (drawShadowedBox(canvas, iconRect, mediaRectF, 0f).not()) {
                    return
                }
            } else if (iconRect.right > mediaRectF.right) {
                return
            }

            canvas.drawBitmap(reverseIcon, null, iconRect, null)
        }

        if (mediaPlayInfo.videoResolution.isVideo) {
            // When a reverse icon was drawn, the speed icon moves right by one icon plus
            // iconTextGap so the two don't overlap.
            val speedIconOffset = if (mediaPlayInfo.videoResolution.reverse) {
                iconRect.height() + iconTextGap
            } else {
                0f
            }

            if (mediaPlayInfo.speed != 1.0) {
                iconRect.left += speedIconOffset
                iconRect.right = iconRect.left + iconRect.height()

                val startX = iconRect.left + iconRect.height() + iconGap
                // Formats the speed to one decimal place, for example 2 becomes "2.0x".
                val speedStr = String.format("%.1fx", mediaPlayInfo.speed)
                // Passing the text width as extraWidth stretches the shadow to cover the speed
                // label.
                val speedWidth = textPaint.measureText(speedStr) + iconTextGap

                if (showMuteIfNeeded) {
                    if (drawShadowedBox(canvas, iconRect, mediaRectF, speedWidth).not()) {
                        return
                    }
                } else if (iconRect.right > mediaRectF.right) {
                    return
                }

                canvas.drawBitmap(speedIcon, null, iconRect, null)

                // The label is drawn only if it ends before the media's right edge, while the icon
                // itself may still appear.
                if (startX + speedWidth < mediaRectF.right) {
                    canvas.drawText(speedStr, startX, CaptionTextMeasurer.getBaselineOffset(textPaint, iconRect.centerY()), textPaint)
                }
            }
        }else {
            val data = mediaPlayInfo.videoResolution.captureData
            if (data != null && data.isCartoon) {
                // The cartoon icon recomputes its x, ignoring any shift from a reverse icon.
                iconRect.left = if (align && isMuteVisible) backgroundX + iconStartMargin + adapter.dp(12f) else backgroundX
                iconRect.right = iconRect.left + iconRect.height()

                val labelWidth = textPaint.measureText(cartoonLabel) + iconTextGap

                if (showMuteIfNeeded) {
                    if (drawShadowedBox(canvas, iconRect, mediaRectF, labelWidth).not()) {
                        return
                    }
                } else if (iconRect.right > mediaRectF.right) {
                    return
                }

                canvas.drawBitmap(cartoonIcon, null, iconRect, null)

                val textX = iconRect.left + (iconRect.height() + iconGap)
                // The label is centred 4.5dp above baseY. For example, with dp as identity and a
                // bottom of 500, baseY is 496 and textY is 491.5.
                val textY = baseY - textCenterOffset * 0.5f
                val textBaseline = CaptionTextMeasurer.getBaselineOffset(textPaint, textY)

                if (textX + textPaint.measureText(cartoonLabel) < mediaRectF.right) {
                    canvas.drawText(cartoonLabel, textX, textBaseline, textPaint)
                }
            }
        }

    }
}
