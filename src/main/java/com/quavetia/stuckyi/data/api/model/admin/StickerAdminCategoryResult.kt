/*
 * Holds one admin sticker category: the resource URL, display window, targeted countries and
 * device types, and sale flag. The optional title variants and position default to null when
 * omitted.
 */
package com.quavetia.stuckyi.data.api.model.admin

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StickerAdminCategoryResult(
	val id: Long,
	val cdnResourceUrl: String,
	val startDisplayDate: String,
	val endDisplayDate: String,
	val designatedCountries: String,
	val admin: String,
	val title: String,
	val deviceTypes: String,
	val sale: Boolean,
	val countries: List<StickerAdminCountry>,
	val titleWithId: String? = null,
	val titleWithCountry: String? = null,

	val position: String? = null,	// can be null

) : Serializable
