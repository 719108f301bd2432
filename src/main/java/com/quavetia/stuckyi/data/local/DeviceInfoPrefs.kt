/*
 * Holds device facts (GL renderer, max texture size, keyboard height) in the "device_info" store
 * behind one lazily created instance, and the private constructor leaves getInstance as the only
 * way to get it.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference

class DeviceInfoPrefs private constructor(context: Context) : RxPreferenceStore(context, "device_info", 0) {

    fun getGlRenderer(): Preference<String> = rxPreferences.getString("glRenderer", "")
    fun getMaxTextureSize(): Preference<Int> = rxPreferences.getInteger("maxTextureSize", 0)
    fun getKeyboardHeight(): Preference<Int> = rxPreferences.getInteger("keyboardHeight", -1)

    companion object {
        private lateinit var INSTANCE: DeviceInfoPrefs

        @JvmStatic
        fun getInstance(context: Context): DeviceInfoPrefs {
            if (!::INSTANCE.isInitialized) {
                // Only the first call's context is kept; later contexts are ignored.
                INSTANCE = DeviceInfoPrefs(context)
            }
            return INSTANCE
        }
    }
}
