/*
 * Frame consumer that ignores the decoded frame and emits one Unit into the PublishSubject each
 * time it is invoked.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.DecodedFrame
import io.reactivex.subjects.PublishSubject

class FinishSignalAction(private val subject: PublishSubject<Unit>) : Function1<DecodedFrame, Unit> {
    override fun invoke(it: DecodedFrame) {
        onFinished(it)
    }

    private fun onFinished(it: DecodedFrame) {
        subject.onNext(Unit)
    }
}
