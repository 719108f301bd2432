/*
 * Sorts graphics memory into textures and framebuffers, owned by kuru or the app, each marked
 * adjustable or not and tied to a constraint type.
 */
package com.quavetia.stuckyi.common.monitor

import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

@Keep
enum class GraphicMemoryType(val adjustable: Boolean, val constraintType: ConstraintType) {
    KURU_TEXTURE(adjustable = true, constraintType = ConstraintType.TIMESTAMP),

    KURU_FRAMEBUFFER(adjustable = true, constraintType = ConstraintType.WORLD),

    APP_TEXTURE(adjustable = true, constraintType = ConstraintType.TIMESTAMP),

    APP_FRAMEBUFFER(adjustable = false, constraintType = ConstraintType.WORLD);

    companion object {
        /**
         * Only IMAGE and TEXT decorations map to a memory type, and every other decoration type
         * yields null.
         */
        fun fromDecoType(decoType: DecorationType): GraphicMemoryType? {
            return when (decoType) {
                DecorationType.IMAGE -> KURU_TEXTURE
                DecorationType.TEXT -> APP_TEXTURE
                else -> null
            }
        }
    }
}
