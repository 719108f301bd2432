package com.quavetia.stuckyi.extension

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

/**
 * Reads app strings in a given locale, whatever the device's language is.
 */
object LocaleResources {
    fun getLocaleString(context: Context, @StringRes resId: Int, locale: Locale): String {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).resources.getString(resId)
    }
}
