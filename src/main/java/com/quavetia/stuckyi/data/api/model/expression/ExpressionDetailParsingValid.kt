/*
 * Keeps a nullable copy of the detail fields after parsing. Each valid method reports whether the
 * fields one detail kind needs are present, so callers can check before using them.
 */
package com.quavetia.stuckyi.data.api.model.expression

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class ExpressionDetailParsingValid : Serializable, JsonSerializable {
    override fun toJSON(): String = JsonSerializable.JsonSerialization.toJsonString(this)
    /**
     * Animation data needs both type and duration; having only one of them fails.
     */
    fun validAnimationData(): Boolean = type != null && duration != null
    fun validFont(): Boolean = fontName != null
    fun validInfo(): Boolean = commerciallyRestrictedFonts != null

    var type: String? = null
        private set
    var duration: Float? = null
        private set
    var fontName: String? = null
    var commerciallyRestrictedFonts: List<String>? = null
        private set
}
