/*
 * Persists a map from Long ids to Float filter strengths as one Gson JSON string in the
 * "filterPrefs" store. setFilterPowers replaces the whole map, and getFilterPowers parses it back,
 * returning an empty map if parsing throws.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class FilterPowerPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "filterPrefs", 0) {

    private fun getFilterPowerString(): Preference<String> = rxPreferences.getString("filterPower", "")

    fun getFilterPowers(): HashMap<Long, Float> {
        val type = FilterPowerTypeToken().type
        return try {
            Gson().fromJson(getFilterPowerString().get(), type)
        } catch (e: Exception) {
            hashMapOf()
        }
    }

    fun setFilterPowers(hashMap: HashMap<Long, Float>) {
        getFilterPowerString().set(Gson().toJson(hashMap))
    }

    /**
     * Subclassing TypeToken keeps the generic HashMap<Long, Float> type at runtime, so Gson builds
     * Long keys and Float values.
     */
    private class FilterPowerTypeToken : TypeToken<HashMap<Long, Float>>()
}
