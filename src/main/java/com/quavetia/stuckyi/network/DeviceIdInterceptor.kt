package com.quavetia.stuckyi.network

import java.io.IOException
import unnamed.StuckyiDeviceInfo
import unnamed.c66
import unnamed.v56

class DeviceIdInterceptor(private var deviceInfo: StuckyiDeviceInfo) : v56 {

    @Throws(IOException::class)
    override fun intercept(chain: v56.a): c66 {
        val builder = chain.f().h()
        // getDuid() is read on every intercept call, not once at construction.
        builder.a("x-duid", deviceInfo.getDuid())
        return chain.a(builder.b())
    }

}
