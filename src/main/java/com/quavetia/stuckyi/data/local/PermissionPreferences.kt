/*
 * Exposes a boolean flag, defaulting to false, stored under "deniedStoragePermission" in the
 * private "permissionPrefs" file.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class PermissionPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "permissionPrefs", Context.MODE_PRIVATE) {
    fun observeStoragePermissionDenied(): Preference<Boolean> = rxPreferences.getBoolean("deniedStoragePermission", false)
}
