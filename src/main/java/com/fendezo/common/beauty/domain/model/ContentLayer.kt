/*
 * One resource layer of a makeup content with its own strength and blending.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.StickerItem.BlendType

@Keep
class ContentLayer {

    var resourcePath: String = ""

    /**
     * 1.0 means the layer is applied at full strength.
     */
    var intensityRatio: Float = 1.0F

    var blendType: BlendType = BlendType.NORMAL
}
