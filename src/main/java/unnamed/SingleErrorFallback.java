/*
 * Wraps a Single source so that an error from it becomes a success value. For each downstream
 * observer, subscribeActual subscribes a new inner observer to the source. Success and
 * subscription signals pass through unchanged, while onError picks a replacement value and signals
 * it as success. A throwing mapper yields a CompositeException holding both errors, and a null
 * replacement yields a NullPointerException whose cause is the source error.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;

/**
 * Replaces an error of the source with a value from the mapper, or with the fallback value when no mapper is set.
 */
public final class SingleErrorFallback<T> extends Single<T> {
    final SingleSource<? extends T> source;

    /**
     * When non-null this takes priority and fallbackValue is never used.
     */
    final Function<? super Throwable, ? extends T> onErrorFunction;

    final T fallbackValue;

    public SingleErrorFallback(SingleSource<? extends T> source,
                               Function<? super Throwable, ? extends T> onErrorFunction, T fallbackValue) {
        this.source = source;
        this.onErrorFunction = onErrorFunction;
        this.fallbackValue = fallbackValue;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new OnErrorReturnSubscriber(observer));
    }

    final class OnErrorReturnSubscriber implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        OnErrorReturnSubscriber(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            T v;
            if (onErrorFunction != null) {
                try {
                    v = onErrorFunction.apply(e);
                } catch (Throwable ex) {
                    // Fatal errors such as VirtualMachineError are rethrown instead of being
                    // delivered downstream.
                    Exceptions.throwIfFatal(ex);
                    downstream.onError(new CompositeException(e, ex));
                    return;
                }
            } else {
                v = fallbackValue;
            }

            // Example: with no mapper and a null fallbackValue, every source error ends as this
            // NullPointerException, since a Single cannot emit null.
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
            downstream.onSubscribe(d);
        }
    }
}
