package com.quavetia.stuckyi.statistics

import android.util.Log

/**
 * Writes the app's stat events (area, action, gdid), with the event's code where one is given.
 * No stats server is called: each event goes to logcat.
 */
class StatLogger {
    fun sendEvent(event: ArtisStatEvent) {
        Log.d(TAG, describe(event))
    }

    fun putEvent(code: Int, event: ArtisStatEvent) {
        Log.d(TAG, "code=$code ${describe(event)}")
    }

    private fun describe(event: ArtisStatEvent): String =
        "area=${event.area} action=${event.action} gdid=${event.gdid} ts=${event.utcTimestamp}"

    private companion object {
        const val TAG = "StatLogger"
    }
}
