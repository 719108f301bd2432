/*
 * Tests whether a trim belongs to the sticker targetStickerId, judged by type. Filter trims must
 * also sit on the media right after the reference trim's media, Effect trims must end after
 * endTimeThreshold, and any other type never matches.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

internal class SameStickerFilter(
    private val endTimeThreshold: Long,
    private val fragment: TemplateMainFragment,
    private val referenceTrim: Trim<*>,
    private val targetStickerId: Long?
) : ((Trim<*>) -> Boolean) {
    override fun invoke(t: Trim<*>): Boolean {
        return when (t.type) {
            TrimType.Filter -> {
                if (!isSameSticker(t)) return false
                val currentOrder =
                    fragment.mediaViewModel.findMediaPlayInfo(t.anchor.mediaKey)?.order ?: -1
                val referenceOrder =
                    fragment.mediaViewModel.findMediaPlayInfo(referenceTrim.anchor.mediaKey)?.order
                        ?: -1
                currentOrder == referenceOrder + 1
            }

            TrimType.Effect -> {
                isSameSticker(t) && t.anchor.endPresentationTimeUs > endTimeThreshold
            }

            else -> false
        }
    }

    private fun isSameSticker(t: Trim<*>): Boolean {
        // Trims that are not GroupTrim or lack a sticker id never match, and neither does any trim
        // when targetStickerId is null.
        val sticker = (t as? GroupTrim)?.stickerId ?: return false
        return sticker == targetStickerId
    }
}
