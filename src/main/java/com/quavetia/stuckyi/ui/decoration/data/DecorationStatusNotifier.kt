/*
 * Broadcasts each decoration change as a triple of item, optional display object and action over a
 * PublishSubject, which gives subscribers only events sent after they subscribe.
 */
package com.quavetia.stuckyi.ui.decoration.data

import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class DecorationStatusNotifier {
    private var lastStatus: DecorationAction? = null
    private val subject: Subject<Triple<DecorationItem, GLDisplayObject?, DecorationAction>> =
        PublishSubject.create()

    fun publish(item: DecorationItem, displayObject: GLDisplayObject?, status: DecorationAction) {
        subject.onNext(Triple(item, displayObject, status))
        // Set after onNext, so subscribers reading getLastStatus while handling an event still see
        // the previous action, or null on the first.
        lastStatus = status
    }

    fun getSubject(): Subject<Triple<DecorationItem, GLDisplayObject?, DecorationAction>> {
        return subject
    }

    fun getLastStatus(): DecorationAction? {
        return lastStatus
    }
}
