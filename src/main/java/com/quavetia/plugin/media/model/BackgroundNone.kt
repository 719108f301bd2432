/*
 * Background option meaning no background that still holds a color int, black by default.
 * Equality, hashCode and the construction-time id all derive from type and that color.
 */
package com.quavetia.plugin.media.model

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class BackgroundNone(
    override val type: BackgroundType = BackgroundType.NONE,
    var value: Int = Color.BLACK
) : BackgroundData {
    /**
     * id is computed once, so changing value afterwards leaves it unchanged.
     */
    override val id: Int = "${type.value}${value}".hashCode()

    override fun copy(): BackgroundData {
        return BackgroundNone(type, value)
    }

    override fun equals(other: Any?): Boolean {
        return other is BackgroundNone && other.type == type && other.value == value
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value
        return result
    }
}
