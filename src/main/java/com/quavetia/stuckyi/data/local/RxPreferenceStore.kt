/*
 * Base class that opens the named SharedPreferences file in the given mode and wraps it as
 * RxSharedPreferences for subclasses.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.RxSharedPreferences

open class RxPreferenceStore(
    context: Context,
    name: String,
    mode: Int
) {

    val rxPreferences: RxSharedPreferences = RxSharedPreferences.create(context.getSharedPreferences(name, mode))
}
