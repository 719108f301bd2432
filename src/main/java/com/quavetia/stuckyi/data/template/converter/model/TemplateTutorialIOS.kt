/*
 * Carries a tutorial's version number and an optional scheme string.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class TemplateTutorialIOS(
    val version: Int,
    val scheme: String?
)
