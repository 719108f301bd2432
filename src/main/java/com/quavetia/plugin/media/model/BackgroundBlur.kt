/*
 * Blur background option whose strength defaults to 0.25. Equality and hashCode compare only type
 * and strength.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep

@Keep
data class BackgroundBlur(
    override val type: BackgroundType = BackgroundType.BLUR,
    var value: Float = defaultBlurStrength
) : BackgroundData {
    /**
     * id is computed once at construction from the type value and the strength text. Assigning
     * value later does not update it.
     */
    override val id: Int = "${type.value}${value}".hashCode()

    /**
     * Exact float comparison, so 0.2500001f does not count as the default.
     */
    val isDefaultValue: Boolean
        get() = value == defaultBlurStrength

    override fun copy(): BackgroundData {
        return BackgroundBlur(type, value)
    }

    override fun equals(other: Any?): Boolean {
        return other is BackgroundBlur && other.type == type && other.value == value
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    companion object {
        const val defaultBlurStrength = 0.25f
    }
}
