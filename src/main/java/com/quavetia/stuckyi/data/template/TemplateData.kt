/*
 * Wraps a ProjectTemplate that Gson reads from the JSON key "result".
 */
package com.quavetia.stuckyi.data.template

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.JsonSerializable

@Keep
data class TemplateData(
    @SerializedName("result")
    val template: ProjectTemplate
) : JsonSerializable
