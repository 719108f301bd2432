/*
 * Broadcasts posted objects through one PublishSubject; observe filters by class and sees only
 * later posts.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object EventBus {
    private val subject = PublishSubject.create<Any>()

    fun <T> observe(eventType: Class<T>): Observable<T> {
        return subject.ofType(eventType)
    }

    fun post(event: Any) {
        subject.onNext(event)
    }
}
