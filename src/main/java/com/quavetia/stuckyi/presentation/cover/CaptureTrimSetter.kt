/*
 * Sets the chosen trim as the decoration layout's capture trim, then reloads the cover so the new
 * trim is drawn.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

class CaptureTrimSetter(private val fragment: CoverFragment) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        fragment.binding.layoutDeco.mCaptureTrim = trim
        fragment.reloadCover()
    }
}
