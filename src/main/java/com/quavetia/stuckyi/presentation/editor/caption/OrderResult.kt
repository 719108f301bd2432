/*
 * Carries the lattice entries, with an empty list as the Kotlin default.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep
import unnamed.JsonSerializable

@Keep
data class OrderResult(
    val lattice: List<JsonContainer> = listOf(),
) : JsonSerializable
