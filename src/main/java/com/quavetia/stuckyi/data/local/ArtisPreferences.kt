/*
 * Gives access to a boolean flag stored under "initialize" in the private "artis" preferences
 * file, defaulting to false.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class ArtisPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "artis", Context.MODE_PRIVATE) {

    fun observeInitialized(): Preference<Boolean> = rxPreferences.getBoolean("initialize", false)
}
