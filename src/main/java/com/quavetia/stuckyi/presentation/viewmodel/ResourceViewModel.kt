/*
 * Holds editor resource state and forwards analytics events. The current menu lives in LiveData.
 * Assigning selectedIndex pushes a Unit through transitionSubject so observers can refresh. While
 * that subject is the initial BehaviorSubject, a late subscriber still gets the latest signal.
 * Every logging method hands an event type, sometimes with an AnalyticsParam, to
 * analyticsExecutor. That field is injected after construction, so the logging methods only work
 * once injection has run.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.stuckyi.common.view.navigator.BaseNavigator
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker
import unnamed.EventTracker.EventType
import javax.inject.Inject

class ResourceViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    val menuType: MutableLiveData<EditorMenuType> = MutableLiveData()

    private val undoForwarder: Subject<Unit> = PublishSubject.create()
    private val redoForwarder: Subject<Unit> = PublishSubject.create()

    val eventSubject: PublishSubject<Unit> = PublishSubject.create()

    var styleId: Long = 0

    var transitionSubject: Subject<Unit> = BehaviorSubject.create()

    /**
     * Emits on every assignment, even when the new index equals the old one or is null, because
     * the setter does not compare values.
     */
    var selectedIndex: Int? = null
        set(value) {
            field = value
            transitionSubject.onNext(Unit)
        }

    init {
        undoForwarder.toFlowable(BackpressureStrategy.LATEST).share()
        redoForwarder.toFlowable(BackpressureStrategy.LATEST).share()
    }

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * The event key is the hash of "transition" plus the position; for example, position 2 hashes
     * "transition2". String.hashCode is deterministic, so each slot always gets the same key.
     */
    fun logTransitionApply(position: Int, model: TransitionModel) {
        analyticsExecutor.logEvent(EventTracker.EventType.TRANSITION_APPLY, AnalyticsParam(
            eventKey = "transition$position".hashCode(),
            itemIdString = model.stickerId.toString()
        ))
    }

    fun logClearKeepEvents() {
        analyticsExecutor.logEvent(
            EventType.CLEAR_KEEP_EVENTS
        )
    }

    /**
     * Uses LiveData.setValue, which must be called on the main thread.
     */
    fun setMenuType(menuType: EditorMenuType) {
        this.menuType.value = menuType
    }

    fun handleNavigation(navigator: BaseNavigator) {

    }

    fun sendAllKeepEvents() {
        analyticsExecutor.logEvent(
            EventType.SEND_ALL_KEEP_EVENTS
        )
    }

    fun logEvent(analyticsName: String, eventType: EventType) {
        analyticsExecutor.logEvent(
            eventType, AnalyticsParam(
                itemIdString = analyticsName
            )
        )
    }
}
