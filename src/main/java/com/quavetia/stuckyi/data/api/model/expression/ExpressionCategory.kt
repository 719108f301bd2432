/*
 * Holds one category of expressions: its name, sort order, type, update time, id and the ids of
 * the expressions it lists. It serializes itself to a JSON string through JsonSerializable's
 * shared helper.
 */
package com.quavetia.stuckyi.data.api.model.expression

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
class ExpressionCategory : Serializable, JsonSerializable {
    override fun toJSON(): String = JsonSerializable.JsonSerialization.toJsonString(this)

    /**
     * The type enum serializes the same way, so a type can be written to JSON on its own.
     */
    enum class ExpressionCategoryType : Serializable, JsonSerializable {
        FONT,
        NONE,
        ADDITIONAL_INFO,
        TEXT_FRAMEIN,
        TEXT_FRAMEOUT,
        TEXT_LOOP,
        STICKER_FRAMEIN,
        STICKER_FRAMEOUT,
        STICKER_LOOP,
        VOICE;

        override fun toJSON(): String = JsonSerializable.JsonSerialization.toJsonString(this)
    }

    var name: String? = null
    var order = 0
    var type: ExpressionCategoryType? = null
    var updated: Long? = null
    /**
     * id starts at -1 until a value is assigned.
     */
    var id = -1
    var expressionIds: List<Long>? = emptyList()
}
