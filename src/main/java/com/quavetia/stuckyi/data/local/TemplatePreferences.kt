/*
 * Keeps a JSON-encoded list of template ids under "newLikeTemplateList", plus a tag bridge limit
 * count and a tag title, in the private "template_prefs" file.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class TemplatePreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "template_prefs", Context.MODE_PRIVATE) {

    private fun getNewLikeTemplateListPref(): Preference<String> = rxPreferences.getString("newLikeTemplateList", "")

    /**
     * The stored default is an empty string, which Gson reads as null. The !! then throws and the
     * catch returns an empty list, which is what callers get until ids are saved.
     */
    fun getNewLikeTemplateIds(): List<Long> = try {
        Gson().fromJson<List<Long>>(
            getNewLikeTemplateListPref().get(),
            object : TypeToken<List<Long>>() {}.type
        )!!
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }

    fun setNewLikeTemplateIds(list: List<Long>) {
        getNewLikeTemplateListPref().set(Gson().toJson(list))
    }

    fun observeTagBridgeLimitCount(): Preference<Int> = rxPreferences.getInteger("tagBridgeLimitCount")

    fun observeTagTitle(): Preference<String> = rxPreferences.getString("tagTitle")
}
