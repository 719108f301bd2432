/*
 * Holds two boolean flags in the "mosaicPrefs" store, both false until set, that record whether
 * the background-color and text-color delete tooltips have been seen.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class ColorPickerPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "mosaicPrefs", 0) {
    fun getSeenBackgroundColorDeleteTooltip(): Preference<Boolean> {
        return rxPreferences.getBoolean("seenBackgroundColorDeleteTooltip", false)
    }

    fun getSeenTextColorDeleteTooltip(): Preference<Boolean> {
        return rxPreferences.getBoolean("seenTextColorDeleteTooltip", false)
    }
}
