package com.quavetia.stuckyi.engine

import com.linecorp.kale.android.filter.oasis.filter.utils.VoidType
import com.linecorp.kuru.impl.HumanDetection
import unnamed.ci5
import unnamed.xs5
import unnamed.ys5

class EngineLifecycle {

    private val humanDetection = HumanDetection.Ctrl()
    private val events = ci5()

    @JvmField
    var readySignal: ys5<VoidType> = ys5.W0()
    private val pendingSignal = ys5.W0<VoidType>()

    @JvmField
    var stateSubject: xs5<State> = xs5.X0(State.INIT)
    private val deferredTasks = ys5.W0<VoidType>()

    fun getHumanDetection(): HumanDetection.Ctrl {
        return humanDetection
    }

    fun getEvents(): ci5 {
        return events
    }

    enum class State {
        INIT, CREATED, RELEASED
    }
}
