package com.quavetia.stuckyi.push

import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.DeviceRequest
import com.quavetia.stuckyi.data.local.CommonPrefs
import io.reactivex.schedulers.Schedulers

import unnamed.UserAgentBuilder

/**
 * Holds what the push token check needs: the API, the device info for the user agent and the
 * prefs that store the push token.
 */
abstract class BasePushHandler(
    private val stuckyiApi: StuckyiApi,
    private val stuckyiDeviceInfo: UserAgentBuilder,
    private val commonPrefs: CommonPrefs
) {
    /**
     * Registers the stored push token with the server (POST v1/device). Without a token (no push
     * service has delivered one) nothing is sent.
     */
    fun checkToken() {
        val token = commonPrefs.getPushToken().get()
        if (token.isEmpty()) {
            return
        }
        stuckyiApi.device(
            stuckyiDeviceInfo.userAgent,
            commonPrefs.getPushTestGroup().get(),
            DeviceRequest(token, true)
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }
}
