/*
 * One sound id and title pair, kept as a list inside TemplateView.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
data class SoundInfoList(
    val id: Long?,
    val title: String?
) : Serializable, JsonSerializable
