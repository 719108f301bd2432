/*
 * Holds one voice-change asset read from JSON through Gson, each property bound to its key by
 * @SerializedName, including the "name" key, which lands in title.
 */
package com.quavetia.stuckyi.data.api.model.voicechange

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import unnamed.JsonSerializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and a key missing from
 * the JSON leaves -1, an empty string or an empty list.
 */
@Keep
data class VoiceChangeAssetData(
	@SerializedName("id")
	val id: Long = -1L,
	@SerializedName("version")
	val version: Int = -1,
	@SerializedName("types")
	val typeList: List<String> = emptyList(),
	@SerializedName("newmarkEndDate")
	val newMarkEndDate: Long = -1L,
	@SerializedName("downloadType")
	val downloadType: String = "",
	@SerializedName("modified")
	val modified: Long = -1L,
	@SerializedName("name")
	val title: String = ""
) : Serializable, JsonSerializable {
}
