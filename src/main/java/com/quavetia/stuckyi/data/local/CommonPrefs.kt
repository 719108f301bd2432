/*
 * Exposes app-wide settings in the "common" preferences file as rx Preference handles: last
 * locale, watermark toggle, push token and test group, a device-level timestamp and a content A/B
 * test group. Callers read or write each value through the returned Preference. The A/B group can
 * also be watched as an Observable, and the SNS name list is stored as one Gson JSON string.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable
import javax.inject.Inject

class CommonPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "common", 0) {
    private fun contentABTestGroup(): Preference<String> = rxPreferences.getString("contentAbTestGroup", "")

    private fun snsNameListPreference(): Preference<String> = rxPreferences.getString("snsNameList", "")

    fun getLastLocale(): Preference<String> = rxPreferences.getString("lastLocale", "")

    /**
     * Defaults to true, so the watermark stays on until a value is written.
     */
    fun getUseWaterMark(): Preference<Boolean> = rxPreferences.getBoolean("useWaterMark", true)

    fun getAppVersionPreference(): Preference<String> = rxPreferences.getString("1.0.0")

    fun getPushToken(): Preference<String> = rxPreferences.getString("pushToken", "")

    fun getPushTestGroup(): Preference<String> = rxPreferences.getString("pushTestGroup", "")

    /**
     * Defaults to 0L while no timestamp has been stored.
     */
    fun getDeviceLevelTimestamp(): Preference<Long> = rxPreferences.getLong("deviceLevelTimestamp", 0L)

    /**
     * The stream starts with the stored value ("" if unset) and then emits each later change.
     */
    fun observeContentAbTestGroup(): Observable<String> = contentABTestGroup().asObservable()

    /**
     * Serializes the whole list as a JSON array, e.g. ["a","b"], and overwrites any earlier list.
     */
    fun setSnsNameList(list: List<String>) {
        snsNameListPreference().set(Gson().toJson(list))
    }
}
