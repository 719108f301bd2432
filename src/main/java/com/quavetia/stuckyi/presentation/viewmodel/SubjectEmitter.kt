/*
 * Zero-argument callback that pushes a Unit signal to the subject on each call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.subjects.Subject

internal class SubjectEmitter(
    private val subject: Subject<Unit>,
) : () -> Unit {
    override fun invoke() {
        subject.onNext(Unit)
    }
}
