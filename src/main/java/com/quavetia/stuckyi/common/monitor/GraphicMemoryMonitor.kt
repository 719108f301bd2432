/*
 * Tracks graphic memory used by app framebuffers, app bitmaps, engine framebuffers and the engine
 * texture cache against a byte budget that is derived once, at construction, from the system's
 * available memory. The init block sorts available memory into an AvailUseStatus, then sizes the
 * app framebuffer limit, the overall graphic budget, the texture-cache limit and the byte-buffer
 * pool. After setup() hands over an engine, update() refreshes the four current counters and the
 * warning bits. enoughMemoryToAddContents() runs update() before deciding and, under STARVING,
 * moves budget between the texture cache and the other categories, publishing each limit change
 * through kuruTextureLimitChanged.
 */
package com.quavetia.stuckyi.common.monitor

import android.app.ActivityManager
import android.util.Log
import androidx.annotation.Keep
import com.linecorp.b612.android.utils.DeviceInfo
import com.linecorp.b612.android.utils.DeviceLevel
import com.linecorp.kuru.KuruEngine
import com.linecorp.kuru.KuruEngineWrapper
import com.quavetia.plugin.media.codec.common.ConfigUtil
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.stuckyi.ui.decoration.BitmapMemoryTracker
import java.lang.ref.WeakReference
import unnamed.BufferPool
import unnamed.DeviceStorage
import io.reactivex.subjects.PublishSubject
import unnamed.FrameBuffer.Companion.MemoryMonitor
import unnamed.MemoryTracker

/**
 * disableContentsLimit makes enoughMemoryToAddContents always return true and currentWarningLevel
 * always return null; testMode is only passed on to ContentsLimit.initialize.
 */
