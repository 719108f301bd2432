/*
 * Ignores the previous info, the next info and the Long value, and only pushes false to the
 * transition-preparing subject.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

import io.reactivex.subjects.Subject

internal val TransitionPreparingReset: (MediaPlayInfo?, MediaPlayInfo, Long?, Subject<Boolean>) -> Unit =
    { _, _, _, transitionPreparingSubject ->
        transitionPreparingSubject.onNext(false)
    }
