package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import unnamed.en
import io.reactivex.Observable
import unnamed.yc5

class CommonPrefs(context: Context) : RxPreferenceStore(context, "common", 0) {
    private fun contentABTestGroup(): en<String> = rxSharedPreferences.j("contentAbTestGroup", "")

    private fun snsNameListPreference(): en<String> = rxSharedPreferences.j("snsNameList", "")

    fun getLastLocale(): en<String> = rxSharedPreferences.j("lastLocale", "")

    /**
     * The watermark is on until explicitly turned off.
     */
    fun getUseWaterMark(): en<Boolean> = rxSharedPreferences.b("useWaterMark", true)

    fun getAppVersionPreference(): en<String> = rxSharedPreferences.i("1.0.0")

    fun getPushToken(): en<String> = rxSharedPreferences.j("pushToken", "")

    fun getPushTestGroup(): en<String> = rxSharedPreferences.j("pushTestGroup", "")

    /**
     * 0L is the default when no timestamp has been stored.
     */
    fun getDeviceLevelTimestamp(): en<Long> = rxSharedPreferences.h("deviceLevelTimestamp", 0L)

    fun observeContentAbTestGroup(): Observable<String> = yc5.b(contentABTestGroup().a())

    /**
     * Stored as a JSON array string, replacing any previous list.
     */
    fun setSnsNameList(list: List<String>) {
        snsNameListPreference().set(Gson().toJson(list))
    }
}
