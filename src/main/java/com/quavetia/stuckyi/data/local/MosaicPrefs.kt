/*
 * Reads the mosaic intensity from the private "mosaicPrefs" preferences and is provided through
 * its @Inject constructor.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import javax.inject.Inject

class MosaicPrefs @Inject constructor(context: Context) :
    RxPreferenceStore(context, MOSAIC_PREFS, Context.MODE_PRIVATE) {

    /**
     * Falls back to DecorationMosaicItem.DEFAULT_INTENSITY when no value is stored under the key.
     */
    val mosaicIntensity
        get() = rxPreferences.getFloat(MOSAIC_INTENSITY, DecorationMosaicItem.DEFAULT_INTENSITY)

    companion object {
        private const val MOSAIC_PREFS = "mosaicPrefs"
        private const val MOSAIC_INTENSITY = "mosaicIntensity"
    }
}
