package com.linecorp.b612.android.utils

import io.reactivex.subjects.BehaviorSubject
import java.io.File

/**
 * What the app knows of the device: the GPU's name and texture limit read by EglGpuProbe, the
 * device level graded from them (GpuProfile), and the CPU figures read from /sys.
 */
object DeviceInfo {

    private var maxTextureSize = 0
    private var glRendererName: String? = null

    @JvmField
    val deviceLevelSubject: BehaviorSubject<DeviceLevel> = BehaviorSubject.createDefault(DeviceLevel.LEVEL_UNKNOWN)

    @JvmField
    val coreNum: Int = Runtime.getRuntime().availableProcessors()

    /**
     * kHz, 0 when the kernel does not tell.
     */
    @JvmField
    val cpuScalingMaxFreq: Long = readCpuFreq("scaling_max_freq")

    @JvmField
    val cpuClock: Long = readCpuFreq("cpuinfo_max_freq")

    private fun readCpuFreq(name: String): Long = try {
        File("/sys/devices/system/cpu/cpu0/cpufreq/$name").readText().trim().toLong()
    } catch (e: Exception) {
        0L
    }

    @JvmStatic
    fun getDeviceLevel(): DeviceLevel = deviceLevelSubject.value ?: DeviceLevel.LEVEL_UNKNOWN

    /**
     * Grades the device by the GPU name EglGpuProbe read; a GPU not in GpuProfile stays
     * LEVEL_UNKNOWN.
     */
    @JvmStatic
    fun setDeviceLevel() {
        val level = GpuProfile.values().firstOrNull { it.getGpuName() == glRendererName }?.getDeviceLevel()
            ?: DeviceLevel.LEVEL_UNKNOWN
        deviceLevelSubject.onNext(level)
    }

    @JvmStatic
    fun getMaxTextureSize(): Int = maxTextureSize

    @JvmStatic
    fun setMaxTextureSize(size: Int) {
        maxTextureSize = size
    }

    @JvmStatic
    fun setGlRendererName(name: String?) {
        glRendererName = name
    }
}
