/*
 * Holds fade settings for one selected audio trim and converts between the fade times stored on
 * its source and tenth-of-a-second timeline ticks, dividing or multiplying by playback speed.
 * setSelectedTrim must run first, because it keeps the trim plus clamped copies of its fade
 * values, and computeFadeBounds and the setters dereference the trim with !!. The setters and
 * applyFadeSettings end in launchFadeUpdate, which emits on a shared flow for the preview and may
 * log analytics.
 */
package com.quavetia.stuckyi.presentation.audio

import androidx.lifecycle.viewModelScope
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.extension.secondsToMicros
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker
import unnamed.AnalyticsParam
import unnamed.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class AudioFadeEditor @Inject constructor() : BaseViewModel() {

    private var selectedTrim: AudioTrim? = null

    /**
     * These stay null until setSelectedTrim runs, and applyFadeSettings writes back only the
     * non-null ones.
     */
    private var useFadeIn: Boolean? = null
    private var useFadeOut: Boolean? = null
    private var fadeInTime: Float? = null
    private var fadeOutTime: Float? = null

    /**
     * With no replay, a value emitted while nothing collects is lost.
     */
    private val fadeChannel = MutableSharedFlow<Boolean>()

    val fadeChannelState: Flow<Boolean> = fadeChannel
    val selectedTrimItem get() = selectedTrim

    // Fade in/Fade outの長さ
    val fadeInSeconds get() = (getFadeInTicks().toFloat() / 10)
    /**
     * Both are timeline seconds taken from the clamped ticks, so 25 ticks gives 2.5.
     */
    val fadeOutSeconds get() = (getFadeOutTicks().toFloat() / 10)
    // Fadeの現在のtick
    fun getFadeInTicks(): Int {
        // The stored fade is divided by speed, capped at the maximum and truncated to tenths: 3.0
        // at speed 2.0 gives 15 ticks, and no trim gives 0.
        val fadeIn = selectedTrim?.source?.fadeInTime ?: 0f
        val speed = selectedTrim?.source?.speed ?: 1.0
        val maxTickLength = (getMaxFadeTicks().toFloat() / 10) // 最大の長さ
        val customFadeIn = (fadeIn / speed.toFloat()) // 再生速度を反映したfadeの長さ

        return ((if (customFadeIn > maxTickLength) maxTickLength else customFadeIn) * 10).toInt()
    }
    fun getFadeOutTicks(): Int {
        val fadeOut = selectedTrim?.source?.fadeOutTime ?: 0f
        val speed = selectedTrim?.source?.speed ?: 1.0
        val maxTickLength = (getMaxFadeTicks().toFloat() / 10) // 最大の長さ
        val customFadeOut = (fadeOut / speed.toFloat()) // 再生速度を反映したfadeの長さ

        return ((if (customFadeOut > maxTickLength) maxTickLength else customFadeOut) * 10).toInt()
    }
    // Fadeの最大tick
    fun getMaxFadeTicks(): Int {
        // This is half the trim's microsecond duration in tenths, capped at 100: an 8 s trim gives
        // 40 ticks, and a trim of 20 s or more, or no trim, gives 100.
        return selectedTrim?.run {
            val time = anchor.duration / 1_000_000.0
            if (time < 10 * 2) {
                ((time * 10) / 2).toInt()
            } else {
                100
            }
        } ?: run {
            100
        }
    }

    // fadeの範囲 (開始, 終了) をタイムライン上の時間で返す
    fun computeFadeBounds(presentationTimeUs: Long, isFadeIn: Boolean): Pair<Long, Long> {
        // Returns microsecond bounds and needs a selected trim. A zero fade gives a one-second
        // range from secondsToMicros; otherwise start 5_000_000 with fadeInTime 2 at speed 2.0
        // gives (5_000_000, 6_000_000), clipped to presentationTimeUs.
        val selectedLocation = selectedTrim!!.anchor.startPresentationTimeUsInWorld
        val selectionEndLocation = minOf(selectedLocation + selectedTrim!!.anchor.duration, presentationTimeUs)

        return if (isFadeIn) {
            selectedLocation to
                    if (selectedTrim!!.source.fadeInTime == 0F) {
                        selectedLocation + 1L.secondsToMicros()
                    } else {
                        minOf(
                            selectedLocation + (selectedTrim!!.source.fadeInTime / selectedTrim!!.source.speed.toFloat() * 1_000_000).toLong(),
                            presentationTimeUs
                        )
                    }
        } else {
            (
                    if (selectedTrim!!.source.fadeOutTime == 0F) {
                        selectionEndLocation - 1L.secondsToMicros()
                    } else {
                        // The fade-out starts its length before the end, but never before the trim
                        // start.
                        maxOf(
                            selectionEndLocation - (selectedTrim!!.source.fadeOutTime / selectedTrim!!.source.speed.toFloat() * 1_000_000).toLong(),
                            selectedLocation
                        )
                    }
                    ) to selectionEndLocation
        }
    }

    /**
     * Restores the values captured in setSelectedTrim, overwriting any later setFadeIn or
     * setFadeOut changes.
     */
    fun applyFadeSettings() {
        selectedTrim?.run {
            useFadeIn?.let { source.useFadeIn = it }
            useFadeOut?.let { source.useFadeOut = it }

            fadeInTime?.let { source.fadeInTime = it }
            fadeOutTime?.let { source.fadeOutTime = it }

            // update Preview
            launchFadeUpdate()
        }
    }

    fun setSelectedTrim(trim: AudioTrim) {
        // set selected element
        selectedTrim = trim

        // read current settings
        useFadeIn = trim.source.useFadeIn
        useFadeOut = trim.source.useFadeOut

        // limit fade time to the maximum length at the current speed
        val maxfadeLength = getMaxFadeTicks().toFloat() / 10 * trim.source.speed.toFloat()

        // A 10 s trim allows 50 ticks, which is 5 s on the timeline, so at speed 2.0 up to 10 s is
        // stored.
        fadeInTime = if (trim.source.fadeInTime > maxfadeLength) maxfadeLength else trim.source.fadeInTime
        fadeOutTime = if (trim.source.fadeOutTime > maxfadeLength) maxfadeLength else trim.source.fadeOutTime

    }

    // 変更を通知し、必要ならAnalyticsに送る
    fun launchFadeUpdate(isIntent: Boolean = false, shouldSaveState: Boolean = false) {
        // Analytics runs after emit in the same coroutine and reads the fade seconds at that
        // point.
        viewModelScope.launch {

            fadeChannel.emit(isIntent)
            if (shouldSaveState && selectedTrim != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.MUSIC_FADE,
                    AnalyticsParam(
                        fadeIn = fadeInSeconds,
                        fadeOut = fadeOutSeconds
                    )
                )
            }
        }
    }

    fun setFadeIn(seconds: Float) {
        selectedTrim!!.also {
            // Timeline seconds times speed gives source time, the reverse of getFadeInTicks: 1.5 s
            // at speed 2.0 stores 3.0. Zero turns the fade off, and no clamp is applied here.
            it.source.useFadeIn = seconds > 0F
            it.source.fadeInTime = seconds * it.source.speed.toFloat()
        }
        launchFadeUpdate()
    }

    fun setFadeOut(seconds: Float) {
        selectedTrim!!.also {
            it.source.useFadeOut = seconds > 0F
            it.source.fadeOutTime = seconds * it.source.speed.toFloat()
        }
        launchFadeUpdate()
    }

    /**
     * This is field-injected and must be set before launchFadeUpdate logs with shouldSaveState.
     */
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

}
