/*
 * Holds one app-wide instance over the "lib_prefs" private preferences and exposes four string
 * preferences read through rxPreferences with an empty-string default.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context

class LibPrefs private constructor(context: Context) :
    RxPreferenceStore(context, LIB_PREFS, Context.MODE_PRIVATE) {

    /**
     * Each custom getter calls rxPreferences.getString on every access rather than caching a
     * result.
     */
    val licenseCdnPrefix get() = rxPreferences.getString(LICENSE_CDN_PREFIX, "")

    val downloadLicenseCdnPrefix get() = rxPreferences.getString("dowbload_$LICENSE_CDN_PREFIX", "")

    val downloadSenseTimeName get() = rxPreferences.getString("download_$SENSE_TIME_NAME", "")
    val senseTimeName get() = rxPreferences.getString(SENSE_TIME_NAME, "")



    companion object {

        private const val LIB_PREFS = "lib_prefs"

        private const val LICENSE_CDN_PREFIX = "licenseCdnPrefix"

        private const val SENSE_TIME_NAME = "senseTimeName"

        private lateinit var INSTANCE: LibPrefs

        @JvmStatic
        fun getInstance(context: Context): LibPrefs {
            // The first call builds the instance; later calls return it and ignore the context
            // they pass.
            if (!::INSTANCE.isInitialized) {
                INSTANCE = LibPrefs(context)
            }
            return INSTANCE
        }
    }
}
