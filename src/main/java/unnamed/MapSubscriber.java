/*
 * Flowable map stage: each upstream item is converted by mapper and either pushed downstream in
 * onNext or pulled through poll when the stage is fused.
 */
package unnamed;

import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import org.reactivestreams.Subscriber;

final class MapSubscriber<T, U> extends BasicFuseableSubscriber<T, U> {

	final Function<? super T, ? extends U> mapper;

	MapSubscriber(Subscriber<? super U> actual, Function<? super T, ? extends U> mapper) {
		super(actual);
		this.mapper = mapper;
	}

	@Override
	public void onNext(T t) {
		if (done) {
			return;
		}

		// In a fused mode the downstream pulls values through poll, so this signal is passed on as
		// null without calling the mapper.
		if (sourceMode != 0) {
			downstream.onNext(null);
			return;
		}

		U v;

		try {
			v = mapper.apply(t);
			ObjectHelper.requireNonNull(v, "The mapper function returned a null value.");
		} catch (final Throwable ex) {
			fail(ex);
			return;
		}
		downstream.onNext(v);
	}

	@Override
	public U poll() throws Exception {
		T t = queueSubscription.poll();
		if (t == null) {
			return null;
		}
		// Unlike in onNext, exceptions from mapper here are thrown to whoever called poll.
		U v = mapper.apply(t);
		ObjectHelper.requireNonNull(v, "The mapper function returned a null value.");
		return v;
	}
}
