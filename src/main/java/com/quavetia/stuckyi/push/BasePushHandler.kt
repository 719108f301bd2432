package com.quavetia.stuckyi.push

import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.local.CommonPrefs

import unnamed.UserAgentBuilder

/**
 * Only stuckyiApi is kept as a property. The other two are constructor-only arguments.
 */
abstract class BasePushHandler(
    private val stuckyiApi: StuckyiApi,
    stuckyiDeviceInfo: UserAgentBuilder,
    commonPrefs: CommonPrefs
)
