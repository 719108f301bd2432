/*
 * Process-wide media settings. initialize stores the context, cache paths, screen size and crash
 * sender. It then creates a blank transparent PNG if one is missing, and drops 1440p and 2160p
 * unless a hardware AVC encoder takes them. Assigning qualityMode resets the hardware, quality and
 * fallback fields through applyModeDefaults, so setHighBitrateFallback only sticks if it is called
 * after the mode is set. The two subjects carry decoder errors and dump-log requests to
 * subscribers.
 */
package com.quavetia.plugin.media.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Size
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.codec.common.area
import com.quavetia.plugin.media.codec.common.isSoftwareOnly
import com.quavetia.plugin.media.codec.decoder.DecoderException
import com.quavetia.plugin.media.common.FileCachePaths
import java.io.File
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object PluginConfig {
    /**
     * PublishSubject delivers only items emitted after a subscriber joins; earlier items are not
     * replayed.
     */
    val frameSubject: Subject<DecoderException> = PublishSubject.create()
    val dumpLogSubject: Subject<DumpLogRequest> = PublishSubject.create()
    /**
     * Reading these lateinit fields before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context
    lateinit var blankImagePath: String
    lateinit var internalFileProvider: FileCachePaths
    /**
     * Stays 0x0 until initialize assigns the real size.
     */
    var screenSize: Size = Size(0, 0)
        private set
    var timeoutMs = 0L
    /**
     * The initializer of qualityMode skips its setter, so these start at the basic-mode values
     * (quality 2, fallback 2), not the auto-mode 1s that "u" would set.
     */
    var isHardwareEnabled = true
        private set
    var qualityLevel = 2
        private set
    var isAllowFallback = true
        private set
    var fallbackLevel = 2
        private set
    var isDebugEnabled = false
        private set
    var maxDimension = Int.MAX_VALUE
    /**
     * Every assignment, even of the current value, reruns applyModeDefaults and overwrites a level
     * set by setHighBitrateFallback.
     */
    var qualityMode = "u"
        set(value) {
            field = value
            applyModeDefaults()
        }
    var freeSpaceBytes = 0L
    var retryCount = 0
    var crashLogSender: (Throwable) -> Unit = {}
        private set
    private val allResolutions = Resolution.values().toMutableList()
    /**
     * Acts only in basic mode: true sets fallback level 4, false sets 2; in any other mode nothing
     * changes.
     */
    fun setHighBitrateFallback(enabled: Boolean) {
        val level = if (enabled) 4 else 2
        if (isBasicMode) {
            isAllowFallback = true
            fallbackLevel = level
        }
    }
    /**
     * Returns whichever size has the smaller area(), with screenSize winning a tie.
     */
    fun clampToScreenSize(default: Size): Size =
        if (screenSize.area() <= default.area()) screenSize else default
    val isSlowMode: Boolean get() = qualityMode == "s" || qualityMode == "ss"
    val isAutoMode: Boolean get() = qualityMode == "b" || qualityMode == "c" || qualityMode == "u"
    val isFallbackMode: Boolean get() = qualityMode == "c"
    /**
     * "a", "s" and "ss" are basic; "b", "c" and "u" are auto, with "c" also the fallback mode; any
     * other string is neither.
     */
    val isBasicMode: Boolean get() = qualityMode == "a" || isSlowMode
    val supportedResolutions: List<Resolution>
        get() = if (isAutoMode) allResolutions.filter { it.resolution < Resolution.P1440.resolution } else allResolutions
    /**
     * Before initialize the list is still full, so this reads true.
     */
    val is4kSupported: Boolean get() = allResolutions.contains(Resolution.P2160)
    fun initialize(
        context: Context,
        internalFileProvider: FileCachePaths,
        screenSize: Size,
        debugEnabled: Boolean,
        sendCrashLog: (Throwable) -> Unit
    ) {
        this.appContext = context
        this.internalFileProvider = internalFileProvider
        this.screenSize = screenSize
        isDebugEnabled = debugEnabled
        // Must follow the internalFileProvider assignment, which supplies the PNG path.
        blankImagePath = ensureBlankImageFile()
        crashLogSender = sendCrashLog
        // A second initialize can only remove more entries; removed resolutions never return.
        filterUnsupportedResolutions()
    }
    private fun ensureBlankImageFile(): String {
        val filePath = internalFileProvider.getBlankPngPath()
        if (File(filePath).exists()) {
            return filePath
        }
        // Only reached when no file exists yet; a 10x10 ARGB bitmap is cleared to transparent and
        // saved as PNG.
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        ImageUtils.savePng(bitmap, filePath)
        return filePath
    }
    private fun filterUnsupportedResolutions() {
        val toRemove = mutableListOf(Resolution.P1440, Resolution.P2160)
        try {
            // A candidate leaves toRemove once any non-software encoder supports it as a square,
            // e.g. 1440x1440 supported but 2160x2160 not leaves only P2160 to drop.
            MediaCodecHelper.forEachEncoder("video/avc") { info, capabilities ->
                if (!info.isSoftwareOnly) {
                    val iterator = toRemove.iterator()
                    while (iterator.hasNext()) {
                        val resolution = iterator.next()
                        if (MediaCodecHelper.isSizeSupported2(capabilities, resolution.resolution, resolution.resolution)) {
                            iterator.remove()
                        }
                    }
                }
            }
            // If enumeration throws, this is skipped and every resolution stays available.
            allResolutions.removeAll(toRemove)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun applyModeDefaults() {
        if (isBasicMode) {
            isHardwareEnabled = true
            qualityLevel = 2
            isAllowFallback = true
            fallbackLevel = 2
        } else if (isFallbackMode) {
            isHardwareEnabled = false
            qualityLevel = 0
            isAllowFallback = false
            fallbackLevel = 0
        } else {
            isHardwareEnabled = true
            qualityLevel = 1
            isAllowFallback = true
            fallbackLevel = 1
        }
    }

    fun setMediaFramebufferDebugMode(debug: Boolean) {

    }

    /** Sources over 1080p are resized even outside pip (a setting of the host app). */
    var forceFhdResize = false

    /** Decoder support is asked before a source is re-encoded for its size or frame rate. */
    var codecCheckEnabled = true

    /** A 1080p source over the bitrate limit is re-encoded on every device, not only on low-end ones. */
    var bitrateCheckForced = false

    fun isForceFhdResize(): Boolean = forceFhdResize

    fun isCodecCheckEnabled(): Boolean = codecCheckEnabled

    fun isBitrateCheckForced(): Boolean = bitrateCheckForced

    /** A device whose hardware encoder takes 2160p; its sources may stay above 1080p. */
    fun isHighSpecDevice(): Boolean = is4kSupported
}
