package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en

class ArtisPreferences(context: Context) : RxPreferenceStore(context, "artis", Context.MODE_PRIVATE) {

    /**
     * Reads the "initialize" key. It is false until something stores true.
     */
    fun observeInitialized(): en<Boolean> = rxPreferences.b("initialize", false)
}
