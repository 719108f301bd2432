/*
 * Shared fields for beauty and face-shape items, exposed to the UI through UiModel.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
open class BeautyBase : UiModel {

    companion object {
        /**
         * Matches the -1 id given to the NONE sentinels of Beauty and FaceShape.
         */
        const val INVALID_ID = -1L
    }

    var defaultValue: Float = 0f

    var id: Long = 0L

    var keyName: String = ""

    /**
     * 1.0 by default, i.e. the item's value is applied unscaled.
     */
    var intensityRatio: Float = 1.0f

    var distortionName: String = ""

    var codeName: String = ""

    override var thumbnail: String = ""

    override var displayName: String = ""
}
