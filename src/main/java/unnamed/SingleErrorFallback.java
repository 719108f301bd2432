package unnamed;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * Replaces an error of the source with a value from the mapper, or with the fallback value when no mapper is set.
 */
public final class SingleErrorFallback<T> extends Flowable<T> {
    final SingleValueSource<? extends T> source;

    final ValueMapper<? super Throwable, ? extends T> onErrorFunction;

    final T fallbackValue;

    public SingleErrorFallback(SingleValueSource<? extends T> source,
                               ValueMapper<? super Throwable, ? extends T> onErrorFunction, T fallbackValue) {
        this.source = source;
        this.onErrorFunction = onErrorFunction;
        this.fallbackValue = fallbackValue;
    }

    @Override
    protected void subscribeActual(SingleValueObserver<? super T> observer) {
        source.subscribe(new OnErrorReturnSubscriber(observer));
    }

    final class OnErrorReturnSubscriber implements SingleValueObserver<T> {

        private final SingleValueObserver<? super T> downstream;

        OnErrorReturnSubscriber(SingleValueObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            T v;
            // When a mapper is set, fallbackValue is ignored. Fatal errors from the mapper are
            // rethrown; any other mapper failure reaches downstream together with the original
            // error.
            if (onErrorFunction != null) {
                try {
                    v = onErrorFunction.apply(e);
                } catch (Throwable ex) {
                    FatalErrors.throwIfFatal(ex);
                    downstream.onError(new CombinedException(e, ex));
                    return;
                }
            } else {
                v = fallbackValue;
            }

            // A null from the mapper or from fallbackValue is never emitted; downstream gets a
            // NullPointerException whose cause is the original error.
            if (v == null) {
                NullPointerException npe = new NullPointerException("Value supplied was null");
                npe.initCause(e);
                downstream.onError(npe);
                return;
            }

            downstream.onSuccess(v);
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The source's disposable is passed through unchanged, so disposing downstream
            // disposes the source.
            downstream.onSubscribe(d);
        }
    }
}
