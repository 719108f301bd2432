/*
 * Groups the engine's human-detection control and a container for disposables. It also holds Rx
 * subjects for readiness and lifecycle state, with state starting at INIT.
 */
package com.quavetia.stuckyi.engine

import com.linecorp.kale.android.filter.oasis.filter.utils.VoidType
import com.linecorp.kuru.impl.HumanDetection
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class EngineLifecycle {

    val humanDetection = HumanDetection.Ctrl()
    val events = CompositeDisposable()

    /**
     * A PublishSubject does not replay, so subscribers only see signals emitted after they
     * subscribe.
     */
    @JvmField
    var readySignal: PublishSubject<VoidType> = PublishSubject.create()
    private val pendingSignal = PublishSubject.create<VoidType>()

    /**
     * A BehaviorSubject replays the latest state to each new subscriber, so late observers still
     * receive the current INIT, CREATED or RELEASED value.
     */
    @JvmField
    var stateSubject: BehaviorSubject<State> = BehaviorSubject.createDefault(State.INIT)
    private val deferredTasks = PublishSubject.create<VoidType>()

    enum class State {
        INIT, CREATED, RELEASED
    }
}
