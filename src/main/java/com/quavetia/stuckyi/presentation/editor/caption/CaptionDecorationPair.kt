package com.quavetia.stuckyi.presentation.editor.caption

import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

/**
 * Caption 과 DecorationTextItem 이 쌍을 이루는 경우를 위한 클래스
 *
 * @param caption 자막 객체
 */
class CaptionDecorationPair(
    val caption: Caption,
    val decorationItem: DecorationTextItem
) {
    /**
     * nanoTime keeps keys distinct even for identical captions.
     */
    val uniqueKey = "${caption.startTime}/${caption.endTime}/${caption.text}/${System.nanoTime()}"

    /**
     * Overwrites the passed item's text.
     */
    init {
        decorationItem.text = caption.text
    }
}
