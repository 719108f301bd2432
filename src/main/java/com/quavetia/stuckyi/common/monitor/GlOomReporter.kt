/*
 * Samples graphics memory usage and sends it as a GL out-of-memory analytics event. reportMemory
 * drops most calls at random, builds a comma-separated key(value) string from the screen, phase,
 * device level and the monitor's memory figures, logs it and passes it to the injected dispatcher.
 * Any exception is printed and swallowed, so a failed report never reaches the caller.
 */
package com.quavetia.stuckyi.common.monitor

import android.util.Log
import com.linecorp.b612.android.utils.DeviceInfo
import java.util.Locale
import java.util.Random
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker.EventType
import unnamed.AnalyticsParam

class GlOomReporter(private val analyticsExecutor: AnalyticsDispatcher) {

    companion object {
        private const val TAG = "d"
    }

    fun reportMemory(
        screen: ErrorLogger.Screen,
        phase: ErrorLogger.Phase,
        position: String?,
        monitor: GraphicMemoryMonitor
    ) {
        // report only about one in five calls
        if (Random().nextInt(5) != 1) return

        try {
            // Only the PROJECT screen carries the pos field, so each format must match its own
            // argument list below; a mismatch can make String.format throw, and the event is then
            // lost in the catch.
            val format =
                if (screen == ErrorLogger.Screen.PROJECT) "screen(%s),phase(%s),pos(%s),dl(%s),ra(%d),rt(%d),glt(%.1f),glp(%.1f),tcl(%d)"
                else "screen(%s),phase(%s),dl(%s),ra(%d),rt(%d),glt(%.1f),glp(%.1f),tcl(%d)"
            // Locale.US keeps a period as the decimal mark in the %.1f fields on any device, and a
            // null position becomes an empty pos().
            val info = if (screen == ErrorLogger.Screen.PROJECT) String.format(
                Locale.US,
                format,
                screen.name.lowercase(Locale.ROOT),
                phase.name.lowercase(Locale.ROOT),
                position ?: "",
                DeviceInfo.getDeviceLevel().code,
                monitor.deviceAvailMemoryInMb(),
                monitor.deviceTotalMemoryInMb(),
                monitor.kuruMemoryInMb,
                monitor.kuruPeakMemoryInMb,
                monitor.kuruTextureCacheLimitInMb
            )
            else String.format(
                Locale.US,
                format,
                screen.name.lowercase(Locale.ROOT),
                phase.name.lowercase(Locale.ROOT),
                DeviceInfo.getDeviceLevel().code,
                monitor.deviceAvailMemoryInMb(),
                monitor.deviceTotalMemoryInMb(),
                monitor.kuruMemoryInMb,
                monitor.kuruPeakMemoryInMb,
                monitor.kuruTextureCacheLimitInMb
            )
            Log.d(TAG, "info:$info")
            analyticsExecutor.logEvent(EventType.ERROR_GL_OOM, AnalyticsParam(errorMessage = info))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
