package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.gn

/**
 * The name selects the SharedPreferences file, so each subclass keeps its keys apart from the
 * others.
 */
open class RxPreferenceStore(
    context: Context,
    name: String,
    mode: Int
) {

    val rxPreferences: gn = gn.a(context.getSharedPreferences(name, mode))
}
