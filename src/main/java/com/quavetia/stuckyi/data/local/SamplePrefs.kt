/*
 * Keeps a set of sample ids as a JSON string in the "sample_prefs" preferences file. addSampleId
 * reads the set, adds one id and writes the whole set back.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class SamplePrefs @Inject constructor(
    context: Context
) : RxPreferenceStore(context, SAMPLE_PREFS_NAME, 0) {

    private val sampleIdsJson: Preference<String>
        get() = rxPreferences.getString(SAMPLE_IDS, "")

    fun getSampleIds(): MutableSet<Long> {
        val type = object : TypeToken<Set<Long>>() {}.type

        return try {
            val jsonString = sampleIdsJson.get()
            // An empty string, the default before any write, returns a new empty set without
            // parsing. Malformed JSON also yields an empty set through the catch.
            if (jsonString.isNotEmpty()) {
                Gson().fromJson<MutableSet<Long>>(jsonString, type)
            } else {
                mutableSetOf()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mutableSetOf()
        }
    }

    fun addSampleId(sampleId: Long) {
        val set = getSampleIds()
        // Adding an id that is already present leaves the set's contents unchanged.
        set.add(sampleId)
        sampleIdsJson.set(Gson().toJson(set))
    }

    companion object {
        private const val SAMPLE_IDS = "sampleIds"
        private const val SAMPLE_PREFS_NAME = "sample_prefs"
    }
}
