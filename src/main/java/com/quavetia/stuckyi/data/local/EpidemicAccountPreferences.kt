/*
 * Keeps a set of account names for each EpidemicChannel.Platform in the private
 * "epidemic_account_prefs" file, stored as a JSON string under that platform's prefKey, along with
 * a login counter. Reads decode the JSON with Gson. Saves overwrite the whole set for that
 * platform.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.data.api.model.epidemic.EpidemicChannel
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class EpidemicAccountPreferences @Inject constructor(context: Context) : RxPreferenceStore(context, "epidemic_account_prefs", Context.MODE_PRIVATE) {

    private fun getEpidemicAccountsPref(platform: EpidemicChannel.Platform): Preference<String> = rxPreferences.getString(platform.prefKey, "")

    /**
     * An empty stored string means nothing was saved. A parse failure is printed and also yields
     * an empty set, so callers get an empty set rather than an exception.
     */
    fun getEpidemicAccounts(platform: EpidemicChannel.Platform): Set<String> = try {
        getEpidemicAccountsPref(platform).get()
            .let {
                if (it.isNotEmpty()) {
                    Gson().fromJson<Set<String>>(
                        it,
                        object : TypeToken<Set<String>>() {}.type
                    )!!
                } else {
                    mutableSetOf()
                }
            }
    } catch (e: Exception) {
        e.printStackTrace()
        mutableSetOf()
    }

    fun saveEpidemicAccounts(accounts: Set<String>, platform: EpidemicChannel.Platform) {
        getEpidemicAccountsPref(platform).set(Gson().toJson(accounts))
    }

    /**
     * Sums the set sizes over every platform. For example, two accounts on one platform and one on
     * another gives 3.
     */
    fun countEpidemicAccounts(): Int {
        var totalCount = 0
        EpidemicChannel.Platform.values().map {
            totalCount += getEpidemicAccounts(it).size
        }
        return totalCount
    }

    /** How often the user went on from the licence prompt to put in an account. */
    private val loginCountPref: Preference<Int> = rxPreferences.getInteger("epidemic_login_count", 0)

    fun getLoginCount(): Int = loginCountPref.get()

    fun setLoginCount(count: Int) = loginCountPref.set(count)
}
