/*
 * Persists per-menu settings as one Gson JSON map from menu id to MenuSettingInfo, held in a
 * single string preference. Partial updates are merged into that map, and readers get it parsed
 * back. On both paths, unreadable JSON is treated as an empty map.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavetia.stuckyi.presentation.submenu.setting.MenuSettingInfo
import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Observable
import javax.inject.Inject

class EditMenuPrefs @Inject constructor(context: Context) : RxPreferenceStore(context, "edit_menu_prefs", 0){

    // 메뉴 설정 정보 (menuId -> MenuSettingInfo)
    private fun getMenuSettingInfoPref(): Preference<String> {
        return rxPreferences.getString("menu_setting_info", "")
    }

    // 메뉴 설정 정보 저장 (부분업데이트)
    fun putMenuSettingInfo(infoMap: Map<Int, MenuSettingInfo>) {
        // Entries in infoMap overwrite the same ids and every other stored id is kept, e.g. stored
        // {1:a, 2:b} plus {2:c} saves {1:a, 2:c}. If the stored JSON fails to parse, only
        // infoMap's entries survive.
        val currentMap = safeParseMenuSettings(getMenuSettingInfoPref().get()).apply {
            infoMap.forEach { (menuId, info) ->
                this[menuId] = info
            }
        }

        val json = Gson().toJson(currentMap)
        getMenuSettingInfoPref().set(json)
    }

    // 메뉴 설정 정보 Observable
    fun getMenuSettingInfoObservable(): Observable<MutableMap<Int, MenuSettingInfo>> {
        // Each emitted string, including later writes by putMenuSettingInfo, is parsed afresh into
        // a new map.
        return getMenuSettingInfoPref().asObservable()
            .map { safeParseMenuSettings(it) }
    }

    // 안전한 메뉴 설정 파싱
    private fun safeParseMenuSettings(json: String?): MutableMap<Int, MenuSettingInfo> {
        return try {
            parseMenuSettings(json)
        } catch (t: Throwable) {
            t.printStackTrace()
            mutableMapOf()
        }
    }

    // 메뉴 설정 정보 파싱 헬퍼
    private fun parseMenuSettings(json: String?): MutableMap<Int, MenuSettingInfo> {
        val type = object : TypeToken<Map<Int, MenuSettingInfo>>() {}.type
        return if (json.isNullOrEmpty()) {
            mutableMapOf()
        } else {
            Gson().fromJson<MutableMap<Int, MenuSettingInfo>>(json, type)
        }
    }
}