@Keep
class GraphicMemoryMonitor(
    val disableContentsLimit: Boolean = false,
    private val testMode: Boolean = false
) {

    companion object {
        const val MB_2 = 1024 * 1024 * 2L
        const val MEGA_IN_BYTES = 1024 * 1024L
        const val GIGA_IN_BYTES = 1024 * 1024 * 1024L

        const val LOG_FORMAT = "[cur(min/max)]\n" +
            "appFB: %d (%d/%d)\n" +
            "appTex: %d\n" +
            "kuruFB: %d\n" +
            "kuruTex: %d (%d/%d)\n" +
            "[Graphic]\n" +
            "use: %d, avail: %d, warn:%b\n" +
            "[Buffer Pool]\n" +
            "use: %d\n" +
            "[System]\n" +
            "total: %.2fGB, avail: %d, thres: %d, warn:%b"
        private const val TAG = "GraphicMemoryMonitor"

        /**
         * Step by which the texture-cache limit is raised or lowered at runtime: 5 MB.
         */
        private const val adjustSizeUnit = MEGA_IN_BYTES * 5

        /**
         * Bit flags OR-ed into warningLevel by update(); several can be set at once.
         */
        private const val LEVEL_EXCEED_MEMORY = 1
        private const val LEVEL_LOW_MEM = 2
        private const val LEVEL_EXCEED_MEMORY_CRITICAL = 4
    }

    /**
     * Held weakly so the monitor does not keep the engine alive; update() skips engine figures
     * once it is cleared or collected.
     */
    private var engineRef: WeakReference<KuruEngineWrapper>? = null

    private var warningLevel: Int = 0

    /**
     * Reused holder filled by the engine in update(); the size getters further down read whatever
     * it held at the last update.
     */
    private val kuruMemoryMonitor = KuruEngineWrapper.MemoryMonitor()
    /**
     * One instance shared by every method that reads memory info, so log() and logByMap() report
     * whichever read happened last.
     */
    private val appMemoryInfo = ActivityManager.MemoryInfo()

    /**
     * Emits the same kuruTextureCache instance each time its limits change, not a copy.
     */
    val kuruTextureLimitChanged: PublishSubject<GraphicMemoryStatus.KuruTexture> = PublishSubject.create()
    var availUseStatus: AvailUseStatus

    val appFramebuffer: GraphicMemoryStatus.AppFramebuffer
    private val appTexture: GraphicMemoryStatus.AppTexture
    private val kuruFramebuffer: GraphicMemoryStatus.KuruFramebuffer
    val kuruTextureCache: GraphicMemoryStatus.KuruTexture

    private val totalAvailUseInBytes: Long
    private val graphicAvailUseInBytes: Long

    val warningState get() = warningLevel > 0
    /**
     * Share of the budget left after the app framebuffer max that the texture max takes; e.g.
     * budget 1000 MB, framebuffer max 200 MB and texture max 480 MB give 0.6. Returns 0 when
     * nothing is left, so it never divides by zero or goes negative.
     */
    val textureCacheLimitRatio: Float
        get() {
            val appFbMax = graphicAvailUseInBytes - appFramebuffer.max
            if (appFbMax > 0) {
                return (kuruTextureCache.max.toDouble() / appFbMax).toFloat()
            }
            return 0f
        }

    val kuruMemoryInMb: Float
        get() {
            // Each engine query falls back to 0 if it throws.
            return try {
                KuruEngine.MemoryMonitor.getSizeInMB()
            } catch (ex: Exception) {
                0f
            }
        }

    val kuruPeakMemoryInMb: Float
        get() {
            return try {
                KuruEngine.MemoryMonitor.getPeakSizeInMB()
            } catch (ex: Exception) {
                0f
            }
        }

    val kuruTextureCacheLimitInMb: Long
        get() {
            return try {
                KuruEngine.MemoryMonitor.textureCacheLimitInBytes / MEGA_IN_BYTES
            } catch (ex: Exception) {
                0
            }
        }

    /**
     * A failed memory read leaves temp at 0 and the status NORMAL, which sends every later figure
     * to its fallback: graphic budget 0, texture max 100 MB, buffer pool 10 MB.
     */
    init {
        availUseStatus = AvailUseStatus.NORMAL
        var temp = 0L
        try {
            DeviceStorage.readMemoryInfo(appMemoryInfo)
            temp = appMemoryInfo.availMem - appMemoryInfo.threshold
            // availMem minus threshold above 1500 MB is ENOUGH and below 500 MB is STARVING; e.g.
            // 2000 MB gives ENOUGH, 300 MB STARVING and 900 MB NORMAL.
            availUseStatus = when {
                temp > MEGA_IN_BYTES * 1500 -> {
                    AvailUseStatus.ENOUGH
                }

                temp < MEGA_IN_BYTES * 500 -> {
                    AvailUseStatus.STARVING
                }

                else -> {
                    AvailUseStatus.NORMAL
                }
            }
        } catch (ex: Exception) {
        }

        totalAvailUseInBytes = temp
        appFramebuffer = calcMediaFramebufferPoolLimitInBytes(availUseStatus)
        appTexture = GraphicMemoryStatus.AppTexture()
        kuruFramebuffer = GraphicMemoryStatus.KuruFramebuffer()
        // The graphic budget keeps the whole app framebuffer max, then adds a
        // screen-size-dependent fraction of what remains after the status budget and that max are
        // taken out.
        graphicAvailUseInBytes = when {
            totalAvailUseInBytes > 0 -> {
                val graphicAvailUse = totalAvailUseInBytes -
                    (AvailUseStatus.getBudgetBytes(availUseStatus)) -
                    appFramebuffer.max
                val appFbMaxRatio = ConfigUtil.fitSize(PluginConfig.screenSize) * 0.67 /
                    1.77 / Resolution.DEFAULT.resolution

                (appFbMaxRatio * graphicAvailUse).toLong() + appFramebuffer.max
            }

            else -> {
                0
            }
        }

        // The texture limit comes from what the budget leaves after the app framebuffer max; with
        // no budget it falls back to 100 MB.
        val kuruTextureCacheMax = when {
            graphicAvailUseInBytes > 0 -> {
                val leftGraphicAvailUse = graphicAvailUseInBytes - appFramebuffer.max

                calcKuruTextureCacheLimitInBytes(leftGraphicAvailUse)
            }

            else -> {
                MB_2 * 50
            }
        }

        // The 50 MB min is also the floor that calcKuruTextureCacheLimitInBytes clamps to.
        kuruTextureCache = GraphicMemoryStatus.KuruTexture(
            min = MB_2 * 25,
            max = kuruTextureCacheMax
        )

        // Must run after both budgets are assigned, because it sizes the pool from their
        // difference.
        setByteBufferPoolMaxSize(totalAvailUseInBytes, graphicAvailUseInBytes)
        ContentsLimit.initialize(testMode)
    }

    /**
     * Scales the input by ratio and clamps it between 50 MB and MEGA_IN_BYTES times the
     * device-level value; e.g. 1000 MB at 0.6 gives 600 MB, which LEVEL_A (750) keeps and LEVEL_C
     * cuts to 250 MB. A negative input clamps up to 50 MB.
     */
    private fun calcKuruTextureCacheLimitInBytes(
        availUseInBytes: Long,
        ratio: Float = GraphicMemoryStatus.KuruTexture.DEFAULT_CACHE_LIMIT_RATIO
    ): Long {
        val maxInGb = when (DeviceInfo.getDeviceLevel()) {
            DeviceLevel.LEVEL_S, DeviceLevel.LEVEL_SS -> 1024
            DeviceLevel.LEVEL_A -> 750
            DeviceLevel.LEVEL_B, DeviceLevel.LEVEL_UNKNOWN -> 350
            DeviceLevel.LEVEL_C -> 250
        }

        return (availUseInBytes * ratio).toLong().coerceIn(
            minimumValue = MB_2 * 25,
            maximumValue = MEGA_IN_BYTES * maxInGb
        )
    }

    /**
     * Max is width × width × 1.7778 × 4, times 8 buffers, times the concurrency factor for the
     * status; e.g. width 1080 gives about 8.3 MB per buffer before those multipliers.
     */
    private fun calcMediaFramebufferPoolLimitInBytes(availUseStatus: AvailUseStatus): GraphicMemoryStatus.AppFramebuffer {
        val resWidth = Resolution.DEFAULT.resolution
        val bottomBufferCount = 8
        val framebufferMaxUsageFactor = AvailUseStatus.getConcurrency(availUseStatus)
        val max = (resWidth * resWidth * 1.7778 * 4).toLong() * bottomBufferCount * framebufferMaxUsageFactor

        return GraphicMemoryStatus.AppFramebuffer(
            min = MB_2 * 15,
            max = max
        )
    }

    /**
     * Takes one tenth of the memory outside the graphic budget, clamped to 10..60 MB; e.g. 2000 MB
     * total and 1200 MB graphic give 80 MB, which is clamped to 60 MB.
     */
    private fun setByteBufferPoolMaxSize(totalAvailUseInBytes: Long, graphicAvailUseInBytes: Long) {
        val maxSize = ((totalAvailUseInBytes - graphicAvailUseInBytes) / 10)
            .coerceIn(10 * MEGA_IN_BYTES, 60 * MEGA_IN_BYTES)

        BufferPool.setMaxPoolSize(maxSize)
        Log.d(TAG, "ByteBufferPoolMaxSize:$maxSize")
    }

    fun setup(kuruEngine: KuruEngineWrapper) {
        engineRef = WeakReference(kuruEngine)
        DeviceStorage.readMemoryInfo(appMemoryInfo)
    }

    /**
     * Refreshes all four current counters, then rebuilds the warning bits from their sum against
     * the graphic budget.
     */
    fun update() {
        appFramebuffer.current = MemoryMonitor.totalBytes
        appTexture.current = BitmapMemoryTracker.totalBytes
        // With no engine, or when the engine call throws, the engine counters keep their previous
        // values.
        engineRef?.get()?.let {
            try {
                it.populateMemoryMonitor(kuruMemoryMonitor)
                // The engine reports megabytes, which are converted to bytes here; a null size
                // counts as 0.
                kuruTextureCache.current =
                    ((kuruMemoryMonitor.sizeMb(KuruEngineWrapper.MemoryMonitor.Type.TEXTURE) ?: 0f) * MEGA_IN_BYTES)
                        .toLong()
                kuruFramebuffer.current =
                    ((kuruMemoryMonitor.sizeMb(KuruEngineWrapper.MemoryMonitor.Type.FRAME_BUFFER) ?: 0f) * MEGA_IN_BYTES)
                        .toLong()
            } catch (ex: Exception) {
            }
        }

        DeviceStorage.readMemoryInfo(appMemoryInfo)

        val sum = sum()

        // Bits are rebuilt from scratch on each call; e.g. with a 1000 MB budget a sum of 950 MB
        // sets only LEVEL_EXCEED_MEMORY, while 1150 MB sets all three bits (value 7).
        warningLevel = 0
        if (sum > graphicAvailUseInBytes * 0.9) {
            warningLevel = warningLevel or LEVEL_EXCEED_MEMORY
        }
        // The system lowMemory flag sets LEVEL_LOW_MEM whatever the graphic sum is.
        if (sum > graphicAvailUseInBytes || appMemoryInfo.lowMemory) {
            warningLevel = warningLevel or LEVEL_LOW_MEM
        }

        if (sum > graphicAvailUseInBytes * 1.1) {
            warningLevel = warningLevel or LEVEL_EXCEED_MEMORY_CRITICAL
        }
    }

    /**
     * Counters are refreshed first so the decision uses current usage; with limits disabled the
     * refresh still happens, but the answer is always true.
     */
    fun enoughMemoryToAddContents(graphicMemoryType: GraphicMemoryType): Boolean {
        if (disableContentsLimit) {
            update()
            return true
        }

        update()
        return enoughMemoryToAddContentsInternal(graphicMemoryType)
    }

    /**
     * Every type is refused once the sum exceeds the budget; otherwise, under STARVING only, the
     * texture-cache limit is traded against app textures and engine framebuffers.
     */
    private fun enoughMemoryToAddContentsInternal(graphicMemoryType: GraphicMemoryType): Boolean {
        when (graphicMemoryType) {
            GraphicMemoryType.KURU_TEXTURE -> {
                if (checkMemoryOver()) {
                    return false
                }

                // Grows the texture cache by 5 MB when its usage is within 2 MB of its max and the
                // other categories still have over 30 MB of unused share; the step never exceeds
                // that unused share.
                if (availUseStatus == AvailUseStatus.STARVING &&
                    kuruTextureCache.current > kuruTextureCache.max - MB_2 &&
                    getOtherMax() - getOtherCurrent() > adjustSizeUnit * 6
                ) {
                    var increaseSize = adjustSizeUnit
                    increaseSize = increaseSize.coerceAtMost(getOtherMax() - getOtherCurrent())
                    kuruTextureCache.increaseMax(increaseSize)

                    kuruTextureLimitChanged.onNext(kuruTextureCache)
                }
            }

            GraphicMemoryType.KURU_FRAMEBUFFER,
            GraphicMemoryType.APP_TEXTURE -> {
                if (checkMemoryOver()) {
                    return false
                }

                // Shrinks the texture cache by 5 MB when the other categories come within 2 MB of
                // their share, handing that space to them; the event fires only if decreaseMax
                // actually lowered the limit.
                if (availUseStatus == AvailUseStatus.STARVING && getOtherCurrent() > getOtherMax() - MB_2) {
                    val decreaseSize = adjustSizeUnit
                    if (kuruTextureCache.decreaseMax(decreaseSize)) {
                        kuruTextureLimitChanged.onNext(kuruTextureCache)
                    }
                }
            }

            GraphicMemoryType.APP_FRAMEBUFFER -> {
                if (checkMemoryOver()) {
                    return false
                }
            }
        }

        return true
    }

    private fun checkMemoryOver(): Boolean {
        val sum = sum()
        return sum > graphicAvailUseInBytes
    }

    /**
     * Share of the graphic budget left for app textures and engine framebuffers, which have no
     * limits of their own.
     */
    private fun getOtherMax(): Long {
        return graphicAvailUseInBytes - appFramebuffer.max - kuruTextureCache.max
    }

    private fun getOtherCurrent(): Long {
        return appTexture.current + kuruFramebuffer.current
    }

    /**
     * Uses the counters as of the last update(), not live values.
     */
    fun sum() =
        appFramebuffer.current + appTexture.current + kuruTextureCache.current + kuruFramebuffer.current

    fun dumpLog() {
        Log.d(TAG, log())
    }

    /**
     * Arguments must stay in the same order and count (16) as the LOG_FORMAT placeholders; the
     * Graphic warn flag comes from checkMemoryOver(), not warningLevel.
     */
    fun log(): String {
        return String.format(
            LOG_FORMAT,
            appFramebuffer.currentMB,
            appFramebuffer.minMB,
            appFramebuffer.maxMB,
            appTexture.currentMB,
            kuruFramebuffer.currentMB,
            kuruTextureCache.currentMB,
            kuruTextureCache.minMB,
            kuruTextureCache.maxMB,
            sum() / MEGA_IN_BYTES,
            graphicAvailUseInBytes / MEGA_IN_BYTES,
            checkMemoryOver(),
            MemoryTracker.allocatedBytes / MEGA_IN_BYTES,
            appMemoryInfo.totalMem / GIGA_IN_BYTES.toDouble(),
            appMemoryInfo.availMem / MEGA_IN_BYTES,
            appMemoryInfo.threshold / MEGA_IN_BYTES,
            appMemoryInfo.lowMemory
        )
    }

    /**
     * Same figures as log(), grouped by section name, with each value as a string.
     */
    fun logByMap(): Map<String, Map<String, String>> {
        val current = mapOf(
            "appFB" to "${appFramebuffer.currentMB} (${appFramebuffer.minMB}/${appFramebuffer.maxMB})",
            "appTex" to appTexture.currentMB.toString(),
            "kuruFB" to kuruFramebuffer.currentMB.toString(),
            "kuruTex" to "${kuruTextureCache.currentMB} (${kuruTextureCache.minMB}/${kuruTextureCache.maxMB})"
        )
        val graphic = mapOf(
            "use" to (sum() / MEGA_IN_BYTES).toString(),
            "avail" to (graphicAvailUseInBytes / MEGA_IN_BYTES).toString(),
            "warn" to checkMemoryOver().toString()
        )
        val bufferPool = mapOf("use" to (MemoryTracker.allocatedBytes / MEGA_IN_BYTES).toString())
        val system = mapOf(
            "total" to (appMemoryInfo.totalMem / GIGA_IN_BYTES.toDouble()).toString(),
            "avail" to (appMemoryInfo.availMem / MEGA_IN_BYTES).toString(),
            "thres" to (appMemoryInfo.threshold / MEGA_IN_BYTES).toString(),
            "warn" to appMemoryInfo.lowMemory.toString()
        )

        return mapOf(
            "current" to current,
            "graphic" to graphic,
            "bufferPool" to bufferPool,
            "system" to system
        )
    }

    /**
     * Reads the holder as of the last update() and does not query the engine.
     */
    fun kuruFramebufferSizeInMb(): Float {
        return kuruMemoryMonitor.sizeMb(KuruEngineWrapper.MemoryMonitor.Type.FRAME_BUFFER) ?: 0f
    }

    fun kuruTextureSizeInMb(): Float {
        return kuruMemoryMonitor.sizeMb(KuruEngineWrapper.MemoryMonitor.Type.TEXTURE) ?: 0f
    }

    /**
     * Reports only the most severe bit that is set: critical maps to 3, then LEVEL_LOW_MEM (2),
     * then LEVEL_EXCEED_MEMORY (1).
     */
    fun currentWarningLevel(): Int? = when {
        disableContentsLimit -> {
            null
        }

        warningLevel and LEVEL_EXCEED_MEMORY_CRITICAL != 0 -> {
            3
        }

        warningLevel and LEVEL_LOW_MEM != 0 -> {
            LEVEL_LOW_MEM
        }

        warningLevel and LEVEL_EXCEED_MEMORY != 0 -> {
            LEVEL_EXCEED_MEMORY
        }

        else -> {
            null
        }
    }

    /**
     * Publishes only on the first disable; later calls change nothing.
     */
    fun disableTextureCache() {
        if (kuruTextureCache.disableCache()) {
            kuruTextureLimitChanged.onNext(kuruTextureCache)
        }
    }

    /**
     * Recomputes the limit from ratio without checking the budget, so a zero budget yields the 50
     * MB floor; publishes only if the cache was disabled.
     */
    fun enableTextureCache(ratio: Float) {
        val limit = calcKuruTextureCacheLimitInBytes(graphicAvailUseInBytes - appFramebuffer.max, ratio)

        if (kuruTextureCache.enableCache(limit)) {
            kuruTextureLimitChanged.onNext(kuruTextureCache)
        }
    }

    /**
     * Does nothing when no budget was derived at construction; publishes only if the new max
     * differs from the current one.
     */
    fun changeTextureCacheLimitRatio(ratio: Float) {
        if (graphicAvailUseInBytes <= 0) {
            return
        }
        val newMax = calcKuruTextureCacheLimitInBytes(graphicAvailUseInBytes - appFramebuffer.max, ratio)

        if (kuruTextureCache.changeMax(newMax)) {
            kuruTextureLimitChanged.onNext(kuruTextureCache)
        }
    }

    /**
     * After this, update() no longer refreshes engine counters.
     */
    fun release() {
        engineRef?.clear()
    }

    /**
     * Also refreshes the shared memory info, which later log output then reflects.
     */
    fun deviceTotalMemoryInMb(): Long {
        DeviceStorage.readMemoryInfo(appMemoryInfo)

        return appMemoryInfo.totalMem / MEGA_IN_BYTES
    }

    fun deviceAvailMemoryInMb(): Long {
        DeviceStorage.readMemoryInfo(appMemoryInfo)

        return appMemoryInfo.availMem / MEGA_IN_BYTES
    }
}
