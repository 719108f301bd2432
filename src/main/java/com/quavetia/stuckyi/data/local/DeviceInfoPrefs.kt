package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en

class DeviceInfoPrefs private constructor(context: Context) : RxPreferenceStore(context, "device_info", 0) {

    fun getGlRenderer(): en<String> = rxSharedPreferences.j("glRenderer", "")
    fun getMaxTextureSize(): en<Int> = rxSharedPreferences.g("maxTextureSize", 0)
    fun getKeyboardHeight(): en<Int> = rxSharedPreferences.g("keyboardHeight", -1)

    companion object {
        private lateinit var INSTANCE: DeviceInfoPrefs

        @JvmStatic
        fun getInstance(context: Context): DeviceInfoPrefs {
            if (!::INSTANCE.isInitialized) {
                INSTANCE = DeviceInfoPrefs(context)
            }
            return INSTANCE
        }
    }
}
