/*
 * Persists a list of favorite ids as one JSON string in the "favoritePrefs" preferences file. Each
 * set writes the whole list, and each read parses it back.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class FavoritePrefs @Inject constructor(
    context: Context
) : RxPreferenceStore(context, FAVORITE_PREFS_NAME, 0) {
    /**
     * Each access builds a fresh Preference for the key, so every read sees the latest stored
     * string.
     */
    private val favoriteBadgeIdList: Preference<String>
        get() = rxPreferences.getString(FAVORITE_BADGE_ID_LIST, "")

    /**
     * Order and duplicates are kept as given; for example, [3, 7] is stored as "[3,7]".
     */
    fun setFavoriteIds(ids: List<Long>) {
        favoriteBadgeIdList.set(Gson().toJson(ids))
    }

    fun getFavoriteIds(): List<Long> {
        val type = object : TypeToken<List<Long>>() {}.type

        return try {
            // Unparseable or empty stored JSON yields an empty list instead of throwing.
            Gson().fromJson<List<Long>>(favoriteBadgeIdList.get(), type) ?: listOf()
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    companion object {
        private const val FAVORITE_BADGE_ID_LIST = "favoriteBadgeIdList"
        private const val FAVORITE_PREFS_NAME = "favoritePrefs"
    }
}
