package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/** Holds a value and publishes every update as a Flowable that keeps the latest value. */
class StateHolder<T>(private var value: T) {
	/**
	 * Created without a seed, so the constructor value is never emitted; subscribers get nothing
	 * until the first `setValue`.
	 */
	private val subject: Subject<T> = BehaviorSubject.create()
	/**
	 * `LATEST` drops intermediate values for a slow consumer.
	 */
	val flowable = subject.toFlowable(BackpressureStrategy.LATEST)

	fun setValue(value: T) {
		this.subject.onNext(value)
		this.value = value
	}
}
