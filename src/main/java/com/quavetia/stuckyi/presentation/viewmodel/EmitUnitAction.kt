/*
 * Zero-argument action that pushes one Unit event into the given Rx subject on every call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.subjects.Subject


class EmitUnitAction(private val subject: Subject<Unit>) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        emit()
    }

    private fun emit() {
        subject.onNext(Unit)
    }
}
