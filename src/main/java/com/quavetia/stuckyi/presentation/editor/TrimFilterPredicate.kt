/*
 * Decides whether a trim matches a reference trim. Only group trims whose stickerId is non-null
 * and equals the given stickerId can match. Effects must also end after presentationTimeUs,
 * filters must sit on the media right after the reference's, and every other trim type is
 * rejected.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

class TrimFilterPredicate(
    private val presentationTimeUs: Long,
    private val fragment: MediaFragment,
    private val reference: Trim<*>,
    private val stickerId: Long?,
) : (Trim<*>) -> Boolean {
    override fun invoke(trim: Trim<*>): Boolean {
        val groupTrim = trim as? GroupTrim
        val sameSticker = groupTrim?.stickerId?.let { it == stickerId } == true
        return when (trim.type) {
            TrimType.Effect -> sameSticker && trim.anchor.endPresentationTimeUs > presentationTimeUs
            TrimType.Filter -> {
                // Missing play info counts as order -1, so a reference at order 2 needs a trim at
                // order 3.
                sameSticker
                        && (fragment.editorViewModel.findMediaPlayInfo(
                    trim.anchor.mediaKey
                )?.order ?: -1
                        == (fragment.editorViewModel.findMediaPlayInfo(reference.anchor.mediaKey)?.order
                    ?: -1) + 1)
            }

            else -> false
        }
    }
}
