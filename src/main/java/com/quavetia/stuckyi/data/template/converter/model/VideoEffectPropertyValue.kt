/*
 * Holds one effect property read from a template; every value is nullable except type, and version
 * is stamped from TemplateVersion at construction unless one is passed.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.Slider
import com.quavetia.stuckyi.data.sticker.SliderType
import unnamed.TemplateVersion

@Keep
data class VideoEffectPropertyValue(
    val displayName: String? = null,
    val currentValue: Float? = null,
    val defaultValue: Float? = null,
    val order: Int? = null,
    val key: String? = null,
    var value: Float? = null,
    val type: String,
    val version: Int = TemplateVersion.currentVersion()
) {
    /**
     * Upper-cases type before the lookup, so the case stored in the template does not matter.
     */
    fun getSliderType(): SliderType = Slider.getType(this.type.uppercase())
}
