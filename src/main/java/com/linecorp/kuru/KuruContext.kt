package com.linecorp.kuru

import android.content.Context
import java.util.Locale

/**
 * The application context and log switch the engine classes read.
 */
object KuruContext {

    lateinit var context: Context

    @JvmField
    var logging = false

    @JvmField
    var debug = false

    fun init(context: Context, logging: Boolean, debug: Boolean) {
        this.context = context.applicationContext
        this.logging = logging
        this.debug = debug
    }

    fun getCurrentLocale(): Locale = context.resources.configuration.locales[0]
}
