/*
 * Push handler that adds nothing to the inherited token registration; its clear and page-change
 * hooks run no code.
 */
package com.quavetia.stuckyi.push

import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.local.CommonPrefs

import unnamed.UserAgentBuilder

class DefaultPushHandler(
    stuckyiApi: StuckyiApi,
    stuckyiDeviceInfo: UserAgentBuilder,
    commonPrefs: CommonPrefs
) : BasePushHandler(stuckyiApi, stuckyiDeviceInfo, commonPrefs) {

    fun onClear() {
    }

    fun onPageChanged(from: String, to: String) {
    }
}
