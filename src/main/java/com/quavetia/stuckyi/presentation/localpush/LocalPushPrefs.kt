/*
 * Typed wrapper over the private SharedPreferences file "local_preference", which holds every
 * local-push value shared by the receivers, the scheduler and the worker. Each getter returns its
 * default when the key is absent. Each setter writes through commit, so the value is on disk
 * before the call returns.
 */
package com.quavetia.stuckyi.presentation.localpush

import android.content.Context
import android.content.SharedPreferences

internal object LocalPushPrefs {
    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("local_preference", Context.MODE_PRIVATE)
    }

    /**
     * The result is nullable because SharedPreferences.getString is nullable; storing null through
     * putString removes the key, so a later read returns the default.
     */
    fun getString2(context: Context, key: String?, defaultValue: String): String? {
        return getPrefs(context).getString(key, defaultValue)
    }

    fun putString(context: Context, key: String?, value: String?) {
        val editor = getPrefs(context).edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException instead of returning the default.
     */
    fun getInt2(context: Context, key: String?, defaultValue: Int): Int {
        return getPrefs(context).getInt(key, defaultValue)
    }

    fun putInt(context: Context, key: String?, value: Int) {
        val editor = getPrefs(context).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun getLong2(context: Context, key: String?, defaultValue: Long): Long {
        return getPrefs(context).getLong(key, defaultValue)
    }

    fun putLong(context: Context, key: String?, value: Long) {
        val editor = getPrefs(context).edit()
        editor.putLong(key, value)
        editor.commit()
    }

    fun getBoolean2(context: Context, key: String?, defaultValue: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, defaultValue)
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        val editor = getPrefs(context).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }
}
