/*
 * Reads a set of sample project ids stored as a Gson JSON array under "sampleProjectIds" in the
 * "sample_project_prefs" store.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class SampleProjectPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "sample_project_prefs", 0) {
    private val gson = Gson()

    private fun getSampleProjectIdsJson(): Preference<String> = rxPreferences.getString("sampleProjectIds", "")

    /**
     * An empty stored string skips parsing, and a parse exception is printed; in both cases the
     * result is an empty LinkedHashSet.
     */
    fun getSampleProjectIds(): Set<String> {
        val type = SampleProjectIdsTypeToken().type
        var set: Set<String> = LinkedHashSet()
        try {
            val json: String = getSampleProjectIdsJson().get()
            if (json.isNotEmpty()) {
                set = gson.fromJson(json, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return set
    }

    /**
     * TypeToken subclass keeps Set<String> as the target type for Gson.
     */
    private class SampleProjectIdsTypeToken : TypeToken<Set<String>>()
}
