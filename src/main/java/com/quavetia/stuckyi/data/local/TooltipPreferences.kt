/*
 * Tracks tooltip and toast shown counts, text-to-speech usage counters with a default limit of
 * 15000, and a JSON list of deco tag ids, all in the private "tooltip_prefs" file. The deco tag
 * list is always read and written whole, through parseStringList and Gson.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class TooltipPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "tooltip_prefs", Context.MODE_PRIVATE) {

    companion object {
        /**
         * The yyyyMM pattern gives the four-digit year followed by the two-digit month.
         */
        val monthFormat = SimpleDateFormat("yyyyMM")
    }

    fun getDecoTagsShownList(): List<String> =
        parseStringList(observeDecoTagsPref().get())

    /**
     * Reads, appends to and rewrites the full list, so a repeated id is stored again rather than
     * skipped.
     */
    fun addDecoTagShown(id: String) {
        val decoTags = parseStringList(observeDecoTagsPref().get()).toMutableList()
        decoTags.add(id)
        observeDecoTagsPref().set(Gson().toJson(decoTags))
    }

    fun observeTtsToastShownCount(): Preference<Int> = rxPreferences.getInteger("ttsToastShownCount", 0)

    fun observeTtsTooltipOn2DepthShownCount(): Preference<Int> = rxPreferences.getInteger("ttsTooltipOn2DepthShownCount", 0)

    fun observeTtsEditTextToastShownCount(): Preference<Int> = rxPreferences.getInteger("ttsEditTextToastShownCount", 0)

    fun observeNumOfCharUsedPerMonth(): Preference<Int> = rxPreferences.getInteger("numOfCharUsedPerMonth", 0)

    fun observeTtsUsedLimit(): Preference<Int> = rxPreferences.getInteger("ttsUsedLimit", 15000)

    fun observeHasTtsUsed(): Preference<Boolean> = rxPreferences.getBoolean("hasTtsUsed", false)

    fun observeTtsSoundLayerEditTooltipCount(): Preference<Int> = rxPreferences.getInteger("ttsSoundLayerEditTooltipCount", 0)

    fun observeLastResetMonthlyCharLimit(): Preference<String> = rxPreferences.getString("lastResetMonthlyCharLimit")

    /**
     * Any parse failure yields an empty list. This includes the empty-string default, which Gson
     * decodes to null and the !! then rejects.
     */
    private fun parseStringList(json: String): List<String> {
        return try {
            Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)!!
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun observeDecoTagsPref(): Preference<String> = rxPreferences.getString("ttsEditTextToastShownDecoTags", "")
}
