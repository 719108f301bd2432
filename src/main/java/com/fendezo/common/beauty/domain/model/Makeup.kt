/*
 * Makeup category listing its selectable contents, with defaults for content, value and layer
 * count.
 */
package com.fendezo.common.beauty.domain.model

import androidx.annotation.Keep

@Keep
class Makeup : UiModel {

    var defaultContent: Long = 0L

    var defaultValue: Float = 0f

    var id: Long = 0L

    var keyName: String = "contour"

    var maxLayerCount: Int = 1

    var contents: List<Content> = emptyList()

    override var displayName: String = ""

    override var thumbnail: String = ""

    /**
     * Unlike Beauty, validity is tested against 0, so a fresh Makeup is invalid.
     */
    fun isValid() = id != 0L
}
