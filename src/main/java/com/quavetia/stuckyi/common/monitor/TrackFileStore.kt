/*
 * Saves an ErrorLogger.State as JSON in track.json under the error-log path and, on a later
 * upload, reports it as a crash event. saveState overwrites the file, uploadTrack reads, parses
 * and sends it and then deletes it, and clearTrack deletes it without sending. Each public call
 * starts its own coroutine on Dispatchers.IO and returns at once, so the calls run in no fixed
 * order relative to one another.
 */
package com.quavetia.stuckyi.common.monitor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.plugin.media.common.FileCachePaths
import org.apache.commons.io.FileUtils
import unnamed.AnalyticsDispatcher
import unnamed.EventTracker.EventType
import unnamed.AnalyticsParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.nio.charset.Charset

class TrackFileStore(
    private val fileProvider: FileCachePaths,
    private val analyticsExecutor: AnalyticsDispatcher,
) {
    /**
     * The Gson is created on first use from GsonProvider, so fields with the marker annotation are
     * never written to the file.
     */
    private val gson: Gson by lazy(GsonProvider)

    private class StateTypeToken : TypeToken<ErrorLogger.State>()

    fun uploadTrack() {
        CoroutineScope(Dispatchers.IO).launch {
            if (!hasTrackFile()) return@launch
            try {
                val stateInString = readTrackFile()
                val state = gson.fromJson<ErrorLogger.State>(stateInString, StateTypeToken().type)
                // A null from getGdid sends no event, but the file is still deleted below.
                state.getGdid(DeviceInfo.getDeviceLevel().code)?.let {
                    analyticsExecutor.logEvent(
                        EventType.ERROR_CRASH,
                        AnalyticsParam(errorMessage = it)
                    )
                }
                // The file is deleted only when reading and parsing succeed, so if either throws
                // the file stays in place and the next upload tries it again.
                deleteTrackFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun clearTrack() {
        CoroutineScope(Dispatchers.IO).launch {
            deleteTrackFile()
        }
    }

    fun saveState(state: ErrorLogger.State) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                writeTrackFile(state)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun deleteTrackFile() {
        File(fileProvider.getErrorLogPath("track.json"))?.let {
            FileUtils.deleteQuietly(it)
        }
    }

    private fun hasTrackFile(): Boolean {
        val path = fileProvider.getErrorLogPath("track.json")
        return File(path).exists()
    }

    private fun readTrackFile(): String? {
        val path = fileProvider.getErrorLogPath("track.json")
        val trackFile = File(path)
        return if (trackFile.exists()) {
            // The file is read with the platform default charset, the same one writeTrackFile
            // uses.
            FileUtils.readFileToString(trackFile, Charset.defaultCharset())
        } else null
    }

    private fun writeTrackFile(state: ErrorLogger.State) {
        val path = fileProvider.getErrorLogPath("track.json")
        val trackFile = File(path)
        if (trackFile.exists().not()) {
            trackFile.createNewFile()
        }
        FileUtils.writeStringToFile(
            trackFile,
            gson.toJson(state),
            Charset.defaultCharset()
        )
    }
}
