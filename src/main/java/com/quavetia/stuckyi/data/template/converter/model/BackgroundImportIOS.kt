/*
 * Carries an imported background's media key and version, compared by value as a data class.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class BackgroundImportIOS(
    val version: Int,
    val mediaKey: MediaKeyIOS?,
)
