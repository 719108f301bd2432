/*
 * Pairs a country code with its display label.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep

@Keep
data class StickerAdminCountry(
	val country: String,
	val displayCountry: String
)
