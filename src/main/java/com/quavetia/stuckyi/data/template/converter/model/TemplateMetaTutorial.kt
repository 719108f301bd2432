/*
 * Parses tutorial JSON with Gson and exposes its scheme as a Uri.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.net.Uri

import androidx.annotation.Keep

import com.google.gson.Gson

@Keep
class TemplateMetaTutorial {
    private var templateTutorialIOS: TemplateTutorialIOS? = null

    fun bind(directoryPath: String, json: String) {
        templateTutorialIOS = Gson().fromJson(json, TemplateTutorialIOS::class.java)
    }

    fun getScheme(): Uri? = templateTutorialIOS?.scheme?.run {
        Uri.parse(this)
    }

    /**
     * True exactly when getScheme would parse a non-null scheme; false before bind or when parsing
     * yields null.
     */
    fun isAvailableMeta(): Boolean = templateTutorialIOS?.scheme != null
}
