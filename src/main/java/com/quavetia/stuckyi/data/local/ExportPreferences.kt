/*
 * Stores one export scale factor per resolution as a float under the key "p" followed by the
 * resolution number, for example "p720".
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.quavetia.plugin.media.config.Resolution
import javax.inject.Inject

class ExportPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "export", Context.MODE_PRIVATE) {

    fun getExportScaleFactor(resolution: Int): Float {
        val preferenceKey = "p$resolution"
        // These defaults apply only until a value is set: 1.3 for P360, 0.9 for P480, 0.65 for
        // P720, and 0.57 for any other resolution.
        val defaultScaleFactor = when (resolution) {
            Resolution.P360.resolution -> 1.3f
            Resolution.P480.resolution -> 0.9f
            Resolution.P720.resolution -> 0.65f
            else -> 0.57f
        }
        return rxPreferences.getFloat(preferenceKey, defaultScaleFactor).get()
    }

    fun setExportScaleFactor(resolution: Int, scaleFactor: Float) {
        val preferenceKey = "p$resolution"
        return rxPreferences.getFloat(preferenceKey).set(scaleFactor)
    }
}
