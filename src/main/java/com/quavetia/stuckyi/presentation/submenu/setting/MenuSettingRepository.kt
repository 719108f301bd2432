/*
 * Reads and writes menu settings, a map from integer key to MenuSettingInfo, through the injected
 * EditMenuPrefs, with reads exposed as an Observable.
 */
package com.quavetia.stuckyi.presentation.submenu.setting

import com.quavetia.stuckyi.data.local.EditMenuPrefs
import io.reactivex.Observable
import javax.inject.Inject

class MenuSettingRepository @Inject constructor() {

    /**
     * Field-injected after construction, so calling either method before injection throws on this
     * lateinit access.
     */
    @Inject
    lateinit var menuPrefs: EditMenuPrefs

    fun observeMenuSettings(): Observable<Map<Int, MenuSettingInfo>> {
        return menuPrefs.getMenuSettingInfoObservable().map { it }
    }

    fun saveMenuSettings(menuSettingInfoMap: Map<Int, MenuSettingInfo>) {
        menuPrefs.putMenuSettingInfo(menuSettingInfoMap)
    }
}
