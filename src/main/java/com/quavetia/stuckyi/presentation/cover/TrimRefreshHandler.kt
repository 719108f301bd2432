/*
 * Trim callback that reloads the whole cover no matter which trim it receives.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

class TrimRefreshHandler(private val fragment: CoverFragment) : (Trim<*>) -> Unit {
    override fun invoke(trim: Trim<*>) {
        fragment.reloadCover()
    }
}
