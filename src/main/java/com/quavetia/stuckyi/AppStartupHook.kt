package com.quavetia.stuckyi

import android.app.Application

/**
 * Called from StuckyiApplication.onCreate after the RxJava error handler is installed.
 */
object AppStartupHook {

    // Startup hook with no work to do.
    fun prepare(application: Application) {

    }
}
