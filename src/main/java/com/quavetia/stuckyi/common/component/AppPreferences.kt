/*
 * Wraps one private SharedPreferences file with typed getters, which return the stored value or
 * the given default, and setters, which each open an editor, write one key and apply it.
 */
package com.quavetia.stuckyi.common.component

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(
    context: Context,
) {
    /**
     * The file is opened once per instance with MODE_PRIVATE, so only this app can read it, and
     * every accessor below shares it.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("STUCKYI", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    fun getString(key: String, defValue: String): String {
        // The default is non-null and putString stores only non-null values, so the assertion
        // holds for keys written through this class.
        return preferences.getString(key, defValue)!!
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit()
            .run {
                putBoolean(key, value)
                // apply updates the in-memory map at once and writes to disk in the background, so
                // a following get sees the value but a failed write is not reported.
                apply()
            }
    }

    fun putInt(key: String, value: Int) {
        preferences.edit()
            .run {
                putInt(key, value)
                apply()
            }
    }

    fun putLong(key: String, value: Long) {
        preferences.edit()
            .run {
                putLong(key, value)
                apply()
            }
    }

    fun putString(key: String, value: String) {
        preferences.edit()
            .run {
                putString(key, value)
                apply()
            }
    }
}
