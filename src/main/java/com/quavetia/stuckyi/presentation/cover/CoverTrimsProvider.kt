/*
 * On each call, fetches the editor's current cover trims by querying findTrims with
 * CoverTrimFilter.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim

class CoverTrimsProvider(private val fragment: CoverFragment) : () -> List<Trim<*>> {
    override fun invoke(): List<Trim<*>> = fragment.editorViewModel.findTrims(CoverTrimFilter)
}
