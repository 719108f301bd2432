/*
 * Lip mask choices, each tied to the asset path of its mask file.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
enum class LipMaskType(val path: String) {
    /**
     * The empty path means no mask file.
     */
    NONE(""),
    DEFAULT("asset://makeup/lip_color_mask/default.dat"),
    GRADATION_A("asset://makeup/lip_color_mask/gradation_a.dat"),
    GRADATION_B("asset://makeup/lip_color_mask/gradation_b.dat"),
}
