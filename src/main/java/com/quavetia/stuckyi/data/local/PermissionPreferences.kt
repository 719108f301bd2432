package com.quavetia.stuckyi.data.local

import android.content.Context
import unnamed.en

class PermissionPreferences(context: Context) : RxPreferenceStore(context, "permissionPrefs", Context.MODE_PRIVATE) {
    /**
     * This is false until a denial has been stored under "deniedStoragePermission".
     */
    fun observeStoragePermissionDenied(): en<Boolean> = rxPreferences.b("deniedStoragePermission", false)
}
