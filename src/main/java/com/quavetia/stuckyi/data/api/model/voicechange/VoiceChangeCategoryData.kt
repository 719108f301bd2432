/*
 * Holds one voice-change category read from JSON, with title, type, a modified stamp and a list of
 * Long values taken from the "assetIds" key.
 */
package com.quavetia.stuckyi.data.api.model.voicechange

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * All defaults give a no-argument constructor, so missing keys keep -1, "" or an empty list.
 */
@Keep
data class VoiceChangeCategoryData(
	@SerializedName("id")
	val id: Long = -1L,
	@SerializedName("assetIds")
	val assetIdList: List<Long> = emptyList(),
	@SerializedName("title")
	val title: String = "",
	@SerializedName("modified")
	val modified: Long = -1L,
	@SerializedName("type")
	val type: String = ""
) : Serializable, JsonSerializable {
}
