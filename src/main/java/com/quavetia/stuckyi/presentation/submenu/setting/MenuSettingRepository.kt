package com.quavetia.stuckyi.presentation.submenu.setting

import com.quavetia.stuckyi.data.local.EditMenuPrefs
import unnamed.Observable2

class MenuSettingRepository {

    /**
     * Must be assigned before either method is called, or the lateinit access throws.
     */
    lateinit var menuPrefs: EditMenuPrefs

    fun observeMenuSettings(): Observable2<Map<Int, MenuSettingInfo>> {
        return menuPrefs.getMenuSettingInfoObservable()
    }

    fun saveMenuSettings(menuSettingInfoMap: Map<Int, MenuSettingInfo>) {
        menuPrefs.putMenuSettingInfo(menuSettingInfoMap)
    }
}
