/*
 * Turns editor state (animations, backgrounds, text styles, rotation and flip) into
 * comma-separated "key(value)" strings and passes stat events to a StatLogger. Events go out
 * either through putEvent, stored under a numeric code, or through sendEvent, with no code. The
 * artisStat field must be assigned before any send or report method runs. A map from event type to
 * handler can be looked up, and three private event subclasses fill their own gdid text from music
 * data or a duration.
 */
package com.quavetia.stuckyi.analytics.artis

import android.graphics.Color
import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.model.BackgroundBlur
import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.PipTransform
import com.quavetia.stuckyi.data.api.model.ArtisMusicLog
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationModel
import javax.inject.Inject
import com.quavetia.stuckyi.media.model.BackgroundGradientColor
import com.quavetia.stuckyi.media.model.BackgroundImport
import com.quavetia.stuckyi.media.model.BackgroundPattern
import com.quavetia.stuckyi.statistics.ArtisStatEvent
import com.quavetia.stuckyi.statistics.DurationListener
import com.quavetia.stuckyi.statistics.StatLogger
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import kotlin.math.roundToInt
import unnamed.EventTracker
import unnamed.AnalyticsParam
import androidx.core.graphics.ColorUtils
import unnamed.HexColor

class ArtisExecutorContainer @Inject constructor() {

    /**
     * Being lateinit, reading this before assignment throws UninitializedPropertyAccessException,
     * so every send and report method depends on it being set first.
     */
    lateinit var artisStat: StatLogger

    /**
     * Uses the event type's area and action, plus an optional gdid, and stores the event under the
     * given code through putEvent. The reportEvent overloads use sendEvent instead.
     */
    private fun sendStat(code: Int, eventType: EventTracker.EventType, gdid: String? = null) {
        artisStat.putEvent(code, ArtisStatEvent(eventType.area, eventType.action, gdid))
    }

    private fun sendEvent(code: Int, event: ArtisStatEvent) {
        artisStat.putEvent(code, event)
    }

