/*
 * Solid color background option that is black by default and also carries colorYRatio, a
 * default-color flag and databaseId (-1 by default). Equality and hashCode use only type and
 * color, so entries differing only in the other fields compare equal.
 */
package com.quavetia.plugin.media.model

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class BackgroundColor(
    override val type: BackgroundType = BackgroundType.COLOR,
    var value: Int = Color.BLACK,
    var colorYRatio: Float = 1f,
    val isDefaultColor: Boolean = true,
    val databaseId: Long = -1
) : BackgroundData {
    /**
     * id is fixed at construction from the type value and the color int.
     */
    override val id: Int = "${type.value}${value}".hashCode()

    override fun copy(): BackgroundData {
        // copy keeps every field, including those that equals ignores.
        return BackgroundColor(type, value, colorYRatio, isDefaultColor, databaseId)
    }

    override fun equals(other: Any?): Boolean {
        return other is BackgroundColor && other.type == type && other.value == value
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value
        return result
    }
}
