/*
 * Forms a closed family of expression detail payloads. Because the constructor is private, only
 * the nested Empty, Animation, Font and AdditionalInfo classes can extend it, and each inherits
 * toJSON.
 */
package com.quavetia.stuckyi.data.api.model.expression

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
abstract class ExpressionDetail private constructor() : Serializable, JsonSerializable {
    override fun toJSON(): String = JsonSerializable.JsonSerialization.toJsonString(this)

    @Keep
    class Empty : ExpressionDetail()

    /**
     * Built with no arguments, type is empty and duration is 1f.
     */
    @Keep
    class Animation(
        val type: String = "",
        val duration: Float = 1f
    ) : ExpressionDetail()

    /**
     * fontName is a var, unlike the fields of the other kinds.
     */
    @Keep
    class Font(
        var fontName: String = ""
    ) : ExpressionDetail()

    @Keep
    class AdditionalInfo(
        val commerciallyRestrictedFonts: List<String> = emptyList()
    ) : ExpressionDetail()
}
