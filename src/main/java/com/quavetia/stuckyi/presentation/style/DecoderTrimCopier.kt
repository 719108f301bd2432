/*
 * Adds a copy of each decoder trim to the output list, then clears the original's image detail and
 * motion model and resets its transform.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim

class DecoderTrimCopier(private val output: MutableList<Trim<*>>) : (DecoderTrim) -> Unit {
    override fun invoke(trim: DecoderTrim) {
        output.add(trim.copy())
        trim.source.imageDetailParam = null
        trim.source.motionModel = null
        trim.source.transform.reset()
    }
}
