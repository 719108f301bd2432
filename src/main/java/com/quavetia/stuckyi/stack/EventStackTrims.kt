/*
 * Counts effect, sticker, text, mosaic, picture-in-picture and music entries between two stack ids
 * through countMatching with StackTypeFilter. When that gives zero for the -1/-1 range, it instead
 * walks the root frame's items and counts Trim entries directly.
 */
package com.quavetia.stuckyi.stack

import com.quavetia.plugin.media.model.component.TrimType

fun EventStackMediator.countTrimsWithoutStyle(
    startId: Long,
    endId: Long
): Int {
    var count = countMatching(startId = startId, endId = endId, filter = StackTypeFilter)

    if (count == 0 && startId == -1L && endId == -1L) {
        getRootFrame()?.items?.forEach { item ->
            if (item is StackItem.Trim) {
                val isCounted = when (item.trim?.type) {
                    TrimType.Effect,
                    TrimType.Decoration,
                    TrimType.Mosaic,
                    TrimType.Pip,
                    TrimType.Audio -> {
                        // Only trims without styleTrimInfo count; e.g. an Effect trim with style
                        // info plus a Pip trim without it give 1.
                        item.trim?.styleTrimInfo == null
                    }

                    else -> false
                }
                if (isCounted) {
                    count++
                }
            }
        }
    }

    return count
}

/**
 * Accepts seven label kinds; any other label, EmptyLabel included, is rejected.
 */
private object StackTypeFilter : (EditorLabel) -> Boolean {
    override fun invoke(type: com.quavetia.stuckyi.stack.EditorLabel): Boolean {
        return type is EditorLabel.EffectLabel ||
                type is EditorLabel.StickerImageLabel ||
                type is EditorLabel.MosaicLabel ||
                type is EditorLabel.TextLabel ||
                type is EditorLabel.StickerLabel ||
                type is EditorLabel.PipLabel ||
                type is EditorLabel.MusicLabel
    }
}