    /**
     * Returns null only for an empty model. Otherwise it joins up to three parts in the fixed
     * order frameIn, frameOut, loop, and returns an empty string if no part qualifies.
     */
    private fun animationSummary(model: AnimationModel): String? {
        if (model.isEmpty()) {
            return null
        }
        val sb = StringBuilder()
        model.getAnimationData(AnimationActionType.FrameIn)?.let { frameIn ->
            if (frameIn.categoryId != null && frameIn.categoryId != -1 && frameIn.id != -1L) {
                // Divides by 1E6 and truncates to one decimal, so 2,580,000 becomes 2.58, then 25,
                // then 2.5.
                val duration = ((frameIn.duration / 1E6f) * 10).toInt() / 10f
                sb.append("frameIn(${frameIn.id},${frameIn.categoryId},${duration})")
            }
        }
        model.getAnimationData(AnimationActionType.FrameOut)?.let { frameOut ->
            val duration = ((frameOut.duration / 1E6f) * 10).toInt() / 10f
            if (frameOut.categoryId != null && frameOut.categoryId != -1 && frameOut.id != -1L) {
                // The separator is needed only when an earlier part was written. frameIn is always
                // first, so it never adds one.
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append("frameOut(${frameOut.id},${frameOut.categoryId},${duration})")
            }
        }
        model.getAnimationData(AnimationActionType.Loop)?.let { loop ->
            val duration = ((loop.duration / 1E6f) * 10).toInt() / 10f
            if (loop.categoryId != null && loop.categoryId != -1 && loop.id != -1L) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append("loop(${loop.id},${loop.categoryId},${duration})")
            }
        }
        return sb.toString()
    }

    private fun backgroundSummary(info: MediaPlayInfo): String? {
        val background = info.transform.backgroundData
        return when (background) {
            is BackgroundBlur -> {
                // The blur value is scaled by 100 and truncated, so 0.375 is reported as 37.
                val value = (background.value * 100).toInt()
                "type(blur),value($value)"
            }

            is BackgroundColor -> {
                // The mask drops the alpha byte before formatting six hex digits, so 0x80FF0000
                // becomes #FF0000.
                val hexColor = String.format("#%06X", 0xFFFFFF and background.value)
                "type(color),value($hexColor)"
            }

            is BackgroundGradientColor -> {
                "type(image),value(${background.resourceName})"
            }

            is BackgroundPattern -> {
                "type(image),value(${background.resourceName})"
            }

            is BackgroundImport -> {
                // Imported images report only "import". Other import types also carry the name,
                // item id and category id.
                if (background.importType == BackgroundImport.ImportType.IMPORTED_IMAGE) {
                    "type(image),value(import)"
                } else {
                    "type(image),value(${background.name}),itemID(${background.id}),categoryID(${background.categoryId})"
                }
            }

            else -> null
        }
    }

    /**
     * Text, shadow and label colors are written with alpha forced to 255, and their alpha is
     * written separately as a fraction rounded to one decimal. An alpha of 128 gives 5.02, which
     * rounds to 5, so 0.5.
     */
    private fun textStyleSummary(style: CustomTextStyle): String {
        val color = HexColor.toHex(ColorUtils.setAlphaComponent(style.mTextColor, 255))
        val transparency = (Color.alpha(style.mTextColor) / 255f * 10).roundToInt() / 10f
        val shadowColor = HexColor.toHex(ColorUtils.setAlphaComponent(style.mShadowColor, 255))
        val shadowTransparency = (Color.alpha(style.mShadowColor) / 255f * 10).roundToInt() / 10f
        // With no background rect the label color is 0, so the label always appears, with
        // transparency 0.0.
        val fillColor = style.bgSource?.rectList?.firstOrNull()?.fillColor ?: 0
        val labelColor = HexColor.toHex(ColorUtils.setAlphaComponent(fillColor, 255))
        val labelTransparency = (Color.alpha(fillColor) / 255f * 10).roundToInt() / 10f
        // 17 = Gravity.CENTER, 19 = Gravity.CENTER_VERTICAL | Gravity.LEFT
        val align = when (style.textAlign) {
            17 -> if (style.isVertical()) "vertical_center" else "center"
            // Any textAlign other than 17 or 19 falls into the right or bottom case.
            19 -> if (style.isVertical()) "top" else "left"
            else -> if (style.isVertical()) "bottom" else "right"
        }
        // Shifts letter spacing by 0.3 and divides by 1.8, so 0.6 becomes 0.9 / 1.8, which is 0.5.
        val word = ((style.letterSpacing - -0.3f) / 1.8f * 10).roundToInt() / 10f
        // Line spacing is shifted by 10 and divided by 40, so a value of 30 reports 1.0.
        val line = ((style.lineSpacing - -10) / 40 * 10f).roundToInt() / 10f
        // A null font id is written as 999.
        val fontName = "font(${style.fontId ?: 999L})"
        val fontColor = "text(#$color,$transparency)"
        // Unlike the other colors, the outline color keeps its alpha, and the outline size is
        // truncated to an integer.
        val border = "border(#${HexColor.toHex(style.mOutlineColor)},${style.mOutlineSize.toInt()})"
        val shadow = "shadow(#$shadowColor,$shadowTransparency)"
        val label = "label(#${labelColor},$labelTransparency)"
        val alignTxt = "align($align)"
        val spaceTxt = "space($word,$line)"
        return "$fontName,$fontColor,$border,$shadow,$label,$alignTxt,$spaceTxt"
    }

    /**
     * A vertical flip is reported as "mirror" and a horizontal flip as "flip", each as 0 or 1.
     * Rotation is truncated before taking % 360, so 450.7 becomes 90, while negative angles stay
     * negative.
     */
    private fun pipTransformSummary(transform: PipTransform): String {
        val flipX = if (transform.isFlipHorizontal) -1 else 1
        val flipY = if (transform.isFlipVertical) -1 else 1
        return "rotate(${transform.userRotationF.toInt() % 360}),mirror(${if (flipY == -1) 1 else 0}),flip(${if (flipX == -1) 1 else 0})"
    }

    /**
     * Gives the same output shape as pipTransformSummary, but reads both flip states from the
     * packed transform.flip value through FlipCheck.
     */
    private fun videoTransformSummary(info: MediaPlayInfo): String {
        val transform = info.transform
        val flipX = if (FlipCheck.isFlipHorizontal(transform.flip)) -1 else 1
        val flipY = if (FlipCheck.isFlipVertical(transform.flip)) -1 else 1
        return "rotate(${transform.userRotationF.toInt() % 360}),mirror(${if (flipY == -1) 1 else 0}),flip(${if (flipX == -1) 1 else 0})"
    }

    /**
     * Sends at once through sendEvent, with no code, unlike sendStat.
     */
    private fun reportEvent(eventType: EventTracker.EventType, gdid: String? = null) {
        artisStat.sendEvent(ArtisStatEvent(eventType.area, eventType.action, gdid))
    }

    private fun reportEvent(area: String, action: String, gdid: String? = null) {
        artisStat.sendEvent(ArtisStatEvent(area, action, gdid))
    }

    /**
     * Insertion order is kept. Types without a handler make findHandler return null.
     */
    private val handlers = LinkedHashMap<EventTracker.EventType, (AnalyticsParam) -> Unit>()

    /**
     * The result is null for any event type that has no entry in handlers.
     */
    fun findHandler(eventType: EventTracker.EventType): ((AnalyticsParam) -> Unit)? {
        return handlers[eventType]
    }

    /**
     * The gdid is built once, at construction. The baiduID and baiduRID parts appear only when
     * musicLog.eid is not null.
     */
    @Keep
    private class MusicUsageEvent(musicLog: ArtisMusicLog) : ArtisStatEvent(
        EventTracker.EventType.MUSIC_USAGE.area,
        EventTracker.EventType.MUSIC_USAGE.action
    ) {
        init {
            val other = musicLog.eid
            gdid = if (other != null) {
                "itemID(${musicLog.sid})" +
                    ",type(${musicLog.l})" +
                    ",baiduID(${other.id})" +
                    ",baiduRID(${other.rid})" +
                    ",start(${musicLog.ut})" +
                    ",length(${musicLog.pt})" +
                    ",categoryID(${musicLog.categoryId})"
            } else {
                "itemID(${musicLog.sid})" +
                    ",type(${musicLog.l})" +
                    ",start(${musicLog.ut})" +
                    ",length(${musicLog.pt})" +
                    ",categoryID(${musicLog.categoryId})"
            }
        }
    }

    /**
     * The constructor duration sets the first gdid. Each updateDuration call replaces both the
     * duration and the gdid, so 3,500,000 gives length(3.5).
     */
    @Keep
    private class MyMusicApplyEvent(
        var duration: Long
    ) : ArtisStatEvent(
        EventTracker.EventType.MY_MUSIC_USE.area,
        EventTracker.EventType.MY_MUSIC_USE.action,
        "length(${duration / 1e6f})"
    ), DurationListener {
        override fun updateDuration(duration: Long) {
            this.duration = duration
            gdid = "length(${duration / 1e6f})"
        }
    }

    /**
     * Keeps the duration and gdid in step in the same way as MyMusicApplyEvent, but reports under
     * the MUSIC_EXTRACT_USE area and action.
     */
    @Keep
    private class MusicExtractApplyEvent(
        var duration: Long
    ) : ArtisStatEvent(
        EventTracker.EventType.MUSIC_EXTRACT_USE.area,
        EventTracker.EventType.MUSIC_EXTRACT_USE.action,
        "length(${duration / 1e6f})"
    ), DurationListener {
        override fun updateDuration(duration: Long) {
            this.duration = duration
            gdid = "length(${duration / 1e6f})"
        }
    }
}
