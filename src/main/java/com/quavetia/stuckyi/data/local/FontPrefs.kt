/*
 * Stores a list of B612FontManager.FontStatus as a JSON string, plus a seen-font flag, in the
 * "font_prefs" store behind one shared instance. setFontStatuses overwrites the whole list and
 * getFontStatuses parses it back, falling back to an empty list when parsing throws.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.f2prateek.rx.preferences2.Preference

class FontPrefs private constructor(context: Context) : RxPreferenceStore(context, "font_prefs", 0) {

    companion object {
        private var INSTANCE: FontPrefs? = null

        @JvmStatic
        fun getInstance(context: Context) = INSTANCE ?: FontPrefs(context).also { INSTANCE = it }
    }

    /**
     * Defaults to "[]", so reading before any write parses to an empty list.
     */
    fun getFontStatusString(): Preference<String> = rxPreferences.getString("fontStatus", "[]")
    fun getHaveSeenFont(): Preference<Boolean> = rxPreferences.getBoolean("haveSeenFont", false)

    fun setFontStatuses(list: List<B612FontManager.FontStatus>) {
        getFontStatusString().set(Gson().toJson(list))
    }

    fun getFontStatuses(): List<B612FontManager.FontStatus> {
        val type = FontListTypeToken().type

        return try {
            Gson().fromJson(getFontStatusString().get(), type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * TypeToken subclass preserves the element type, so Gson builds FontStatus objects instead of
     * generic maps.
     */
    private class FontListTypeToken : TypeToken<ArrayList<B612FontManager.FontStatus>>()
}
