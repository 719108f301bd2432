/*
 * Forwards the result only when index equals infos.lastIndex, so with 3 infos only index 2
 * forwards it, and an empty list (lastIndex -1) never does.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 리스트의 마지막 인덱스(infos.lastIndex)일 때만 콜백을 호출하는 래퍼.
 */
internal class LastIndexCompletionCallback(
    private val index: Int,
    private val infos: List<MediaPlayInfo>,
    private val callback: ((Boolean) -> Unit)?,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (index == infos.lastIndex) callback?.invoke(result)
    }
}
