/*
 * Background list entry with no payload beyond its type. Same-type instances are equal and share
 * one id.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep

@Keep
data class BackgroundColorDivider(
    override val type: BackgroundType = BackgroundType.COLOR_DIVIDER
) : BackgroundData {
    /**
     * id hashes only the type value's string form, since nothing else distinguishes instances.
     */
    override val id: Int = type.value.toString().hashCode()

    override fun copy(): BackgroundData {
        return BackgroundColorDivider(type)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BackgroundColorDivider) return false

        return type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }
}
