/*
 * Wraps one voice-change payload: the asset and category lists, plus an optional cdnPrefix that is
 * null unless set.
 */
package com.quavetia.stuckyi.data.api.model.voicechange

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
data class VoiceChangeResponse(
	val id: Int,
	@SerializedName("assets")
	val assetDataList: List<VoiceChangeAssetData> = emptyList(),
	@SerializedName("categories")
	val categoryDataList: List<VoiceChangeCategoryData> = emptyList(),
	@SerializedName("cdnPrefix")
	val cdnPrefix: String? = null
) : Serializable, JsonSerializable {
}
