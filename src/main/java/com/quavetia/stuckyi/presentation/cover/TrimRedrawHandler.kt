/*
 * Trim callback that reloads the cover; the trim passed in is not inspected.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

class TrimRedrawHandler(private val fragment: CoverFragment) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        fragment.reloadCover()
    }
}
