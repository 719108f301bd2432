/*
 * Wraps an optional Boolean callback so that every completion also publishes a fixed list of play
 * infos to a subject.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

import io.reactivex.subjects.Subject

/**
 * [callback]에 결과를 전달한 뒤 [subject]로 [infos]를 내보내는 래퍼.
 */
internal class CompletionListEmitter(
    private val callback: ((Boolean) -> Unit)?,
    private val subject: Subject<List<MediaPlayInfo>>,
    private val infos: List<MediaPlayInfo>,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        callback?.invoke(result)
        // Emitted after the callback, whether the result is true or false.
        subject.onNext(infos)
    }
}
